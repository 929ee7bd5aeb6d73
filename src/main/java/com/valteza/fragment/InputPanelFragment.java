/*
 * Builds the chat-style input bar at the bottom of a screen and forwards whatever the user
 * composes (text, a recorded voice clip, or a cropped photo) to a CallBack found on the parent
 * fragment or the host activity. The smile, image and audio buttons act as mutually exclusive mode
 * toggles: each view's tag records whether it is idle or showing the keyboard icon, and
 * setKeyboard switches modes while resetting the other buttons. Voice recording is driven by two
 * Handlers on the UI thread: one opens and closes the recording popup and starts or stops capture,
 * and the other polls amplitude every 50 ms to animate the popup. Photos pass through the Camera
 * service to be taken or picked, then cropped and, when large, compressed before upload.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.ValtezaConfig;
import com.valteza.comm.test.activity.i.AudioCaptureManager;
import com.valteza.comm.test.activity.i.Camera;
import com.valteza.tools.FaceTools;
import com.valteza.worklearn.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 底部输入框
 */
@SuppressWarnings("deprecation")
public class InputPanelFragment extends Fragment implements View.OnClickListener {
	/**
	 * Each method returns true when the host accepted the content; the panel resets itself only on
	 * true, and the return value of sendAudio is ignored.
	 */
	public interface CallBack {
		/**
		 * 发送文字
		 */
		public boolean sendText(String text);

		/**
		 * 发送音频
		 */
		public boolean sendAudio(String path);

		/**
		 * 发送图片
		 */
		public boolean sendImage(String path);
	}

	private LinearLayout llyt_content;
	private EditText et_content;
	private TextView tv_sendAudio;
	private ImageView iv_smile, iv_audio, iv_image, iv_sendImage,
			iv_sendCarmen;
	private TextView tv_send;
	private FaceTools facetools;

	private CallBack callBack;
	/**
	 * In each toggle pair the first entry means idle and the second means the button currently
	 * shows the keyboard icon, so onClick compares the view's tag with these to decide whether to
	 * open or close a mode; contentTags record which state the content area is in.
	 */
	private String[] smileTags, imageTags, audioTags, contentTags;
	/**
	 * Keys 0, 1 and 2 hold the smile, image and audio buttons; setKeyboard and the reset methods
	 * rely on exactly this mapping.
	 */
	private SparseArray<ImageView> ivArrays;

