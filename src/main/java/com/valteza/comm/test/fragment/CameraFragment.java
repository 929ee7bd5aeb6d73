/*
 * Builds two buttons in code: one captures a photo from the camera and one picks from the album,
 * and both then crop the image. Each click builds two file paths in a "BaseComm" folder under the
 * public Pictures directory, stamped to the second. The image is placed at the first path, and the
 * first callback crops it into the second path. The second callback is empty.
 */
package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valteza.comm.test.activity.i.Camera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相机
 */
public class CameraFragment extends Fragment implements View.OnClickListener {
    Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camera = (Camera) getActivity().getSystemService("camera_service"); // 相机
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        Button btn = new Button(getActivity());
        btn.setText("拍照");
        // Ids 1 and 2 are set by hand so onClick can tell the two buttons apart in its switch.
        btn.setId(1);
        btn.setOnClickListener(this);
        linearLayout.addView(btn);

        btn = new Button(getActivity());
        btn.setText("相册");
        btn.setId(2);
        btn.setOnClickListener(this);
        linearLayout.addView(btn);

        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "BaseComm");

        // The stamp has second resolution, e.g. 20140915_103000 gives IMG_20140915_103000.jpg and
        // IMG_WS_20140915_103000.jpg; two clicks within the same second reuse the same names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Final because the anonymous runnables below read both paths.
        final File mediaFile;
        final File mediaFile2;
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            mediaFile2 = new File(mediaStorageDir.getPath() + File.separator + "IMG_WS_" + timeStamp + ".jpg");

        switch (v.getId()) {
            case 1:
                // The first runnable crops the image at mediaFile into mediaFile2, passing zeros
                // and nulls for the remaining crop arguments.
                camera.getPhotoFromCamera(mediaFile.getPath(), new Runnable() {
                    @Override
                    public void run() {
                        camera.crop(mediaFile.getPath(), mediaFile2.getPath(), 0, 0, 0, 0, null, null);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;

            case 2:
                // Same flow as the camera case, with the picked image at mediaFile as the crop
                // source.
                camera.choosePhotoFromAlbum(mediaFile.getPath(), new Runnable() {
                    @Override
                    public void run() {
                        camera.crop(mediaFile.getPath(), mediaFile2.getPath(), 0, 0, 0, 0, null, null);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                break;
        }
    }

}
