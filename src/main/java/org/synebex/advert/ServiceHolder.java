/*
 * Looks up an OSGi service by name. In cache mode it looks up once and keeps the result; in
 * real_time mode it looks up afresh on every call.
 */
package org.synebex.advert;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ServiceHolder<T>
{
    /**
     * Mode values for the three-argument constructor; the two-argument constructor picks cache.
     */
    public static int cache = 0;
    public static int real_time = 1;
    private T service;
    private String servicename;
    private int type;
    private BundleContext context;

    public ServiceHolder(BundleContext bundleCtx, String serviceName)
    {
        this(bundleCtx, serviceName, cache);
    }

    public ServiceHolder(BundleContext bundleCtx, String serviceName, int type)
    {
        this.service = null;
        servicename = serviceName;
        this.type = type;
        context = bundleCtx;
    }

    private T search()
    {
        Object result = null;
        ServiceReference serviceRf = context.getServiceReference(servicename);
        // Returns null when no service is registered under the name. ungetService is called right
        // after getService.
        if (serviceRf != null)
        {
            result = context.getService(serviceRf);
            context.ungetService(serviceRf);
        }
        return (T)result;
    }

    public T getService() throws Exception
    {
        T result = null;
        if (type == cache)
        {
            // In cache mode a null result is not kept, so the next call searches again.
            if (service == null)
                service = search();
            result = service;
        } else
        if (type == real_time)
            result = search();
        else
            result = search();
        return result;
    }

}
