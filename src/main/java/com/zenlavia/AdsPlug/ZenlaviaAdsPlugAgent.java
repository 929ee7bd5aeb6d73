/*
 * Gives an app one shared entry point to the ad plugin. A process-wide instance is built from the
 * first BundleContext passed in; it forwards ad-service requests and settings to an AdsCloudAgent
 * service, and activity-filter calls to an AdsPlugFilterActivityRegister service, both looked up
 * through OSGIServiceAgent. The lookup agents are created lazily on first use and kept in fields.
 * Each call forwards only when getService returns non-null, and swallows any Exception after
 * printing its stack trace, so an absent service turns calls into no-ops and makes InitSuccess
 * false. The AdsPluginManager is separate local state, started by InitAdsPlug and ended by
 * stopAdsPlug.
 */
package com.zenlavia.AdsPlug;

import android.app.Activity;

import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;
import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;
import com.zenlavia.AdsPlug.Listener.AdViewServiceListener;
import com.zenlavia.AdsPlug.Listener.AdsPlugListener;
import com.zenlavia.AdsPlug.Listener.BannerServiceListener;
import com.zenlavia.AdsPlug.Listener.OfferServiceListener;
import com.zenlavia.AdsPlug.Listener.PointServiceListener;
import com.zenlavia.AdsPlug.Listener.SpotServiceListener;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugFilterActivityRegister;
import com.zenlavia.AdsPlug.Spot.AdsPlugSpotService;
import com.zenlavia.AdsPlug.offers.AdsPlugOffersService;
import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

import org.zenlavia.Bundle.OSGIServiceAgent;
import org.osgi.framework.BundleContext;
import org.synebex.advert.AdsPluginManager;

public class ZenlaviaAdsPlugAgent {
    /**
     * The single shared instance; getInstance creates it from the first BundleContext it receives
     * and returns it for every later call, ignoring the contexts passed then.
     */
    private static ZenlaviaAdsPlugAgent _instance = null;
    private BundleContext mcontext = null;
    /**
     * Lookup agent for the AdsCloudAgent service, created on first use by whichever method needs
     * it and reused afterwards.
     */
    private OSGIServiceAgent<AdsCloudAgent> AdsAgent = null;
    private OSGIServiceAgent<AdsPlugFilterActivityRegister> FilterActivityAgent = null;
    /**
     * Non-null only between InitAdsPlug and stopAdsPlug.
     */
    private AdsPluginManager manager = null;
    /**
     * Mode values for setAdsShowAuto, equal to the AdsCloudAgent constants: 0 off, 1 top, 2
     * bottom, 3 both.
     */
    public static final int top_activity_auto_show = 1;//顶层显示；
    public static final int bottom_activity_auto_show = 2;//底部显示；
    public static final int off_auto_show = 0;//关闭开启显示；
    public static final int top_bottom_activity_auto_show = 3;
    private ZenlaviaAdsPlugAgent(BundleContext context) {
        mcontext = context;

    }

    /**
     * 初始化方法
     */
    public static synchronized ZenlaviaAdsPlugAgent getInstance(BundleContext context) {
        if (null == _instance) {
            _instance = new ZenlaviaAdsPlugAgent(context);
        }
        return _instance;
    }

    public void InitAdsPlug(Activity ca)
    {
        // The manager is created only once, so a second call with another activity keeps the first
        // manager until stopAdsPlug clears it.
        if (null == manager) {
            manager = new AdsPluginManager(mcontext, ca);
        }
    }

    public boolean InitSuccess() {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            // Returns false both when the service is absent and when any exception is thrown, so a
            // false result does not tell these apart from a failed init.
            if (AdsAgent.getService() != null)
                return AdsAgent.getService().InitSuccess();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }


    public void stopAdsPlug() {
        if (null != manager) {
            // manager.stop receives the bundle context, and the field is nulled so that a later
            // InitAdsPlug builds a new manager.
            manager.stop(mcontext);
            manager = null;
        }
    }

