/*
 * Sets up and runs an advert plugin host on top of OSGi. The constructor registers one register
 * object per ad kind, plus this manager, a bind-variable query and the lifecycle listener, as OSGi
 * services. It also hooks activity lifecycle callbacks, lets the install queue hear connectivity
 * changes, and then loads the cached advert list. refreshAdverts rebuilds the advert list and
 * sorts each model into per-kind pools. deliverPendingServices and the register methods then
 * answer listeners that asked for a service before one was available. Each listener field holds at
 * most one waiting listener, and stop undoes what the constructor registered.
 */
package org.synebex.advert;

import android.app.Activity;
import android.content.IntentFilter;
import android.util.Log;

import com.zenlavia.Ads.manager.ApkInstallQueue;
import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;
import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;
import com.zenlavia.AdsPlug.AdsCloudAgent;
import com.zenlavia.AdsPlug.Listener.AdViewServiceListener;
import com.zenlavia.AdsPlug.Listener.AdsPlugListener;
import com.zenlavia.AdsPlug.Listener.BannerServiceListener;
import com.zenlavia.AdsPlug.Listener.OfferServiceListener;
import com.zenlavia.AdsPlug.Listener.PointServiceListener;
import com.zenlavia.AdsPlug.Listener.SpotServiceListener;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugAdViewRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugBannerRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugFilterActivityRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugInitActivity;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugOfferRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugPointRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugSpotRegister;
import com.zenlavia.AdsPlug.RegisterService.QueryAdvertBindVar;
import com.zenlavia.AdsPlug.Spot.AdsPlugSpotService;
import com.zenlavia.AdsPlug.model.AdvertModel;
import com.zenlavia.AdsPlug.model.AdvertQueryModel;
import com.zenlavia.AdsPlug.offers.AdsPlugOffersService;
import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;
import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.base.HttpHandle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.zenlavia.Bundle.Activity.RegActivityLifecycleCallbacks;
import org.zenlavia.Bundle.OSGIServiceAgent;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceRegistration;

