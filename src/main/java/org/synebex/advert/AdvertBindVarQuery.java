/*
 * Answers a plugin bundle's request for its bound variables. It finds the advert model whose
 * symbolic name matches the calling bundle and sends a GET to the bind-var endpoint with that
 * model's bind id. BindVarCallback then parses the reply and passes it to the caller's callback.
 */
package org.synebex.advert;

import com.zenlavia.AdsPlug.RegisterService.QueryAdvertBindVar;
import com.zenlavia.AdsPlug.RegisterService.VarCallBack;
import com.zenlavia.AdsPlug.model.AdvertModel;
import com.zenlavia.base.HttpHandle;

import org.osgi.framework.BundleContext;

public class AdvertBindVarQuery implements QueryAdvertBindVar {
    private AdsPluginManager manager = null;
    /**
     * Package-visible so BindVarCallback can reuse this parser through query.gson.
     */
    JsonParser gson = new JsonParser();
    private String url = null;
    private BundleContext mcontext = null;

    public AdvertBindVarQuery(final AdsPluginManager manager,
            final BundleContext mcontext) {
        this.manager = manager;
        this.mcontext = mcontext;
        // The endpoint URL is built once, from the server address known at construction time.
        this.url = AppInfoUtils.getServerUrl(mcontext.getAndroidContext())
                + "/advert/android/v1.4/queryAndroidAdvertBindVar";
    }

    @Override
    public void queryAdvertBindVar(final BundleContext context,
            VarCallBack callback) {

        AdvertModel model = manager.findAdvertModel(context.getBundle()
                .getSymbolicName());
        // A bundle with no matching advert model gets no callback at all, neither success nor
        // failure.
        if (model == null) {
            return;
        }

        HttpHandle.RequestGET(context.getAndroidContext(), url,
                model.getBindid(), new BindVarCallback(this, callback, context));
    }

}
