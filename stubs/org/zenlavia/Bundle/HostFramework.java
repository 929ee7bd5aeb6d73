// Stand-in for the host plugin framework (OSGi on Android) that hosts the ad SDK: an in-memory service registry and bundle
// list. Each bundle is its own BundleContext; the system bundle provides BundleControl and RegActivityLifecycleCallbacks.
// A plugin file is a properties file: Bundle-SymbolicName, Bundle-VersionCode, Bundle-Activator (a class on the class
// path); all its keys also become the bundle's meta-data.
package org.zenlavia.Bundle;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Properties;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.zenlavia.Bundle.Activity.BundleActivityLifecycleCallbacks;
import org.zenlavia.Bundle.Activity.RegActivityLifecycleCallbacks;

public class HostFramework implements BundleControl, RegActivityLifecycleCallbacks {
	private final Application app;
	private final List<Registration> registry = new ArrayList<>();
	private final List<Plugin> bundles = new ArrayList<>();
	private final Plugin system;

	public HostFramework(Application app) {
		this.app = app;
		Properties p = new Properties();
		p.setProperty("Bundle-SymbolicName", "system.bundle");
		system = new Plugin(p);
		system.state = Bundle.ACTIVE;
		bundles.add(system);
		system.registerService(BundleControl.class.getName(), this, null);
		system.registerService(RegActivityLifecycleCallbacks.class.getName(), this, null);
	}

	public BundleContext getBundleContext() {
		return system;
	}

	@Override
	public void install(BundleContext context, String path, installCallback callback, int startLevel, boolean replace) throws Exception {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
			p.load(in);
		}
		Plugin old = null;
		synchronized (bundles) {
			for (Plugin b : bundles)
				if (b.getSymbolicName().equals(p.getProperty("Bundle-SymbolicName")))
					old = b;
		}
		if (old != null && !replace) {
			callback.callback(-1, old);
			return;
		}
		Plugin bundle = new Plugin(p);
		synchronized (bundles) {
			bundles.remove(old);
			bundles.add(bundle);
		}
		synchronized (registry) {
			for (int i = registry.size() - 1; i >= 0; i--)
				if (registry.get(i).owner == old)
					registry.remove(i);
		}
		callback.callback(old == null ? 5 : 7, bundle);
	}

	@Override
	public void registerActivityLifecycleCallbacks(BundleActivityLifecycleCallbacks callbacks) {
		app.registerActivityLifecycleCallbacks(callbacks);
	}

	@Override
	public void unregisterActivityLifecycleCallbacks(BundleActivityLifecycleCallbacks callbacks) {
		app.unregisterActivityLifecycleCallbacks(callbacks);
	}

	private class Registration implements ServiceReference, ServiceRegistration {
		final String name;
		final Object service;
		final Plugin owner;

		Registration(String name, Object service, Plugin owner) {
			this.name = name;
			this.service = service;
			this.owner = owner;
		}

		@Override
		public void unregister() {
			synchronized (registry) {
				if (!registry.remove(this))
					throw new IllegalStateException("service already unregistered: " + name);
			}
		}
	}

	private class Plugin implements Bundle, BundleContext {
		private final Properties headers;
		private final PackageInfo info = new PackageInfo();
		int state = Bundle.INSTALLED;

		Plugin(Properties headers) {
			this.headers = headers;
			info.packageName = getSymbolicName();
			info.versionCode = Integer.parseInt(headers.getProperty("Bundle-VersionCode", "0"));
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.metaData = new android.os.Bundle();
			for (String key : headers.stringPropertyNames())
				info.applicationInfo.metaData.putString(key, headers.getProperty(key));
		}

		@Override
		public String getSymbolicName() {
			return headers.getProperty("Bundle-SymbolicName");
		}

		@Override
		public int getState() {
			return state;
		}

		@Override
		public synchronized void start() throws BundleException {
			if (state == Bundle.ACTIVE)
				return;
			try {
				String activator = headers.getProperty("Bundle-Activator");
				if (activator != null)
					((BundleActivator) Class.forName(activator).getDeclaredConstructor().newInstance()).start(this);
			} catch (Exception e) {
				throw new BundleException("cannot start " + getSymbolicName(), e);
			}
			state = Bundle.ACTIVE;
		}

		@Override
		public PackageInfo getPackageInfo() {
			return info;
		}

		@Override
		public Context getAndroidContext() {
			return app;
		}

		@Override
		public ServiceRegistration registerService(String clazz, Object service, Dictionary properties) {
			Registration r = new Registration(clazz, service, this);
			synchronized (registry) {
				registry.add(r);
			}
			return r;
		}

		@Override
		public ServiceReference getServiceReference(String clazz) {
			synchronized (registry) {
				for (Registration r : registry)
					if (r.name.equals(clazz))
						return r;
			}
			return null;
		}

		@Override
		public Object getService(ServiceReference reference) {
			return ((Registration) reference).service;
		}

		@Override
		public boolean ungetService(ServiceReference reference) {
			return true;
		}

		@Override
		public Bundle getBundle() {
			return this;
		}

		@Override
		public Bundle[] getBundles() {
			synchronized (bundles) {
				return bundles.toArray(new Bundle[0]);
			}
		}
	}
}