public class AdsPluginManager implements AdsCloudAgent, AdsPlugInitActivity,
        AdsServiceCallback, AppInstallListener {
    /**
     * Preferences key for the raw JSON of the last successful advert query.
     * QueryAdvertBindCallback reads and writes the same key to decide whether a response is new.
     */
    static String cacheKey = "apkplugadvertkey";
    BundleContext mcontext = null;
    private Activity initActivity = null;
    JsonParser gson = new JsonParser();
    private ServiceRegistration adViewRegistration = null;// 注册公告条
    private ServiceRegistration bannerRegistration = null;// 注册横幅广告
    private ServiceRegistration spotRegistration = null;// 注册插屏广告
    private ServiceRegistration offerRegistration = null;// 注册应用墙
    private ServiceRegistration pointRegistration = null;// 注册积分墙
    private ServiceRegistration cloudRegistration = null;
    private ServiceRegistration bindVarRegistration = null;
    private ServiceRegistration filterRegistration = null;
    private ServiceRegistration initRegistration = null;
    private AdViewServiceListener adViewListener;
    private BannerServiceListener bannerListener;
    private SpotServiceListener spotListener;
    private OfferServiceListener offerListener;
    /**
     * Set to true by the first deliverPendingServices call. No code shown here resets it, and
     * InitSuccess reports it.
     */
    private boolean initSuccess = false;
    /**
     * Stored by setAdsShowAuto and returned by getShowAuto; nothing else in this class reads it.
     */
    private int showAuto = 0;
    /**
     * Models from the latest query. refreshAdverts and findAdvertModel both synchronize on this
     * list so a lookup never sees a half-rebuilt list.
     */
    private List<AdvertModel> advertModels = new ArrayList<AdvertModel>();
    private AdViewHolder adViewHolder = new AdViewHolder();
    private BannerHolder bannerHolder = new BannerHolder();
    private SpotServiceCache spotHolder = new SpotServiceCache();
    /**
     * Created in the constructor rather than here because it needs the manager and the activity.
     */
    private PointsServiceRouter pointsHolder = null;
    private OffersServiceCache offerHolder = new OffersServiceCache();
    private ActivityLifecycleListener lifecycleListener = null;
    @SuppressWarnings("rawtypes")
	private OSGIServiceAgent<RegActivityLifecycleCallbacks> lifecycleAgent = null;
    private ApkInstallQueue installQueue = null;
    /**
     * Package-visible so QueryAdvertBindCallback can call onInitSuccess or onFlushSuccess on it.
     */
    AdsPlugListener listener = null;

    public AdsPluginManager(final BundleContext context,
                            final Activity initActivity) {
        mcontext = context;
        this.initActivity = initActivity;
        lifecycleListener = new ActivityLifecycleListener(this);
        pointsHolder = new PointsServiceRouter(this, initActivity);
        // If the lifecycle service is missing or the call throws, the exception is printed and
        // construction carries on without lifecycle hooks. A null service ends up the same way,
        // through the caught NullPointerException.
        this.lifecycleAgent = new OSGIServiceAgent<RegActivityLifecycleCallbacks>(
                mcontext, RegActivityLifecycleCallbacks.class);
        try {
            lifecycleAgent.getService().registerActivityLifecycleCallbacks(
                    lifecycleListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every registration is kept in a field so stop can unregister it. All of them are
        // registered with no service properties.
        filterRegistration = context.registerService(
                AdsPlugFilterActivityRegister.class.getCanonicalName(),
                lifecycleListener, null);
        adViewRegistration = context.registerService(
                AdsPlugAdViewRegister.class.getCanonicalName(),
                new AdViewRegister(adViewHolder, this), null);
        bannerRegistration = context.registerService(
                AdsPlugBannerRegister.class.getCanonicalName(),
                new BannerRegister(bannerHolder, this), null);
        spotRegistration = context.registerService(
                AdsPlugSpotRegister.class.getCanonicalName(), new SpotRegister(
                        spotHolder, this), null);
        offerRegistration = context.registerService(
                AdsPlugOfferRegister.class.getCanonicalName(), new OfferRegister(
                        offerHolder, this), null);
        pointRegistration = context.registerService(
                AdsPlugPointRegister.class.getCanonicalName(),
                new PointRegister(pointsHolder, this), null);
        cloudRegistration = context.registerService(
                AdsCloudAgent.class.getCanonicalName(), this, null);
        initRegistration = context.registerService(
                AdsPlugInitActivity.class.getCanonicalName(), this, null);
        bindVarRegistration = context.registerService(
                QueryAdvertBindVar.class.getCanonicalName(),
                new AdvertBindVarQuery(this, mcontext), null);
        // The install queue is registered as a connectivity receiver only when
        // ACCESS_NETWORK_STATE is held. stop checks the same permission before unregistering, so
        // the two calls stay paired.
        this.installQueue = new ApkInstallQueue(context, this);
        if (PermissionUtils.checkPermissions(mcontext.getAndroidContext(),
                "android.permission.ACCESS_NETWORK_STATE")) {
            IntentFilter i = new IntentFilter();
            i.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            mcontext.getAndroidContext().registerReceiver(installQueue, i);
        } else {
            Log.e("AdsCloud", "没有android.permission.ACCESS_NETWORK_STATE 权限无法监听WIFI状态");
        }

        // Runs last, once all pools and registrations exist, so cached models can be dispatched
        // right away.
        loadCachedAdverts();

    }

    private AdViewHolder getAdViewHolder() {
        return adViewHolder;
    }

    /**
     * Clears the model list and the adview, banner and spot pools, but not the offer or points
     * pools. It then adds, dispatches and schedules each model in list order. A null model or null
     * data list throws before the loop.
     */
    void refreshAdverts(final AdvertQueryModel<AdvertModel> model) {
        synchronized (advertModels) {
            advertModels.clear();
            getAdViewHolder().clearAll();
            getBannerHolder().clearAll();
            getSpotHolder().clearAll();
            List<AdvertModel> list = model.getData();
            for (int i = 0; i < list.size(); i++) {
                AdvertModel m = list.get(i);
                advertModels.add(m);
                dispatchAdvert(m);
                AdvertMessageHandler handler = new AdvertMessageHandler(this,
                        mcontext.getAndroidContext().getMainLooper(), m);
                // Each model gets its own handler and message, delayed 1 * 1000 = 1000 ms on the
                // main looper. Three models therefore post three messages.
                handler.sendEmptyMessageDelayed(0, 1 * 1000);
            }
        }
    }

    private BannerHolder getBannerHolder() {
        return bannerHolder;
    }

    /**
     * One model can name several kinds. For example, {"banner","spot"} adds it to both pools under
     * its symbolic name. Unknown names are ignored, and a null array adds nothing.
     */
    private void dispatchAdvert(final AdvertModel model) {
        String[] services = model.getAdsServices();
        if (services == null) {
            return;
        }
        for (int i = 0; i < services.length; i++) {
            String service = services[i];
            if (service.equals("adview")) {
                getAdViewHolder().addEntry(model.getSymbolicName(), model);
            } else if (service.equals("banner")) {
                getBannerHolder().addEntry(model.getSymbolicName(), model);
            } else if (service.equals("spot")) {
                getSpotHolder().addEntry(model.getSymbolicName(), model);
            } else if (service.equals("offer")) {
                getOfferHolder().addEntry(model.getSymbolicName(), model);
            } else if (service.equals("point")) {
                getPointsHolder().addEntry(model.getSymbolicName(), model);
            }
        }
    }

    private SpotServiceCache getSpotHolder() {
        return spotHolder;
    }

    /**
     * if the app is initialized then this method will invoke the
     * advertisplugin callback function
     */
    final void deliverPendingServices() {
        // Set before any delivery is attempted, so InitSuccess becomes true even when no pool
        // yields a service.
        initSuccess = true;
        {
            // A waiting listener is cleared only after it receives a service. If its pool picks
            // null, it stays stored for a later register call or refresh. Points listeners are
            // never stored, because getPointServiceAuto answers at once.
            if (spotListener != null) {
                AdsPlugSpotService service = getSpotHolder()
                        .pickService(this);
                if (service != null) {
                    spotListener.SpotService(service);
                    spotListener = null;
                }
            }
            if (adViewListener != null) {
                AdsPlugAdViewService service = getAdViewHolder()
                        .pickService(this);
                if (service != null) {
                    adViewListener.AdViewService(service);
                    adViewListener = null;
                }
            }
            if (bannerListener != null) {
                AdsPlugBannerService service = getBannerHolder().pickService(
                        this);
                if (service != null) {
                    bannerListener.BannerService(service);
                    bannerListener = null;
                }
            }

            if (offerListener != null) {
                AdsPlugOffersService service = getOfferHolder().pickService(
                        this);
                if (service != null) {
                    offerListener.OfferService(service);
                    offerListener = null;
                }
            }
        }

    }

    /**
     * Request advertisement bindings
     */
    final void requestAdvertBinds() {

        // The URL is the configured server address plus a fixed path, and the request sends an
        // empty parameter string. QueryAdvertBindCallback handles the reply and updates both the
        // cache and the pools.
        String url = AppInfoUtils.getServerUrl(mcontext
                .getAndroidContext())
                + "/advert/android/v1.4/queryAndroidAdvertBind";
        HttpHandle.RequestGET(mcontext.getAndroidContext(), url, "",
                new QueryAdvertBindCallback(this));
    }

    /**
     * load from cache
     */
    private void loadCachedAdverts() {
        // Runs from the constructor, before setOnAdsPlugListener can have been called, so listener
        // is still null when this cached path checks it.
        String res = PrefsUtils.getPrefs(mcontext
                .getAndroidContext()).getString(cacheKey, null);
        if (res != null) {
            try {
                Type type = new AdvertCacheTypeToken(this).getType();
                AdvertQueryModel<AdvertModel> result = gson.fromJson(res, type);
                refreshAdverts(result);
                deliverPendingServices();
                if (listener != null) {
                    listener.onInitSuccess();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // 应用启动时执行一个延迟request请求
        InitHandler handle = new InitHandler(this,
                mcontext.getAndroidContext().getMainLooper());
        handle.sendEmptyMessageDelayed(0, 100);

    }

    @Override
    public boolean InitSuccess() {
        return initSuccess;
    }

    @Override
    public int Version() {
        // Fixed value returned as the agent version.
        return 100;
    }

    @Override
    public void onInstalled(final int updateCode, final Bundle bundle) {
        try {
            bundle.start();
        } catch (BundleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Push delivery: the waiting adview listener, if any, gets this service and is cleared. With
     * no listener waiting, the call has no effect here.
     */
    @Override
    public void register(final AdsPlugAdViewService adsPlugAdViewService) {
        if (adViewListener != null) {
            adViewListener.AdViewService(adsPlugAdViewService);
            adViewListener = null;
        }
    }

    @Override
    public void register(final AdsPlugBannerService adsPlugBannerService) {
        if (bannerListener != null) {
            bannerListener.BannerService(adsPlugBannerService);
            bannerListener = null;
        }
    }

    @Override
    public void register(final AdsPlugSpotService adsPlugSpotService) {
        if (spotListener != null) {
            spotListener.SpotService(adsPlugSpotService);
            spotListener = null;
        }
    }

    /**
     * Looks for an installed bundle with the model's symbolic name. If its versionCode is at least
     * the model's, it is started when in the INSTALLED state and the method returns without
     * queuing anything. If it is older, it is started the same way and the scan continues, so an
     * install request is queued. For example, installed 3 with required 5 starts version 3 and
     * queues an install, while installed 5 with required 5 only starts it.
     */
    public void startOrInstallBundle(final AdvertModel record) {
        Bundle[] bundles = mcontext.getBundles();
        for (int i = 0; i < bundles.length; i++) {
            Bundle b = bundles[i];
            if (b.getSymbolicName().equals(record.getSymbolicName())) {
                if (b.getPackageInfo().versionCode >= record.getVersionCode()) {
                    // Only a bundle in the INSTALLED state is started; a bundle in any other state
                    // is left as it is.
                    if (b.getState() == Bundle.INSTALLED
                            && b.getState() != Bundle.ACTIVE) {
                        try {
                            b.start();
                            return;
                        } catch (BundleException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    if (b.getState() == Bundle.INSTALLED
                            && b.getState() != Bundle.ACTIVE) {
                        try {
                            b.start();
                        } catch (BundleException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The install request carries only the app id and group id taken from the model.
        AppGroupBean appb = new AppGroupBean();
        appb.setAppid(record.getAppid());
        appb.setGroupid(record.getGroupid());
        installQueue.enqueue(appb);
    }

    @Override
    public void register(final AdsPlugOffersService adsPlugOffersService) {
        if (offerListener != null) {
            offerListener.OfferService(adsPlugOffersService);
            offerListener = null;
        }
    }

    @Override
    public void register(final AdsPlugPointsService adsPlugPointsService) {
        // Points services are only logged here. Points requests are answered by the router
        // instead.
        Log.e("points", "有积分注册");
    }

    /**
     * Linear search under the list lock that returns the first model whose symbolic name matches,
     * or null when none does.
     */
    public AdvertModel findAdvertModel(final String name) {
        synchronized (advertModels) {
            for (int i = 0; i < advertModels.size(); i++) {
                AdvertModel m = advertModels.get(i);
                if (m.getSymbolicName().equals(name)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * None of the unregister callbacks change the pools or listener fields.
     */
    @Override
    public void unregister(final AdsPlugAdViewService adsPlugAdViewService) {

    }

    @Override
    public void unregister(final AdsPlugBannerService adsPlugBannerService) {

    }

    @Override
    public void unregister(final AdsPlugSpotService adsPlugSpotService) {

    }

    @Override
    public void unregister(final AdsPlugOffersService adsPlugOffersService) {

    }

    @Override
    public void unregister(final AdsPlugPointsService adsPlugPointsService) {

    }

    /**
     * True only for the canonical names of the five ad service interfaces; any other name, or
     * null, gives false.
     */
    @Override
    public boolean checkServiceName(final String serviceName) {
        return AdsPlugAdViewService.class.getCanonicalName().equals(
                serviceName)
                || AdsPlugSpotService.class.getCanonicalName().equals(serviceName)
                || AdsPlugBannerService.class.getCanonicalName().equals(
                serviceName)
                || AdsPlugOffersService.class.getCanonicalName()
                .equals(serviceName)
                || AdsPlugPointsService.class.getCanonicalName()
                .equals(serviceName);

    }

    public PointsServiceRouter getPointsHolder() {
        return pointsHolder;
    }

    public OffersServiceCache getOfferHolder() {
        return offerHolder;
    }

    public int getShowAuto() {
        return showAuto;
    }

    @Override
    public void getAdViewServiceAuto(AdViewServiceListener listen) {
        // The listener is stored before the pool is asked. If no service is available yet, a later
        // register or deliverPendingServices call can still answer it. A second call before that
        // replaces the first listener.
        adViewListener = listen;
        AdsPlugAdViewService service = getAdViewHolder().pickService(this);
        if (service != null) {
            adViewListener.AdViewService(service);
            adViewListener = null;
        }

    }

    @Override
    public void getBannerServiceAuto(BannerServiceListener listen) {
        bannerListener = listen;
        AdsPlugBannerService service = getBannerHolder().pickService(this);
        if (service != null) {
            bannerListener.BannerService(service);
            bannerListener = null;
        }
    }

    @Override
    public Activity getInitActivity() {
        return initActivity;
    }

    @Override
    public void getOfferServiceAuto(OfferServiceListener listen) {
        offerListener = listen;
        AdsPlugOffersService service = getOfferHolder().pickService(this);
        if (service != null) {
            offerListener.OfferService(service);
            offerListener = null;
        }
    }

    @Override
    public void getPointServiceAuto(PointServiceListener listen) {
        // Always answers at once with the router itself, which combines every pooled points
        // service.
        listen.PointService(pointsHolder);
    }

    @Override
    public void getSpotServiceAuto(SpotServiceListener listen) {

        spotListener = listen;
        AdsPlugSpotService service = getSpotHolder().pickService(this);
        if (service != null) {
            spotListener.SpotService(service);
            spotListener = null;
        }
    }

    @Override
    public void onFailure(int statusCode, String msg) {
        Log.d("AppDownload", msg + "");
    }

    @Override
    public void setAdsDownloadWifi(boolean wifi) {
        // Stored in preferences under "downloadwifi".
        PrefsUtils.getPrefs(null).putBoolean("downloadwifi", wifi);
    }

    @Override
    public void setAdsShowAuto(int autoShow) {
        // Any int is accepted as is; this class only stores it.
        this.showAuto = autoShow;
    }

    @Override
    public void setOnAdsPlugListener(AdsPlugListener listen) {
        this.listener = listen;
    }

    /**
     * Reverses the constructor: the receiver is unregistered under the same permission check, then
     * the lifecycle callbacks are removed, then all nine registrations are unregistered. Call it
     * once, because OSGi throws IllegalStateException when unregistering a registration twice.
     */
    public void stop(BundleContext context) {
        if (PermissionUtils.checkPermissions(context.getAndroidContext(),
                "android.permission.ACCESS_NETWORK_STATE")) {
            context.getAndroidContext().unregisterReceiver(installQueue);
        } else {
            Log.e("AdsCloud", "没有android.permission.ACCESS_NETWORK_STATE 权限无法监听WIFI状态");
        }
        try {
            lifecycleAgent.getService()
                    .unregisterActivityLifecycleCallbacks(lifecycleListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adViewRegistration.unregister();
        bannerRegistration.unregister();
        spotRegistration.unregister();
        offerRegistration.unregister();
        pointRegistration.unregister();
        cloudRegistration.unregister();
        bindVarRegistration.unregister();
        initRegistration.unregister();
        filterRegistration.unregister();
    }
}
