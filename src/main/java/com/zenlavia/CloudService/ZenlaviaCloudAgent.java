/*
 * A process-wide singleton makes sure five cloud services (search, download, download URL, version
 * check and plugin variable query) exist in the OSGi registry. Each getter lazily builds a
 * ServiceHolder for its interface name and returns whatever service it finds, or null. init calls
 * CloudBootstrap.prepare, then registers a local implementation for each service the lookup did
 * not find, and logs every missing Android permission. stop withdraws only the registrations init
 * made, so init must run before stop for stop to do anything.
 */
package com.zenlavia.CloudService;

import android.util.Log;

import com.zenlavia.CloudService.AppPlugVar.QueryAppPlugVar;
import com.zenlavia.CloudService.Download.AppDownload;
import com.zenlavia.CloudService.Download.AppURL;
import com.zenlavia.CloudService.SearchApp.AppSearch;
import com.zenlavia.CloudService.Update.CheckVersion;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.synebex.advert.AppUrlProvider;
import org.synebex.advert.AppDownloadManager;
import org.synebex.advert.AppSearcher;
import org.synebex.advert.UpdateChecker;
import org.synebex.advert.AppVarQuerier;
import org.synebex.advert.ServiceHolder;
import org.synebex.advert.PermissionUtils;
import org.synebex.advert.CloudBootstrap;

public class ZenlaviaCloudAgent {
	/**
	 * Created by getInstance and never reset; stop does not clear it.
	 */
	private static ZenlaviaCloudAgent _instance = null;
	
	//硬盘缓存路径存储key
	private static String cache 	= "bundle_cache_path";
	//缓存硬盘的大小存储key
	private static String cache_size = "bundle_cache_size";
	

	/**
	 * Context from the first getInstance call, used for every lookup and registration and as the
	 * source of the Android context.
	 */
	private BundleContext bcontext = null;;
	
	//注册AppSearcher,AppDownloadManager,UpdateChecker和AppVarQuerier
	private ServiceRegistration downloadRegistration = null;
	/**
	 * Each registration stays null unless init registered that service itself; stop unregisters
	 * only the non-null ones.
	 */
	private ServiceRegistration searchRegistration = null;
	private ServiceRegistration urlRegistration = null;
	private ServiceRegistration checkVersionRegistration = null;
	private ServiceRegistration queryVarRegistration = null;
	
	
	/**
	 * Local implementations, created by init only when the lookup found no existing service.
	 */
	private AppSearcher searchImpl = null;
	private AppDownloadManager downloader = null;
	private AppUrlProvider urlImpl = null;
	private UpdateChecker checkVersionImpl = null;
	private AppVarQuerier queryVarImpl = null;
	/**
	 * Lookup helpers, each created by its getter on first use and then reused on later calls.
	 */
	private ServiceHolder<AppSearch> asAgent = null;
	private ServiceHolder<AppDownload> adAgent = null;
	private ServiceHolder<AppURL> appurlAgent = null;
	private ServiceHolder<CheckVersion> cuAgent = null;
	private ServiceHolder<QueryAppPlugVar> varAgent = null;

	private ZenlaviaCloudAgent(BundleContext bcontext){
		this.bcontext = bcontext;
	}
	/**
	 * Synchronized so concurrent first calls build a single instance; the bcontext argument
	 * matters only on the first call, and later arguments are ignored.
	 */
	public synchronized static ZenlaviaCloudAgent getInstance(BundleContext bcontext){
		if( _instance == null ){
			_instance = new ZenlaviaCloudAgent(bcontext);
		}
		return _instance;
	}
	
	/**
	 * Builds the holder for the AppDownload interface name once, then asks it for the current
	 * service; an exception is printed and turned into a null result.
	 */
	public  AppDownload getAppDownload(){
		if( adAgent == null ){
			adAgent = new ServiceHolder<AppDownload>(bcontext,AppDownload.class.getName());
		}
		AppDownload _ad = null;
		try{
			_ad = adAgent.getService();
		}catch(Exception e){
			e.printStackTrace();
		}
		return _ad;
	}
	
	/**
	 * Same lookup pattern as getAppDownload, for AppURL.
	 */
	public  AppURL getAppDownloadURL(){
		if( appurlAgent == null ){
			appurlAgent = new ServiceHolder<AppURL>(bcontext,AppURL.class.getName());
		}
		AppURL _as = null;
		try{
			_as = appurlAgent.getService();
		}catch(Exception e){
			e.printStackTrace();
		}
		return _as;
	}
	
	/**
	 * Same lookup pattern, for QueryAppPlugVar.
	 */
	public QueryAppPlugVar getAppPlugVar(){
		if( varAgent == null ){
			varAgent = new ServiceHolder<QueryAppPlugVar>(bcontext,QueryAppPlugVar.class.getName());
		}
		QueryAppPlugVar _as = null;
		try{
			_as = varAgent.getService();
		}catch(Exception e){
			e.printStackTrace();
		}
		return _as;
	}
	
