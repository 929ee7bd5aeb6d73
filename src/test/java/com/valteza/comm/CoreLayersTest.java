package com.valteza.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.valteza.comm.config.Config;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.sync.imp.SimpleSyncManager;
import com.valteza.comm.sync.imp.SimpleSyncTaskFactory;
import com.valteza.comm.sync.imp.SimpleSyncTaskInfoRecord;
import com.valteza.comm.sync.imp.synctask.paramBean.DownloadParamBean;
import com.valteza.comm.util.EncryptionTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class CoreLayersTest {

	@Test
	public void syncTaskSavedByOneManagerIsReadBackByANewOne() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		new Config() {
			public String getDatabaseDir() { return null; }
			public String getString(int id) { return context.getString(id); }
		};
		File dest = new File(context.getCacheDir(), "a.bin");
		SyncTaskInfo info = new SyncTaskInfo();
		info.id = "task1";
		info.name = "download";
		info.setParamBean(new DownloadParamBean("http://127.0.0.1:9/none", dest.getPath()));
		SimpleSyncManager first = new SimpleSyncManager(context, 1);
		first.startTask(info);
		SimpleSyncTaskInfoRecord record = new SimpleSyncTaskInfoRecord(context);
		for (int i = 0; i < 100 && record.getAll().get(0).state == SyncTask.State.START.getValue(); i++) {
			Thread.sleep(100);
		}
		assertEquals(SyncTask.State.ERROR.getValue(), record.getAll().get(0).state);

		new SimpleSyncManager(context, 1);
		List<SyncTaskInfo> stored = record.getAll();
		assertEquals(1, stored.size());
		SyncTaskInfo back = stored.get(0);
		assertEquals("task1", back.id);
		assertEquals(SyncTask.State.STOP.getValue(), back.state);
		assertEquals(DownloadParamBean.class.getName(), back.className);
		assertEquals(dest.getPath(), ((DownloadParamBean) new DownloadParamBean().parse(back.param)).getDestPath());
		assertNotNull(new SimpleSyncTaskFactory(context).getTask(back));

		back.name = "download again";
		record.save(back);
		assertEquals("download again", record.getAll().get(0).name);
	}

	@Test
	public void encryptionToolRoundTripsWithProgressAndRefusesWrongKey() throws Exception {
		File dir = Files.createTempDirectory("enc").toFile();
		byte[] data = new byte[10000];
		new Random(1).nextBytes(data);
		File plain = new File(dir, "a.mp4");
		Files.write(plain.toPath(), data);
		final List<long[]> seen = new ArrayList<long[]>();
		EncryptionTool tool = new EncryptionTool() {
			public void progress(long total, long complete) { seen.add(new long[]{total, complete}); }
		};
		String enc = new File(dir, "a.mp4.valteza").getPath();
		assertTrue(tool.encrypt(plain.getPath(), enc, "valteza"));
		assertFalse(Files.readAllBytes(new File(enc).toPath()).length == data.length);
		File out = new File(dir, "out.mp4");
		seen.clear();
		assertTrue(tool.decrypt(enc, out.getPath(), "valteza"));
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		long[] last = seen.get(seen.size() - 1);
		assertEquals(last[0], last[1]);
		assertTrue(seen.size() > 2);

		File wrong = new File(dir, "wrong.mp4");
		assertFalse(tool.decrypt(enc, wrong.getPath(), "other"));
		assertFalse(wrong.exists());
	}
}
