package adsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavia.AdsPlug.AdView.AdsPlugAdViewService;
import com.zenlavia.AdsPlug.AdView.AdsPlugBannerService;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugAdViewRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugBannerRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugOfferRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugPointRegister;
import com.zenlavia.AdsPlug.RegisterService.AdsPlugSpotRegister;
import com.zenlavia.AdsPlug.RegisterService.QueryAdvertBindVar;
import com.zenlavia.AdsPlug.RegisterService.VarCallBack;
import com.zenlavia.AdsPlug.Spot.AdsPlugSpotListener;
import com.zenlavia.AdsPlug.Spot.AdsPlugSpotService;
import com.zenlavia.AdsPlug.offers.AdsPlugOffersService;
import com.zenlavia.AdsPlug.offers.AdsPlugPointsChangeNotify;
import com.zenlavia.AdsPlug.offers.AdsPlugPointsService;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * A plain ad plugin, as an ad-provider bundle is: the plugin files of the ad server name it as their activator. It
 * registers one service of each kind through the SDK's AdsPlug*Register services and reads its bound variables.
 */
public class DemoAdPlugin implements BundleActivator, AdsPlugAdViewService, AdsPlugBannerService, AdsPlugSpotService,
        AdsPlugOffersService, AdsPlugPointsService, VarCallBack {
    /** started plugins by symbolic name */
    static final Map<String, DemoAdPlugin> started = new ConcurrentHashMap<>();
    String name;
    volatile Map<?, ?> vars = Collections.emptyMap();
    private int points;

    @Override
    public void start(BundleContext ctx) {
        name = ctx.getBundle().getSymbolicName();
        AdSdkExample.service(ctx, AdsPlugAdViewRegister.class).registerAdView(ctx, this);
        AdSdkExample.service(ctx, AdsPlugBannerRegister.class).registerBanner(ctx, this);
        AdSdkExample.service(ctx, AdsPlugSpotRegister.class).registerSpot(ctx, this);
        AdSdkExample.service(ctx, AdsPlugOfferRegister.class).registerOffer(ctx, this);
        AdSdkExample.service(ctx, AdsPlugPointRegister.class).registerPoint(ctx, this);
        AdSdkExample.service(ctx, QueryAdvertBindVar.class).queryAdvertBindVar(ctx, this);
        started.put(name, this);
    }

    private String title() {
        Object title = vars.get("title");
        return title != null ? title.toString() : name;
    }

    private View text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    @Override
    public View getAdsView(Context context, int type) {
        return text(context, "图标广告 " + title());
    }

    @Override
    public View getBanner(Context context, int type) {
        return text(context, "横幅 " + title());
    }

    @Override
    public boolean containDefaultSpot() {
        return true;
    }

    @Override
    public boolean SpotCancel(boolean isSwitch) {
        return true;
    }

    @Override
    public void showSpotAds(Context context) {
        showSpotAds(context, null);
    }

    @Override
    public void loadSpotAds(Context context) {
    }

    @Override
    public void unregisterSceenReceiver() {
    }

    @Override
    public void showSpotAds(Context context, AdsPlugSpotListener listener) {
        Toast.makeText(context, "插屏 " + title(), Toast.LENGTH_SHORT).show();
        if (listener != null)
            listener.onShowSuccess();
    }

    @Override
    public void showOffersWall(Context context) {
        Toast.makeText(context, "积分墙 " + title(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearOfferWall() {
    }

    @Override
    public synchronized boolean awardPoints(int n) {
        points += n;
        return true;
    }

    /** @return the points spent */
    @Override
    public synchronized int spendPoints(int n) {
        int spent = Math.min(n, points);
        points -= spent;
        return spent;
    }

    @Override
    public synchronized int queryPoints() {
        return points;
    }

    @Override
    public void registerNotify(AdsPlugPointsChangeNotify notify) {
    }

    @Override
    public void onSuccess(Map map) {
        vars = map;
    }

    @Override
    public void onFailure(int status, Header[] headers, Throwable throwable, String body) {
    }

    @Override
    public void onFailure(int status, String message) {
    }
}
