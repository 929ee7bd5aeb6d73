/*
 * Decrypts the file named by the "path" extra into a temporary file in the cache directory,
 * showing a percentage in a cancelable dialog. When done, it moves the output to the "destPath"
 * extra and opens it in the activity named by "className". onCreate checks the path and free
 * external storage, then starts this object as a Runnable on a new thread. run uses
 * EncryptionTool2 for names ending in ".valteza2" and EncryptionTool for all others. Progress
 * reaches the dialog through mHandler on the main thread. The stop flag, set when the dialog is
 * cancelled, mutes progress and result handling, and after decrypt returns the worker deletes the
 * output.
 */
package com.valteza.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import com.valteza.ValtezaConfig;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.util.EncryptionTool;
import com.valteza.comm.util.EncryptionTool2;

import java.io.File;
import java.io.FileInputStream;

/**
 * 打开加密文件的入口，只是为了显示解密进度而已。
 */
public class DecryptActivity extends BaseFragmentActivity implements DialogInterface.OnCancelListener,Runnable{

	public static final String CLASSNAME = "className";
	public static final String BUNDLE = "Bundle";
	public static final String DESTPATH = "destPath";
	public static final String PATH = "path";
	int courseId;
	/**
	 * The temporary name is "temp" followed by the current milliseconds, placed under the cache
	 * path, so separate launches get distinct files.
	 */
	String destPath = new StringBuilder(String.valueOf(ValtezaConfig.getInstance_2().getCachePath())).append(File.separator).append("temp").append(System.currentTimeMillis()).toString();
	String path;
	ProgressDialog dialog;
	boolean stop=false;
	boolean finsh = false;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * msg.what carries the percentage from 0 to 100.
	 */
	Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				
				dialog.setMessage("解密中"+msg.what+"%");
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		view.setBackgroundResource(android.R.color.black);
		setContentView(view);
		path = getIntent().getStringExtra(PATH);
		
		boolean isSpaceNOEnough = false;
		try {
			// If either size lookup throws, for example new File(null) when the extra is missing,
			// the exception is only logged. isSpaceNOEnough then stays false and the path check
			// below decides.
			if(getSDAvaiableSpace() < getFileSize(new File(path))){//空间不足的情况
				isSpaceNOEnough = true;
             }else {
				isSpaceNOEnough = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Runs after the space check, so a missing path that made that check throw still ends up
		// here and closes the screen.
		if(path == null || "".equals(path)){//路径错误
			Toast.makeText(this, "路径错误", Toast.LENGTH_LONG).show();
			finish();
		}else if (isSpaceNOEnough) {//判断SD卡空间是否足够
			 Toast.makeText(this, "SD卡空间不足，请删除不需要的文件！",
					 Toast.LENGTH_LONG).show();
			 finish();
		}else{
			showProgressDialog();
			new Thread(this).start();
		}
	}
	private long getFileSize(File file) throws Exception{
		long size = 0;
		// A missing file counts as 0 bytes, so it always passes the space check and fails later in
		// decryption.
		if(file.exists()){
			  FileInputStream fis = null;
              fis = new FileInputStream(file);
              size = fis.available();
		}else{
			size = 0;
		}
		return size;
	}
	
	/**
	 * 获取手机SD卡的剩余空间大小
	 */
	private long getSDAvaiableSpace(){
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());  
        long blockSize = stat.getBlockSize();  
        long availableBlocks = stat.getAvailableBlocks();  
        // Free bytes equal available blocks times block size; for example, 1000 blocks of 4096
        // bytes give 4,096,000 bytes.
        long availSize = availableBlocks * blockSize;
		return availSize;
	}
	
	void showProgressDialog(){
		dialog =new ProgressDialog(this);
		 dialog.setTitle("提示");  
		 dialog.setMessage("解密中...");  
		 dialog.setIndeterminate(false);
		 // Back cancels the dialog but an outside touch does not. Cancelling calls onCancel.
		 dialog.setCancelable(true);
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.setOnCancelListener(this);
		 dialog.show();
	}
	
	void dismissProgressDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// The worker thread is not interrupted. stop only makes it skip the result UI and delete
		// the output once decrypt returns.
		stop = true;
		finish();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever result comes back, the decrypted copy is removed. destPath points at the
		// renamed file by then, because jump updates it.
		new File(destPath).delete();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}
	
	
	private void jump(){
		File renameFile = new File(getIntent().getStringExtra(DESTPATH));
		// Any existing file at the target is deleted first so the rename can take its place.
		// destPath is then updated so later cleanup finds the moved file.
		renameFile.delete();
		new File(destPath).renameTo(renameFile);
		destPath = renameFile.getPath();
		
		Intent intent = new Intent();
		intent.setClassName(this, getIntent().getStringExtra(CLASSNAME));
		Bundle bundle = getIntent().getBundleExtra(BUNDLE);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		// The data Uri is parsed from a bare file path with no scheme.
		intent.setData(Uri.parse(destPath));
		startActivityForResult(intent, 1001);
	}

	@Override
	public void run() {
		
		
		String path1=path;
		//新加密方式 "valteza2"
		if(path1.endsWith(".valteza2")){
			EncryptionTool2 tool = new EncryptionTool2(){
				public void progress(long total, long complete) {
					if(!stop){
						if(complete == 0){
							mHandler.sendEmptyMessage(0);
						}else{
							// The percentage uses long arithmetic, e.g. 512 of 2048 bytes gives
							// 25. A complete of 0 sends 0 directly without dividing by total.
							mHandler.sendEmptyMessage((int) (complete * 100 / total));
						}
					}
				};
			};
			// An 11-slot array with slots 0, 5 and 10 set to 1, passed unchanged to the .valteza2
			// decryptor.
			int[] missInfo = new int[11];
			missInfo[0] = 1;
			missInfo[5] = 1;
			missInfo[10] = 1;
			// Success requires both a true result and no cancellation. The UI steps are posted
			// with runOnUiThread because run executes on the worker thread.
			if(tool.decrypt(new File(path1), new File(destPath), "valteza", missInfo)  && !stop){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						jump();
					}
				});
			}else if(!stop){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast toast = Toast.makeText(DecryptActivity.this, "解密失败，建议重新加载", Toast.LENGTH_LONG);
						toast.show();
						finish();
					}
				});
				
			}else{
				// When cancelled, only the output file is removed, since onCancel has already
				// finished the activity.
				new File(destPath).delete();
			}
			
		}else{
			// The older format follows the same flow, but this tool takes string paths and no
			// extra array.
			EncryptionTool tool = new EncryptionTool(){
				public void progress(long total, long complete) {
					if(!stop){
						if(complete == 0){
							mHandler.sendEmptyMessage(0);
						}else{
							mHandler.sendEmptyMessage((int) (complete * 100 / total));
						}
					}
				};
			};
			
			//解密
			if(tool.decrypt(path1, destPath, "valteza")  && !stop){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						jump();
					}
				});
			}else if(!stop){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast toast = Toast.makeText(DecryptActivity.this, "解密失败，建议重新加载", Toast.LENGTH_LONG);
						toast.show();
						finish();
					}
				});
				
			}else{
				new File(destPath).delete();
			}
		}

	}
}
