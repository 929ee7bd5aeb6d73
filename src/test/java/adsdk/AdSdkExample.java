package adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.zenlavia.AdsPlug.ZenlaviaAdsPlugAgent;
import com.zenlavia.CloudService.AppPlugVar.AppPlugVarCallBack;
import com.zenlavia.CloudService.Bean.AppSearchBean;
import com.zenlavia.CloudService.Bean.UpdateAppBean;
import com.zenlavia.CloudService.Download.AppDownloadCallBack;
import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.Model.AppQueryModel;
import com.zenlavia.CloudService.SearchApp.AppSearchCallBack;
import com.zenlavia.CloudService.Update.VersionCallBack;
import com.zenlavia.CloudService.ZenlaviaCloudAgent;

import adserver.AdServer;
import streamip.StreamIPService;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.synebex.advert.AppInfoUtils;
import org.synebex.advert.PrefsUtils;
import org.zenlavia.Bundle.BundleControl;
import org.zenlavia.Bundle.HostFramework;
import org.zenlavia.mxdstream.streamip.RegStreamIP;
import org.zenlavia.mxdstream.streamip.RegStreamIPAgent;
import org.zenlavia.mxdstream.streamip.rever.StreamIPReverTest;

/**
 * The ad SDK used by a host app (run: mvn -B -o test -Dtest=AdSdkExample). It does the host's part: the ad server and
 * host framework stand-ins, cloud init, ad init on an activity; the ad plugins come from the server as plugin files.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    static AdServer server;
    static BundleContext ctx;

    /** Starts the ad server and the host framework, points the SDK at the server and runs the cloud init. */
    static void startCloud() throws Exception {
        // the SDK's singletons keep the first context, and each Robolectric test has a new application
        for (Class<?> c : new Class<?>[] {ZenlaviaCloudAgent.class, ZenlaviaAdsPlugAgent.class, RegStreamIPAgent.class, PrefsUtils.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        DemoAdPlugin.started.clear();
        server = new AdServer(new InputStreamReader(AdSdkExample.class.getResourceAsStream("/adsdk/adserver.json"), StandardCharsets.UTF_8), 0);
        AppInfoUtils.baseUrl = AppInfoUtils.debugBaseUrl = server.url();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = new HostFramework(RuntimeEnvironment.getApplication()).getBundleContext();
        ZenlaviaCloudAgent.getInstance(ctx).init();
    }

    /** startCloud, then the ad init on an activity; waits until the server's two ad plugins are installed and started. */
    static Activity startAds() throws Exception {
        startCloud();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZenlaviaAdsPlugAgent.getInstance(ctx).InitAdsPlug(activity);
        await(() -> DemoAdPlugin.started.size() == 2 && DemoAdPlugin.started.values().stream().allMatch(p -> !p.vars.isEmpty()));
        return activity;
    }

    @After
    public void stop() {
        server.stop();
    }

    static <T> T service(BundleContext ctx, Class<T> type) {
        return type.cast(ctx.getService(ctx.getServiceReference(type.getName())));
    }

    /** Runs the main looper (and its clock) until done, at most 20 s. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** What a cloud call answers; a downloaded plugin file is installed as a bundle in the callback, as the SDK does. */
    static class Reply implements AppSearchCallBack, VersionCallBack, AppPlugVarCallBack, AppDownloadCallBack {
        volatile Object value;
        volatile String error;

        @Override
        public void onSuccess(int status, AppQueryModel<AppModel> model) {
            value = model.getData();
        }

        @Override
        public void onSuccess(Map<String, String> vars) {
            value = vars;
        }

        @Override
        public boolean onDownLoadSuccess(int status, String path) {
            try {
                service(ctx, BundleControl.class).install(ctx, path, (s, bundle) -> value = bundle, 2, true);
            } catch (Exception e) {
                error = e.toString();
            }
            return true;
        }

        @Override
        public void onProgress(int written, int total, String speed) {
        }

        @Override
        public void onFailure(int status, String msg) {
            error = msg;
        }

        Object get() {
            await(() -> value != null || error != null);
            return value;
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = startAds();
        ZenlaviaAdsPlugAgent ads = ZenlaviaAdsPlugAgent.getInstance(ctx);
        ads.getBannerService(s -> System.out.println("横幅: " + ((TextView) s.getBanner(activity, 0)).getText()));
        ads.getAdViewService(s -> System.out.println("图标广告: " + ((TextView) s.getAdsView(activity, 0)).getText()));
        ads.getSpotService(s -> s.showSpotAds(activity, null));
        System.out.println("插屏: " + ShadowToast.getTextOfLatestToast());
        ads.getOfferService(s -> s.showOffersWall(activity));
        System.out.println("积分墙: " + ShadowToast.getTextOfLatestToast());
        ads.getPointService(p -> System.out.println("积分: 奖励20 -> " + p.awardPoints(20) + "，余额 " + p.queryPoints()));

        ZenlaviaCloudAgent cloud = ZenlaviaCloudAgent.getInstance(ctx);
        AppSearchBean query = new AppSearchBean();
        query.setAppid("adplugB");
        Reply found = new Reply();
        cloud.getAppSearch().search(query, found);
        AppModel app = ((List<AppModel>) found.get()).get(0);
        System.out.println("搜索: " + app.getAppid() + " v" + app.getVersionCode() + " md5 " + app.getMd5());
        Reply installed = new Reply();
        cloud.getAppDownload().download(app, activity, installed);
        System.out.println("下载并安装: " + ((org.osgi.framework.Bundle) installed.get()).getSymbolicName());
        UpdateAppBean update = new UpdateAppBean();
        update.setApps(Collections.singletonList(new AppModel("adplugA", 0)));
        Reply newer = new Reply();
        cloud.getcheckupdate().checkupdate(update, newer);
        System.out.println("可更新: " + ((List<AppModel>) newer.get()).get(0).getAppid());
        Reply params = new Reply();
        for (org.osgi.framework.Bundle b : ctx.getBundles())
            if (b.getSymbolicName().equals("com.demo.adplug.a"))
                cloud.getAppPlugVar().queryGroupVar(b, params);
        System.out.println("插件A的在线参数: " + params.get());

        StreamIPService stream = new StreamIPService();
        ctx.registerService(RegStreamIP.class.getName(), stream, null);
        RegStreamIPAgent.getInstance(ctx).registerMXDStreamCallbacks(ctx, "demo", new StreamIPReverTest("dev-1"));
        stream.deliver("chan-2", "dev-2", "ping".getBytes());
        System.out.println("流通道发出: " + stream.sent());
        ads.stopAdsPlug();
        cloud.stop(ctx);
    }
}
