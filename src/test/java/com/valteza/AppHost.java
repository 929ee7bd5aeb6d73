package com.valteza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.service.SyncTaskService;
import com.valteza.worklearn.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * The host's part of running the app under Robolectric: the stand-in server where the host setting (and the version file
 * URL) points, the bound sync-task service, and running the main looper while background work replies through it.
 */
public class AppHost {
	private static ApiServer server;

	/** Starts the stand-in unless one already serves the host setting's port, mounts external storage and binds SyncTaskService the way the system would. */
	public static ApiServer start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			try {
				server = ApiServer.start(URI.create(app.getString(R.string.host)).getPort());
			} catch (BindException e) {
				// a stand-in already serves that port (the README's, or one started in another sandbox of this JVM)
			}
		}
		Intent intent = new Intent(app, SyncTaskService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncTaskService.class),
				Robolectric.buildService(SyncTaskService.class, intent).create().get().onBind(intent));
		return server;
	}

	/** Opens the fragment in ContainerActivity with its arguments, as the app's callers do. */
	public static ContainerActivity open(Class<?> fragment, Bundle args) {
		return Robolectric.buildActivity(ContainerActivity.class, intent(fragment, args)).setup().get();
	}

	/** The intent the app's callers start ContainerActivity with to show the fragment. */
	public static Intent intent(Class<?> fragment, Bundle args) {
		return new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
				.putExtra("className", fragment.getName()).putExtra("bundleExtra1", args);
	}

	/** Runs the main looper in 50 ms steps until the condition holds, for at most 15 s. */
	public static void waitFor(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertFalse("timed out", true);
	}

	/** Runs the main looper until the condition holds. */
	public static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.call());
	}

	/** Waits until the background work queued so far has replied (the app's AsyncTasks run one after another). */
	public static void drain() throws Exception {
		final boolean[] done = {false};
		AsyncHelper.getInstance().async(() -> null, new AsyncHelper.UIRunnable<Object>() {
			public void onPreExecute() {
			}

			public void run(Object o) {
				done[0] = true;
			}
		});
		await(() -> done[0]);
	}

	/** The texts the user sees, in screen order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
	}

	private static List<String> texts(View v, List<String> out) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