    public void setAdsDownloadWifi(boolean flag) {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            if (AdsAgent.getService() != null) {
                // Forwarded as is when the service is present; nothing is stored here, so a call
                // made before the service exists is lost.
                AdsAgent.getService().setAdsDownloadWifi(flag);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 设置广告自动显示方式
     *
     * @param multi_activity_auto_show 1 顶层显示；2 底部显示；3 顶部、底部同时显示；0 关闭自动显示；
     */
    public void setAdsShowAuto(int multi_activity_auto_show) {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            if (AdsAgent.getService() != null) {
                // The mode is forwarded unchecked, so values outside 0 to 3 reach the service as
                // given.
                AdsAgent.getService().setAdsShowAuto(multi_activity_auto_show);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void removeFilterActivity(String activityname) {

        // Filter calls use their own lazily created agent for AdsPlugFilterActivityRegister, and
        // pass the bundle context along with the activity name.
        if (null == FilterActivityAgent)
            FilterActivityAgent = new OSGIServiceAgent<AdsPlugFilterActivityRegister>(mcontext,
                    AdsPlugFilterActivityRegister.class);
        try {
            if (FilterActivityAgent.getService() != null) {
                FilterActivityAgent.getService().removeFilterActivity(mcontext, activityname);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Uses the same lookup and exception-swallowing pattern as removeFilterActivity, forwarding to
     * addFilterActivity.
     */
    public void addFilterActivity(String activityname) {

        if (null == FilterActivityAgent)
            FilterActivityAgent = new OSGIServiceAgent<AdsPlugFilterActivityRegister>(mcontext,
                    AdsPlugFilterActivityRegister.class);
        try {
            if (FilterActivityAgent.getService() != null) {
                FilterActivityAgent.getService().addFilterActivity(mcontext, activityname);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * 获取小图标和UI广告服务，需要传入广告服务的监听；
     */
    public void getAdViewService(AdViewServiceListener listener) {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            // Forwards only if the service accepts the canonical name of AdsPlugAdViewService.
            // Otherwise, or on an exception, the listener is never called and the caller gets no
            // signal.
            if (AdsAgent.getService() != null && AdsAgent.getService().checkServiceName(AdsPlugAdViewService.class.getCanonicalName())) {
                AdsAgent.getService().getAdViewServiceAuto(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取广告条广告服务，需要传入广告服务的监听；
     */
    public void getBannerService(BannerServiceListener listener) {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            // The same gate, keyed on AdsPlugBannerService.
            if (AdsAgent.getService() != null && AdsAgent.getService().checkServiceName(AdsPlugBannerService.class.getCanonicalName())) {
                AdsAgent.getService().getBannerServiceAuto(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取聚合墙广告，需要传入广告服务的监听；
     */
    public void getOfferService(OfferServiceListener listener) {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            // Gated on the canonical name of AdsPlugOffersService.
            if (AdsAgent.getService() != null && AdsAgent.getService().checkServiceName(AdsPlugOffersService.class.getCanonicalName())) {
                AdsAgent.getService().getOfferServiceAuto(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取插屏广告，需要传入广告服务的监听；
     */
    public void getSpotService(SpotServiceListener listener) {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            // Gated on the canonical name of AdsPlugSpotService.
            if (AdsAgent.getService() != null && AdsAgent.getService().checkServiceName(AdsPlugSpotService.class.getCanonicalName())) {
                AdsAgent.getService().getSpotServiceAuto(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取积分服务，需要传入积分服务的监听；
     */
    public void getPointService(PointServiceListener listener) {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            // Gated on the canonical name of AdsPlugPointsService, the points service class in the
            // offers package.
            if (AdsAgent.getService() != null && AdsAgent.getService().checkServiceName(AdsPlugPointsService.class.getCanonicalName())) {
                AdsAgent.getService().getPointServiceAuto(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void setOnAdsPlugListener(AdsPlugListener mAdsPlugListener) {
        if (null == AdsAgent)
            AdsAgent = new OSGIServiceAgent<AdsCloudAgent>(mcontext, AdsCloudAgent.class);
        try {
            // The listener is registered only when the service is present; with no service it is
            // silently dropped.
            if (AdsAgent.getService() != null) {
                AdsAgent.getService().setOnAdsPlugListener(mAdsPlugListener);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
