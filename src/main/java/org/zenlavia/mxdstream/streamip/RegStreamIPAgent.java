package org.zenlavia.mxdstream.streamip;

import org.zenlavia.Bundle.OSGIServiceAgent;
import org.osgi.framework.BundleContext;

public class RegStreamIPAgent {
	private static RegStreamIPAgent _instance=null;
	private OSGIServiceAgent<RegStreamIP> agent=null;
	private RegStreamIPAgent(BundleContext context){
		agent=new OSGIServiceAgent<RegStreamIP>(context, RegStreamIP.class);
	}
	public static synchronized RegStreamIPAgent getInstance(BundleContext context)
	{
		if (_instance==null) {
			_instance=new RegStreamIPAgent(context);
		}
		return _instance;
	}
	public int registerMXDStreamCallbacks(long product, String MyDeviceCode)
	{
		try {
			if (agent.getService()!=null) {
				return agent.getService().registerMXDStreamCallbacks(product, MyDeviceCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}
	public int registerMXDStreamCallbacks(BundleContext context, String product, StreamIPRever rever){
		try {
			if (agent.getService()!=null) {
				return agent.getService().registerMXDStreamCallbacks(context, product, rever);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}
	public void unregisterMXDStreamCallbacks(StreamIPRever rever){
		try {
			if (agent.getService()!=null) {
				agent.getService().unregisterMXDStreamCallbacks(rever);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void unregisterMXDStreamCallbacks(BundleContext context,String product)
	{
		try {
			if (agent.getService()!=null) {
				agent.getService().unregisterMXDStreamCallbacks(context, product);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