	/**
	 * Panel holding the camera and album buttons, visible only while image mode is active.
	 */
	private View image_send;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A parent fragment that implements CallBack takes priority; the activity is used only
		// when the parent does not. If neither does, callBack stays null and every send is
		// silently dropped.
		Fragment parent = getParentFragment();
		if (parent != null && (parent instanceof CallBack)) {
			callBack = (CallBack) parent;
		}
		if (callBack == null && activity instanceof CallBack) {
			callBack = (CallBack) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both services are looked up by custom names on the activity and cast to project types;
		// they must exist before any recording or photo action runs.
		audioCaptureManager = (AudioCaptureManager) getActivity()
				.getSystemService("audiocapture_service");
		camera = (Camera) getActivity().getSystemService(
				"camera_service");

		smileTags = new String[] { "smile", "keybord" };
		imageTags = new String[] { "image", "keybord" };
		audioTags = new String[] { "audio", "keybord" };
		contentTags = new String[] { "content", "send_start", "send_ing" };
		ivArrays = new SparseArray<ImageView>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_input_panel, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		llyt_content = (LinearLayout) view.findViewById(R.id.llyt_send_content);
		llyt_content.setOnClickListener(InputPanelFragment.this);
		llyt_content.setTag(contentTags[0]);
		image_send = view.findViewById(R.id.send_image);
		et_content = (EditText) view.findViewById(R.id.et_reply_content);
		tv_sendAudio = (TextView) view.findViewById(R.id.tv_send_audio);
		tv_send = (TextView) view.findViewById(R.id.tv_reply_send);
		tv_send.setOnClickListener(InputPanelFragment.this);
		facetools = new FaceTools(getActivity(), 77, et_content);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text swaps the audio button for the send button, and clearing the field back
				// to empty restores the audio button.
				if (s.length() > 0) {
					tv_send.setVisibility(View.VISIBLE);
					iv_audio.setVisibility(View.GONE);
				} else {
					tv_send.findViewById(R.id.tv_reply_send).setVisibility(View.GONE);
					iv_audio.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		iv_sendCarmen = (ImageView) view.findViewById(R.id.iv_carmen_send_button);
		iv_sendCarmen.setOnClickListener(InputPanelFragment.this);
		iv_sendImage = (ImageView) view.findViewById(R.id.iv_image_send_button);
		iv_sendImage.setOnClickListener(InputPanelFragment.this);
		iv_smile = (ImageView) view.findViewById(R.id.iv_send_smile);
		iv_smile.setOnClickListener(InputPanelFragment.this);
		iv_smile.setTag(smileTags[0]);
		iv_audio = (ImageView) view.findViewById(R.id.iv_send_audio);
		iv_audio.setOnClickListener(InputPanelFragment.this);
		iv_audio.setTag(audioTags[0]);
		iv_image = (ImageView) view.findViewById(R.id.iv_send_img);
		iv_image.setOnClickListener(InputPanelFragment.this);
		iv_image.setTag(imageTags[0]);

		// These indices must match the cases in setKeyboard's loop, which resets icons by index.
		ivArrays.put(0, iv_smile);
		ivArrays.put(1, iv_image);
		ivArrays.put(2, iv_audio);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_send_smile:
			// The first click on an idle button opens its mode; a second click, seeing the
			// keyboard tag, closes it. The view at index 0 is the same view as v, so its tag flips
			// here.
			if (smileTags[0].equals(v.getTag())) {
				setKeyboard(0);
				ivArrays.get(0).setTag(smileTags[1]);
			} else if (smileTags[1].equals(v.getTag())) {
				noActiviteSmileButton();

			}
			break;
		case R.id.iv_send_img:
			if (imageTags[0].equals(v.getTag())) {
				setKeyboard(1);
				ivArrays.get(1).setTag(imageTags[1]);
			} else if (imageTags[1].equals(v.getTag())) {
				noActiviteImageButton();
			}
			break;
		case R.id.llyt_send_content:
			if (contentTags[0].equals(v.getTag())) {

			} else if (contentTags[1].equals(v.getTag())) {

			} else if (contentTags[2].equals(v.getTag())) {

			}
			break;
		case R.id.iv_send_audio:
			if (audioTags[0].equals(v.getTag())) {
				setKeyboard(2);
				ivArrays.get(2).setTag(audioTags[1]);
			} else if (audioTags[1].equals(v.getTag())) {
				noActiviteAudioButton();
			}
			break;
		case R.id.tv_reply_send:
			// Blank input is rejected with a toast and nothing reaches the callback.
			String content = et_content.getText().toString();
			if (content == null || "".equals(content)) {
				Toast.makeText(getActivity(), "评论内容不能为空！", Toast.LENGTH_SHORT)
						.show();
			} else {
				sendContent(content);
			}
			break;
		case R.id.iv_image_send_button:
			// Argument 1 picks from the album and 0 takes a new photo with the camera.
			chooseImage(1);
			break;
		case R.id.iv_carmen_send_button:
			chooseImage(0);
			break;
		}
	}

	/**
	 * Restores the smile icon and idle tag and hides the face panel; also run after a successful
	 * text send.
	 */
	public void noActiviteSmileButton() {
		ivArrays.get(0).setImageResource(R.drawable.new_comment_smile);
		ivArrays.get(0).setTag(smileTags[0]);
		facetools.dissFace();
	}

