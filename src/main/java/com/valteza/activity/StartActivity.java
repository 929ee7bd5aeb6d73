/*
 * Splash screen: it runs full-screen and shows one of six start images at random. It records
 * whether the app was just installed or updated, then waits two seconds. The wait is a sleeping
 * Callable run through AsyncHelper, and its UIRunnable opens MainActivity and finishes the splash.
 */
package com.valteza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.Random;
import java.util.concurrent.Callable;

public class StartActivity extends BaseFragmentActivity {

    /**
     * nextInt(resIds.length) yields an index from 0 to 5, so entries can be added or removed here
     * without any other change.
     */
    private int[] resIds = { R.drawable.start_img01, R.drawable.start_img02,
            R.drawable.start_img03, R.drawable.start_img04,
            R.drawable.start_img05, R.drawable.start_img06 };
    private ImageView iv_start;
    private AbstractUserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        userService  = AbstractUserService.newInstance(this);

        iv_start = (ImageView) findViewById(R.id.start_img);
        Random random = new Random();
        int index = random.nextInt(resIds.length);
        iv_start.setImageResource(resIds[index]);
        // The install or update record is written before the two-second wait starts.
        isUpdatedAndBehaver();
        AsyncHelper.getInstance().async(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    // An interruption is only printed. The call still returns null, so
                    // MainActivity opens regardless.
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new AsyncHelper.UIRunnable<Void>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(Void t) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                // Finishing removes the splash, so back from MainActivity does not return to it.
                finish();
            }
        });
    }


    /**
     * 是否刚刚更新或是否是第一次安装
     */
    private void isUpdatedAndBehaver(){
        // Compares the stored version with the current one. A stored value above 0 but lower (for
        // example 3 against 5) records operation "0" with the update text and saves 5. A stored
        // value at or above the current one records "1". A stored value of 0 or less is treated as
        // a first run: the current version is saved and "0" is recorded with the same text.
        int appVersion = OpenActivityHelper.getAppVersion(this);
        int currentVersion = OpenActivityHelper.getCurrentVersion(this);
        if(appVersion > 0){
            if(appVersion < currentVersion){
                userService.saveUserOperate(String.valueOf(0),
                        getString(R.string.appUpdate));
                OpenActivityHelper.saveAppVersion(this, currentVersion);
            }else{
                userService.saveUserOperate(String.valueOf(1));
            }
        }else{
            OpenActivityHelper.saveAppVersion(this, currentVersion);
            userService.saveUserOperate(String.valueOf(0),
                            getString(R.string.appUpdate));
        }
    }

}
