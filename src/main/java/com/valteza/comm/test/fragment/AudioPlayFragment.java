/*
 * Plays one fixed audio path from a single button, preparing it first when needed. A worker thread
 * asks the player for the duration and shows it on the button through the UI thread. A click plays
 * at once if the path is already prepared. Otherwise it starts preparation, whose progress
 * callbacks reach the Handler as percent messages, and the message carrying 100 starts playback.
 * The button text follows each stage.
 */
package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valteza.comm.R;
import com.valteza.comm.test.activity.i.AudioPlay;

/**
 * 音频播放
 */
public class AudioPlayFragment extends Fragment implements View.OnClickListener {
    AudioPlay audioPlay;
    String path = "http://zjdx2.sc.chinaz.com/Files/DownLoad/sound1/201409/4873.wav";
    long duration = -1;

    /**
     * 准备完成后才能播放示例
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioPlay = (AudioPlay) getActivity().getSystemService("audioplay_service"); // 播放组件
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audioplay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        btn_play = (Button) view.findViewById(R.id.btn_play);
        btn_play.setOnClickListener(this);

        /**
         * 获取播放时间(可选)
         */
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 请求播放时长
                final long tempDuration = audioPlay.getDuration(path);
                // 回到UI线程更新按钮文字
                android.app.Activity activity = getActivity();
                // The fragment may have been detached while the query ran, and getActivity() then
                // returns null, so there is no button to update.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 12 is shown as 12″ and -1 as the unknown text.
                        btn_play.setText(tempDuration != -1 ? tempDuration + "″" : "未知");
                    }
                });
            }
        }).start();
    }

    Button btn_play;
    @Override
    public void onClick(View v) {
        // An already prepared path plays directly; otherwise preparation starts here, and playback
        // begins from the Handler once progress reaches 100.
        if (audioPlay.isPrepare(path)) {
            btn_play.setText("播放中...");
            audioPlay.play(path, new AudioPlay.StopListener() {
                @Override
                public void stop() {
                    btn_play.setText("播放完成");
                }
            });
        } else {
            btn_play.setText("准备中...");
            audioPlay.prepare(path, new AudioPlay.PrepareListener() {
                @Override
                public void progress(String path, int progress) {
                    // The percent travels as the message's what field, so the button is updated on
                    // the thread that created the Handler.
                    handler.sendEmptyMessage(progress);
                }
            });
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            btn_play.setText(msg.what + "%");
            // Each progress message first shows its percent, e.g. 42 becomes "42%". At 100 the
            // text is replaced and playback starts; the null check skips this once onDestroy has
            // cleared the player.
            if (msg.what == 100 && audioPlay != null) { // 准备好了来改变按钮文字
                btn_play.setText("播放中...");
                audioPlay.play(path, new AudioPlay.StopListener() {
                    @Override
                    public void stop() {
                        btn_play.setText("播放完成");
                    }
                });
            }
        }
    };

    /**
     * 记得释放资源
     */
    @Override
    public void onDestroy() {
        // Cleared so that a late progress message of 100 no longer starts playback after the
        // fragment is destroyed.
        audioPlay = null;
        super.onDestroy();
    }
}
