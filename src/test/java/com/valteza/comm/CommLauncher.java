package com.valteza.comm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valteza.AppHost;
import com.valteza.comm.service.SyncTaskService;
import com.valteza.comm.test.App;
import com.valteza.comm.test.TestActivity;
import com.valteza.comm.test.service.ValtezaDownloadService;
import com.valteza.comm.test.service.WebServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.ServerSocket;

/** Starts the comm demo app (comm.test.App, TestActivity), prints its visible texts and writes target/comm-screen.png. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommLauncher {

	/** The host's part: creates the demo's services and hands their binders to bindService; returns the web server's port. */
	public static int startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		bind(app, ValtezaDownloadService.class, null);
		bind(app, SyncTaskService.class, null);
		bind(app, WebServerService.class, new Intent().putExtra(WebServerService.PORT, port));
		return port;
	}

	static void bind(Application app, Class<? extends Service> c, Intent start) {
		Intent intent = new Intent(app, c);
		Service s = start == null ? Robolectric.buildService(c).create().get() : Robolectric.buildService(c, start).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), s.onBind(intent));
	}

	@Test
	public void launch() throws Exception {
		startServices();
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("TestActivity: " + AppHost.texts(activity));
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/comm-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