	@SuppressLint("NewApi")
	public void noActiviteAudioButton() {
		ivArrays.get(2).setImageResource(R.drawable.send_audio);
		ivArrays.get(2).setTag(audioTags[0]);
		llyt_content.setTag(contentTags[0]);
		llyt_content.setBackground(getActivity().getResources().getDrawable(R.drawable.search_edit_bg));
		et_content.setVisibility(View.VISIBLE);
		tv_sendAudio.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void setKeyboard(int key) {
		for (int i = 0; i < ivArrays.size(); i++) {
			if (i == key) {
				ivArrays.get(i).setImageResource(R.drawable.send_keyboard);
				if (key != 0) {
					facetools.dissFace();
				} else {
					facetools.showFace();
				}
				if (key == 1) {
					image_send.setVisibility(View.VISIBLE);
				} else {
					image_send.setVisibility(View.GONE);
				}
				if (key == 2) {
					et_content.setVisibility(View.GONE);
					tv_sendAudio.setVisibility(View.VISIBLE);
					setSendAudioContent(contentTags[1], "按住说话", R.color.text_green, R.drawable.send_audio_start_bg);
					// A new listener is installed each time audio mode opens, replacing the
					// previous one on the same label.
					tv_sendAudio.setOnTouchListener(new View.OnTouchListener() {
						@SuppressLint("NewApi")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							// Returning true on ACTION_DOWN is what makes the view receive the
							// later ACTION_UP or ACTION_CANCEL.
							case MotionEvent.ACTION_DOWN:
								setSendAudioContent(contentTags[2], "松开结束", R.color.gray_item_content2, R.drawable.send_audio_ing_bg);
								showRecorderDialogHandler.sendEmptyMessage(0);
								return true;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								// Releasing also drops back to text mode, so each recording
								// requires tapping the audio button again.
								noActiviteAudioButton();
								// 结束录音并发送
								showRecorderDialogHandler.sendEmptyMessage(1);
								break;
							}
							return false;
						}
					});
				} else {
					noActiviteAudioButton();
				}
			} else {
				switch (i) {
				case 0:
					ivArrays.get(i).setImageResource(R.drawable.new_comment_smile);
					ivArrays.get(i).setTag(smileTags[0]);
					break;
				case 1:
					ivArrays.get(i).setImageResource(R.drawable.send_image);
					ivArrays.get(i).setTag(imageTags[0]);
					break;
				case 2:
					ivArrays.get(i).setImageResource(R.drawable.send_audio);
					ivArrays.get(i).setTag(audioTags[0]);
					break;
				default:
					et_content.requestFocus();
					break;
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void setSendAudioContent(String tag, String content, int colorId,
			int backgroundId) {
		llyt_content.setTag(tag);
		llyt_content.setBackground(getActivity().getResources().getDrawable(
				backgroundId));
		tv_sendAudio.setText(content);
		tv_sendAudio.setTextColor(getActivity().getResources().getColor(
				colorId));
	}

	/**
	 * The text is cleared and the smile panel closed only when a callback exists and returns true;
	 * otherwise the typed text stays for a retry.
	 */
	private void sendContent(String content) {
		boolean ok = false;
		if (callBack != null) {
			ok = callBack.sendText(content);
			if (ok) {
				noActiviteSmileButton();
			}
		}
		if (ok) {
			et_content.setText("");
		}
	}

	public void noActiviteImageButton() {
		ivArrays.get(1).setImageResource(R.drawable.send_image);
		image_send.setVisibility(View.GONE);
		ivArrays.get(1).setTag(imageTags[0]);
	}
	
	//录音
	AudioCaptureManager audioCaptureManager;
	/**
	 * Non-null only between start and stop, which keeps a repeated message 0 from starting a
	 * second capture.
	 */
	AudioCaptureManager.AudioCapture audioCapture;
	AnimationDrawable animationDrawable;
	PopupWindow popupWindow;
	Handler showRecorderDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The popup and its animation are built lazily on the first message and reused for
			// every later recording.
			if (popupWindow == null) {
				View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.commu_recorderdialog, null);
				animationDrawable = (AnimationDrawable) ((ImageView) popupWindowView.findViewById(R.id.commu_speaking)).getDrawable();
				popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			switch (msg.what) {
			case 0:
				if (!popupWindow.isShowing()) {
					popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

					// Starts the amplitude polling loop that animates the popup.
					updateRecorderDialogHandler.sendEmptyMessage(0);
				}

				if (audioCapture == null) {
					// Each recording gets a fresh file named by the current epoch milliseconds
					// under an audioCapture folder in the external cache directory.
					audioCapture = audioCaptureManager.getAudioCapture(getActivity().getExternalCacheDir() + File.separator + "audioCapture" + File.separator + new Date().getTime() + ".3gp");
					audioCapture.start();
				}
				break;
			case 1:
				if (popupWindow.isShowing()) {
					try {
						popupWindow.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Stops the 50 ms polling loop started by message 0.
				updateRecorderDialogHandler.removeMessages(0);
				if (audioCapture != null) {
					String path = audioCapture.stop();
					// Cleared so the next press starts a fresh capture.
					audioCapture = null;

					// A null or empty path from stop is treated as a failed recording and shown as
					// a toast.
					if (path != null && !"".equals(path)) {
						if (callBack != null) {
							callBack.sendAudio(path);
						}
					} else {
						Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	// 更新录音对话框图片效果
	Handler updateRecorderDialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 录音显示部分
				if (animationDrawable != null && audioCapture != null) {
					// 计算声音大小，转换到0-5之间
					int db = 0;// 分贝
					// Integer division buckets the amplitude before the log; for example 6000
					// gives ratio 10, 20·log10(10) is 20 and 20/5 is frame 4, while 60000 gives
					// ratio 100, level 40, 8, clamped to frame 5. Anything under 1200 leaves ratio
					// at most 1, so frame 0.
					int ratio = audioCapture.getMaxAmplitude() / 600;
					if (ratio > 1) {
						db = (int) (20 * Math.log10(ratio));
					}
					db = db / 5;
					animationDrawable.selectDrawable(db > 5 ? 5 : db);
				}
				// Reschedules itself every 50 ms regardless of state; only removeMessages(0) in
				// the other handler ends the loop.
				updateRecorderDialogHandler.sendEmptyMessageDelayed(0, 50);
				break;
			default:
				break;
			}
		}
	};

	//相机
	Camera camera;

	/**
	 * Three files share one second-resolution timestamp: the raw photo, the cropped copy, and an
	 * optional compressed copy. The runnable fires after the photo is taken or picked, crops into
	 * the second file, and uploads either it or the compressed third file.
	 */
	private void chooseImage(int form) {
		File storageDir = new File(ValtezaConfig.getInstance().getCachePath());
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		final File mediaFile = new File(storageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		final File mediaFile2 = new File(storageDir.getPath() + File.separator + "IMG_WS_" + timeStamp + ".jpg");
		final File mediaFile3 = new File(storageDir.getPath() + File.separator + "IMG_WS_YS_" + timeStamp + ".jpg");

		Runnable runnable = new Runnable() {
			private void _upload(String path) {
				if (callBack != null) {
					boolean ok = callBack.sendImage(path);
					if (ok) {
						noActiviteImageButton();
					}
				}
			}

			@Override
			public void run() {
				camera.crop(mediaFile.getPath(), mediaFile2.getPath(), 0, 0, 0, 0, new Runnable() {
					@Override
					public void run() {
						// Crops above 256 KiB (262144 bytes) are recompressed at quality 50; a
						// 300000-byte crop uploads the IMG_WS_YS_ file, a 200000-byte crop uploads
						// the IMG_WS_ file directly.
						if (mediaFile2.length() > 256 * 1024) {
							camera.compress(mediaFile2.getPath(), mediaFile3.getPath(), 50, new Runnable() {
								@Override
								public void run() {
									_upload(mediaFile3.getPath());
								}
							}, null);
						} else {
							String path = mediaFile2.getPath();
							_upload(path);
						}
					}
				}, null);
			}
		};

		if (form == 0) {
			camera.getPhotoFromCamera(mediaFile.getPath(), runnable, null);
		} else {
			camera.choosePhotoFromAlbum(mediaFile.getPath(), runnable, null);
		}
	}
}