	/**
	 * Same lookup pattern, for AppSearch.
	 */
	public  AppSearch getAppSearch(){
		if( asAgent == null ){
			asAgent = new ServiceHolder<AppSearch>(bcontext,AppSearch.class.getName());
		}
		AppSearch _as = null;
		try{
			_as = asAgent.getService();
		}catch(Exception e){
			e.printStackTrace();
		}
		return _as;
	}
	/**
	 * Same lookup pattern, for CheckVersion.
	 */
	public CheckVersion getcheckupdate(){
		if( cuAgent == null ){
			cuAgent = new ServiceHolder<CheckVersion>(bcontext,CheckVersion.class.getName());
		}
		CheckVersion _as = null;
		try{
			_as = cuAgent.getService();
		}catch(Exception e){
			e.printStackTrace();
		}
		return _as;
	}
	
	/**
	 * Any exception from prepare or registerService propagates, and registrations already made
	 * before it stay in place.
	 */
	public void init() throws Exception{
		
		// Runs before the lookups below; if it throws, nothing is registered.
		CloudBootstrap.prepare();

		// 只注册尚未由其他插件提供的服务
		if( getAppSearch() == null ){
			// A null lookup result, including one caused by a swallowed lookup exception, leads to
			// registering the local implementation.
			searchImpl = new AppSearcher(bcontext.getAndroidContext());
			// Registered under the interface name with no properties; the returned registration is
			// kept so stop can withdraw it.
			searchRegistration = bcontext.registerService(AppSearch.class.getName(), searchImpl,null);
		}

		if( getcheckupdate() == null ){
			checkVersionImpl = new UpdateChecker(bcontext.getAndroidContext());
			checkVersionRegistration = bcontext.registerService(CheckVersion.class.getName(), checkVersionImpl,null);
		}

		if( getAppDownload() == null ){
			// Unlike the other implementations, the downloader receives the BundleContext rather
			// than the Android context.
			downloader = new AppDownloadManager(bcontext);
			downloadRegistration = bcontext.registerService(AppDownload.class.getName(), downloader,null);
		}

		if( getAppPlugVar() == null ){
			queryVarImpl = new AppVarQuerier(bcontext.getAndroidContext());//启动queryVarImpl service
			queryVarRegistration = bcontext.registerService(QueryAppPlugVar.class.getName(), queryVarImpl,null);
		}
		
		if( getAppDownloadURL() == null ){
			urlImpl = new AppUrlProvider(bcontext.getAndroidContext());
			urlRegistration = bcontext.registerService(AppURL.class.getName(), urlImpl,null);
		}
		
		// Permission checks only log an error; a missing permission neither stops init nor undoes
		// the registrations above.
		if (!PermissionUtils.checkPermissions(bcontext.getAndroidContext(), android.Manifest.permission.ACCESS_NETWORK_STATE)) {
			Log.e("AdsCloud","没有android.permission.ACCESS_NETWORK_STATE 权限无法监听WIFI状态");
		}
		
		if (!PermissionUtils.checkPermissions(bcontext.getAndroidContext(), android.Manifest.permission.ACCESS_WIFI_STATE)) {
			Log.e("AdsCloud","没有android.permission.ACCESS_WIFI_STATE 权限无法获取mac地址作为用户的备用唯一标识");
		}
		
		if (!PermissionUtils.checkPermissions(bcontext.getAndroidContext(), android.Manifest.permission.READ_PHONE_STATE)) {
			Log.e("AdsCloud","没有android.permission.READ_PHONE_STATE 权限无法获取用户手机的IMEI，用来唯一的标识用户");
		}

		if (!PermissionUtils.checkPermissions(bcontext.getAndroidContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Log.e("AdsCloud","没有android.permission.WRITE_EXTERNAL_STORAGE 权限无法缓存资源优先存入SDcard");
		}
		
		if (!PermissionUtils.checkPermissions(bcontext.getAndroidContext(), android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS)) {
			Log.e("AdsCloud","没有android.permission.MOUNT_UNMOUNT_FILESYSTEMS 权限无法SDcard创建与删除文件权限");
		}

		if (!PermissionUtils.checkPermissions(bcontext.getAndroidContext(), android.Manifest.permission.INTERNET)) {
			Log.e("AdsCloud","没有android.permission.INTERNET 权限无法联网");
		}

	}
	
	/**
	 * Leaves services that other bundles supplied untouched, because their registration fields
	 * were never set. The bcontext parameter plays no part in unregistering; the stored
	 * registrations are used instead.
	 */
	public void stop(BundleContext bcontext) throws Exception{
		if( searchRegistration != null ){
			searchRegistration.unregister();
		}
		if( urlRegistration != null ){
			urlRegistration.unregister();
		}
		if( checkVersionRegistration != null ){
			checkVersionRegistration.unregister();
		}
		if( downloadRegistration != null ){
			downloadRegistration.unregister();
		}
		if( queryVarRegistration != null ){
			queryVarRegistration.unregister();
		}
	}
	

}
