/*
 * Shows location and cell diagnostics on screen by logging them. A logback appender attached to
 * the root logger copies every log event into tv_msg, so each logger.debug call below becomes a
 * line of text. At start-up it logs each provider's last known fix and, below Android R, listens
 * for GPS status events and dumps satellite details. Menu items start or stop location updates
 * through one shared listener, clear the text, or read the current GSM cell and its neighbours.
 * The appender and listeners registered in onCreate and onActivityCreated are removed again in
 * onDestroy.
 */
package com.valteza.comm.test.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.valteza.comm.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationFragment extends Fragment {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
		
		// The appender is built before any view exists, so it checks tv_msg for null and drops
		// events that arrive before onViewCreated or after onDestroyView.
		appenderBase = new AppenderBase<ILoggingEvent>() {

			@Override
			protected void append(ILoggingEvent event) {
				if (tv_msg != null)
					tv_msg.append(new StringBuilder(event.toString())
							.append("\n").toString());
			}
		};
		// The context is set before start so the appender belongs to the same logback context as
		// the root logger. While attached, it receives events from every logger in the app, not
		// only from this class.
		appenderBase.setContext((LoggerContext) LoggerFactory
				.getILoggerFactory());
		appenderBase.start();
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME))
				.addAppender(appenderBase);
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_text, container, false);
	}
	 
	/**
	 * Set in onViewCreated and cleared in onDestroyView; while it is null, log output is not shown
	 * on screen.
	 */
	TextView tv_msg;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
	} 
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		 locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// All providers are listed, enabled or not. getLastKnownLocation returns null for a
		// provider with no cached fix, and that provider then logs only its start and end markers.
		List<String> providers = locationManager.getAllProviders();
		for (String provider : providers) {
			logger.debug("locationManager.getLastKnownLocation(\""+provider+"\") ---->start");
			Location location = locationManager.getLastKnownLocation(provider);
			if(location != null){
				printLocation(location); 
			}
			logger.debug("locationManager.getLastKnownLocation(\""+provider+"\") ---->end");
		}  
 
		// The if has no braces, so it guards only the registration. On R and later
		// gpsStatusListener stays null, which onDestroy checks before removing it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) // R起GpsStatus接口已停用(抛UnsupportedOperationException)
		locationManager.addGpsStatusListener(gpsStatusListener = new GpsStatus.Listener() {
			
			@Override
			public void onGpsStatusChanged(int event) { 
				String msg = "";
				// Only satellite-status events fetch a GpsStatus, so the other events log just
				// their name. An event code outside these four logs an empty name.
				GpsStatus gpsStatus = null;
				switch(event){
				case GpsStatus.GPS_EVENT_STARTED:
					msg = "GpsStatus.GPS_EVENT_STARTED";
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					msg = "GpsStatus.GPS_EVENT_STOPPED";
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					msg = "GpsStatus.GPS_EVENT_FIRST_FIX";
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					gpsStatus = locationManager.getGpsStatus(null); 
					msg = "GpsStatus.GPS_EVENT_SATELLITE_STATUS";
					break;
				}
				logger.debug("GpsStatusListener:"+msg);
				if(gpsStatus != null){
					logger.debug("卫星信息：---->start"); 
					printGpsStatus(gpsStatus); 
					logger.debug("卫星信息：---->end");
				}
			}
		});
		 
	}
	
	/**
	 * Set in onActivityCreated and nulled in onDestroy. The menu actions use it without a null
	 * check, so they assume the fragment is between those two calls.
	 */
	LocationManager locationManager;
	
	GpsStatus.Listener gpsStatusListener;
	
	/**
	 * One listener is shared by both openGPS variants, so the single removeUpdates in closeGPS or
	 * onDestroy stops every update requested through it.
	 */
	LocationListener locationListener =  new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			logger.debug("onStatusChanged：" + provider + ";status:" + status);
		}
		
		@Override
		public void onProviderEnabled(String provider) { 
			logger.debug("onProviderEnabled：" + provider);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			logger.debug("onProviderDisabled：" + provider);
		}
		
		@Override
		public void onLocationChanged(Location location) {
			logger.debug("onLocationChanged：---->start");
			printLocation(location);
			logger.debug("onLocationChanged：---->end");
		}
	};
  
	/**
	 * NewApi is suppressed for getElapsedRealtimeNanos, which needs API level 17; getTime is
	 * milliseconds since the epoch in UTC.
	 */
	@SuppressLint("NewApi")
	private void printLocation(Location location){
		logger.debug("\n提供商:"+location.getProvider()+
				"\n时间:"+location.getTime()+
				"\n速度:"+location.getSpeed()+//米/秒
				"\n精度:"+location.getAccuracy()+ //半径 水平精度 (单位：米)
				"\n高度:"+location.getAltitude()+//米
				"\n方位:"+location.getBearing() +
				"\n系统启动到现在多久:"+ location.getElapsedRealtimeNanos() + //纳秒 
				"\n纬度:"+location.getLatitude()+
				"\n经度:"+location.getLongitude()+
				"\nExtras:" +location.getExtras()+
				"\n\n");  
	}
	
	private void printGpsStatus(GpsStatus gpsStatus){
		//卫星的数目
		logger.debug("最大卫星数：" + gpsStatus.getMaxSatellites());
		logger.debug("getTimeToFirstFix：" + gpsStatus.getTimeToFirstFix());
		logger.debug("当前捕获到的卫星数：---->start");
		int count=0;
		// count is pre-incremented, so satellites are numbered from 1. The final line gives how
		// many were iterated, or 0 when none are tracked.
		for (GpsSatellite gpsSatellite : gpsStatus.getSatellites()) {
			logger.debug(++count+ "  ---->"); 
			logger.debug("卫星的方位角："+ gpsSatellite.getAzimuth());//方位角
			logger.debug("卫星的高度："+ gpsSatellite.getElevation());//高度
			logger.debug("卫星的伪随机噪声码："+ gpsSatellite.getPrn()); 
			logger.debug("卫星的信噪比："+ gpsSatellite.getSnr());
			logger.debug("卫星是否有年历表："+ gpsSatellite.hasAlmanac());
			logger.debug("卫星是否有星历表："+ gpsSatellite.hasEphemeris());
			logger.debug("卫星是否被用于近期的GPS修正计算 ："+ gpsSatellite.usedInFix());
			logger.debug(count+ "  ---->end");
		}
		logger.debug("当前捕获到的卫星数："+count);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater); 
		// Items share order 0 and appear in insertion order, but their ids are not sequential.
		// Dispatch uses the id, not the position: for example, the fourth item has id 4 and calls
		// the criteria-based openGPS.
		menu.add(0, 0, 0, "打开GPS定位（GPS）");
		menu.add(0, 1, 0, "打开GPS定位（NETWORK）");
		menu.add(0, 2, 0, "打开GPS定位（PASSIVE）");
		menu.add(0, 4, 0, "打开GPS定位");
		menu.add(0, 6, 0, "获取基站信息");
		menu.add(0, 3, 0, "关闭GPS定位");
		menu.add(0, 5, 0, "清除文本");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean ret = true;
		switch(item.getItemId()){
		case 0: 
			openGPS(LocationManager.GPS_PROVIDER);
			break;
		case 1: 
			openGPS(LocationManager.NETWORK_PROVIDER);
			break;
		case 2: 
			openGPS(LocationManager.PASSIVE_PROVIDER);
			break;
			case 3:
				closeGPS();
			break;
			case 4:
				openGPS();
				break;
			case 5:
				clearText();
				break;
			case 6:
				initCell();
				break;
		// Any id outside 0 to 6 falls back to the default handling.
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	private void openGPS(String provider){
		// The minimum interval is 60 000 ms and the minimum distance 0 m, so updates are throttled
		// only by time.
		locationManager.requestLocationUpdates(provider, 60*1000, 0, locationListener);
	}
	
	@SuppressLint("NewApi")
	private void openGPS(){  
		// The criteria let the framework pick the provider: fine accuracy with altitude and
		// bearing, no paid provider, and low power.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true); //高度信息
		criteria.setBearingRequired(true);//方位信息
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW); //耗电量 低
		// The minimum interval is 6 000 ms and the distance 0 m. A null looper delivers callbacks
		// on the calling thread's looper, here the main thread, since this runs from a menu click.
		locationManager.requestLocationUpdates(6*1000, 0, criteria, locationListener, null);
	}
	
	private void closeGPS(){
		locationManager.removeUpdates(locationListener);
	}
	
	private void clearText(){
		if(tv_msg != null)
			tv_msg.setText("");
	} 
	
	/**
	 * Replaced on each initCell call. Fields stay at 0 when initCell returns early.
	 */
	Cell cell;
	
	/**
	 * Holder for the serving cell's network codes and GSM location. Being non-static, each
	 * instance keeps a reference to the fragment.
	 */
	public class Cell {
		public int MCC;
		public int MNC;
		public int LAC;
		public int CID;  
 	}
	
	private void initCell() {
		cell = new Cell();
		
		TelephonyManager telephonyManager = (TelephonyManager)getActivity(). getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getNetworkOperator();
		// The first three digits of the operator string are the MCC and the rest are the MNC, for
		// example "46000" gives MCC 460 and MNC 0. Without a registered network the string is
		// empty and nothing is read.
		if (imsi == null || imsi.length() < 4)
			return;
		cell.MCC = Integer.parseInt(imsi.substring(0, 3));
		cell.MNC = Integer.parseInt(imsi.substring(3));
		
		// Only GSM cell locations are read; non-GSM networks or a missing location end here.
		CellLocation cellLocation = telephonyManager.getCellLocation();
		if (!(cellLocation instanceof GsmCellLocation))
			return;
		GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
		// getLac and getCid return -1 when the value is unknown.
		cell.LAC = gsmCellLocation.getLac();
		cell.CID = gsmCellLocation.getCid();  
		logger.debug(String.format("cid:%d,lac:%d",cell.CID,cell.LAC));
		int count = 0;
		for (NeighboringCellInfo neighboringCellInfo : telephonyManager.getNeighboringCellInfo()) {
			// Neighbours are numbered from 1 by pre-increment and are only logged, not stored in
			// cell.
			logger.debug(String.format("(%d)cid:%d,lac:%d",++count,neighboringCellInfo.getCid(),neighboringCellInfo.getLac()));
		}
		
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The appender stays attached after the view is gone; nulling tv_msg makes it skip writing
		// to the old view.
		tv_msg = null;
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Location updates and the GPS status listener are removed here before the manager is released.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			if (gpsStatusListener != null)
				locationManager.removeGpsStatusListener(gpsStatusListener);
		}
		locationManager = null;
		
		((ch.qos.logback.classic.Logger)LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).detachAppender(appenderBase);
		appenderBase.stop();
		appenderBase = null;
	}
	
	AppenderBase<ILoggingEvent> appenderBase;

}
