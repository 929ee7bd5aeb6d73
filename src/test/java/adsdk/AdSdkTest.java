package adsdk;

import static adsdk.AdSdkExample.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlavia.Ads.manager.ApkInstallQueue;
import com.zenlavia.AdsPlug.ZenlaviaAdsPlugAgent;
import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;
import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Bean.AppSearchBean;
import com.zenlavia.CloudService.Bean.UpdateAppBean;
import com.zenlavia.CloudService.Model.AppModel;
import com.zenlavia.CloudService.ZenlaviaCloudAgent;

import streamip.StreamIPService;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.synebex.advert.AppInstallListener;
import org.zenlavia.mxdstream.streamip.RegStreamIP;
import org.zenlavia.mxdstream.streamip.RegStreamIPAgent;
import org.zenlavia.mxdstream.streamip.rever.StreamIPReverTest;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    public static class PlainActivity extends Activity {
    }

    public static class FilteredActivity extends Activity {
    }

    @After
    public void stop() {
        AdSdkExample.server.stop();
    }

    @Test
    public void servicesAreHandedOutByWeightFromTheAdvertList() throws Exception {
        AdSdkExample.startAds();
        Map<String, Integer> count = new HashMap<>();
        for (int i = 0; i < 400; i++)
            ZenlaviaAdsPlugAgent.getInstance(ctx).getBannerService(s -> count.merge(((DemoAdPlugin) s).name, 1, Integer::sum));
        int a = count.get("com.demo.adplug.a");
        assertEquals(400, a + count.get("com.demo.adplug.b"));
        assertTrue("weights 3:1, got " + count, a > 240 && a < 360);
    }

    @Test
    public void autoBannerIsAddedToStartedActivityButNotToFilteredOne() throws Exception {
        AdSdkExample.startAds();
        ZenlaviaAdsPlugAgent ads = ZenlaviaAdsPlugAgent.getInstance(ctx);
        ads.setAdsShowAuto(ZenlaviaAdsPlugAgent.top_activity_auto_show);
        ads.addFilterActivity(FilteredActivity.class.getCanonicalName());
        Activity plain = Robolectric.buildActivity(PlainActivity.class).setup().get();
        AdSdkExample.await(() -> plain.findViewById(40000) != null);
        FrameLayout frame = plain.findViewById(40000);
        assertTrue(((TextView) frame.getChildAt(0)).getText().toString().startsWith("横幅 演示广告"));
        Activity filtered = Robolectric.buildActivity(FilteredActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(filtered.findViewById(40000));
    }

    @Test
    public void pointsGoToThePoorestAreSpentFromTheRichestAndSummed() throws Exception {
        AdSdkExample.startAds();
        AtomicReference<AdsPlugPointsService> points = new AtomicReference<>();
        ZenlaviaAdsPlugAgent.getInstance(ctx).getPointService(points::set);
        AdsPlugPointsService p = points.get();
        p.awardPoints(10);
        p.awardPoints(5);
        p.awardPoints(1);
        assertEquals(Arrays.asList(6, 10), balances());
        assertEquals(16, p.queryPoints());
        assertEquals(12, p.spendPoints(12));
        assertEquals(Arrays.asList(0, 4), balances());
        assertEquals(4, p.queryPoints());
    }

    private static List<Integer> balances() {
        return DemoAdPlugin.started.values().stream().map(DemoAdPlugin::queryPoints).sorted().collect(Collectors.toList());
    }

    @Test
    public void downloadIsCheckedAgainstItsMd5AndInstalledAsBundle() throws Exception {
        AdSdkExample.startCloud();
        ZenlaviaCloudAgent cloud = ZenlaviaCloudAgent.getInstance(ctx);
        AppSearchBean query = new AppSearchBean();
        query.setAppid("adplugA");
        AdSdkExample.Reply found = new AdSdkExample.Reply();
        cloud.getAppSearch().search(query, found);
        AppModel app = ((List<AppModel>) found.get()).get(0);

        AdSdkExample.Reply wrong = new AdSdkExample.Reply();
        cloud.getAppDownload().download(new Gson().fromJson("{\"appid\":\"adplugA\",\"md5\":\"0123456789abcdef0123456789abcdef\"}", AppModel.class), ctx.getAndroidContext(), wrong);
        wrong.get();
        assertEquals("downloadfile md5 mismatch.", wrong.error);

        AdSdkExample.Reply installed = new AdSdkExample.Reply();
        cloud.getAppDownload().download(app, ctx.getAndroidContext(), installed);
        Bundle bundle = (Bundle) installed.get();
        assertEquals("com.demo.adplug.a", bundle.getSymbolicName());
        assertTrue(Arrays.asList(ctx.getBundles()).contains(bundle));
    }

    @Test
    public void installQueueReportsAnAppTheSearchDoesNotFindAndGoesOnToTheNext() throws Exception {
        AdSdkExample.startAds();
        List<String> seen = new CopyOnWriteArrayList<>();
        ApkInstallQueue queue = new ApkInstallQueue(ctx, new AppInstallListener() {
            public void onInstalled(int status, Bundle bundle) { seen.add(bundle.getSymbolicName()); }
            public void onFailure(int status, String msg) { seen.add(msg); }
        });
        for (String appid : new String[] {"noSuchApp", "adplugA"}) {
            AppGroupBean bean = new AppGroupBean();
            bean.setAppid(appid);
            bean.setGroupid("g1");
            queue.enqueue(bean);
        }
        AdSdkExample.await(() -> seen.size() == 2);
        assertEquals(Arrays.asList("IO异常", "com.demo.adplug.a"), seen);
    }

    @Test
    public void updateCheckAndGroupParametersReturnTheServersData() throws Exception {
        AdSdkExample.startCloud();
        ZenlaviaCloudAgent cloud = ZenlaviaCloudAgent.getInstance(ctx);
        UpdateAppBean update = new UpdateAppBean();
        update.setApps(Arrays.asList(new AppModel("adplugA", 1), new AppModel("adplugB", 1)));
        AdSdkExample.Reply newer = new AdSdkExample.Reply();
        cloud.getcheckupdate().checkupdate(update, newer);
        List<AppModel> apps = (List<AppModel>) newer.get();
        assertEquals(1, apps.size());
        assertEquals("adplugB", apps.get(0).getAppid());
        assertEquals(2, apps.get(0).getVersionCode());

        AdSdkExample.Reply params = new AdSdkExample.Reply();
        cloud.getAppPlugVar().queryGroupVar("adplugA", params);
        assertEquals("{interval=30, position=top}", String.valueOf(params.get()));
    }

    @Test
    public void streamIpReverEchoesThroughTheAgent() throws Exception {
        AdSdkExample.startCloud();
        StreamIPService stream = new StreamIPService();
        ctx.registerService(RegStreamIP.class.getName(), stream, null);
        assertEquals(0, RegStreamIPAgent.getInstance(ctx).registerMXDStreamCallbacks(ctx, "demo", new StreamIPReverTest("dev-1")));
        stream.deliver("chan-2", "dev-2", "ping".getBytes());
        assertEquals(Arrays.asList("dev-1:start", "chan-2:hello", "dev-2:hello"), stream.sent());
    }
}
