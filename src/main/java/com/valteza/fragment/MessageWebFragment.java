/*
 * Shows a web page whose address comes from the fragment arguments, in a WebView built in code and
 * placed in the ProgressFragment container. refresh clears the error flag, switches to the loading
 * state and loads the page. The WebView callbacks then show the content once progress reaches 100,
 * or the network-error state if a load error was reported. createView keeps those callbacks from
 * changing views before onActivityCreated or after onDestroyView. Page titles become the activity
 * title when hosted in ContainerActivity, and backPressed walks the WebView history before closing
 * the activity.
 */
package com.valteza.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valteza.activity.ContainerActivity;
import com.valteza.comm.test.fragment.ProgressFragment;

public class MessageWebFragment extends ProgressFragment {
	private WebView mContentView;

	/**
	 * Argument key for the page address, shared with getBundle and with callers such as
	 * MessageDetailFragment.
	 */
	public static String WEBURL = "webUrl";
	private String url;

	private boolean createView = false;
	// 页面是否出现过错误
	private boolean happenErr = false;

	/**
	 * Builds the argument bundle this fragment expects.
	 */
	public static Bundle getBundle(String webUrl) {
		Bundle args = new Bundle();
		args.putString(WEBURL, webUrl);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments url stays null.
		if (bundle != null) {
			url = bundle.getString(WEBURL);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = new WebView(getActivity());
		WebSettings webSettings = mContentView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		// 设置支持访问文件
		webSettings.setAllowFileAccess(true);
		// These two setters exist only from API 16, so older devices keep their defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setBuiltInZoomControls(true);
		mContentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this WebView, and returning true stops the system from
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				onReceivedError();
			}

			public void onReceivedError() {
				happenErr = true;
				if (createView) {
					setContentEmpty(true);
					setNetworkError(true);
				}
			}
		});
		mContentView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The loading state is replaced only when the page has fully loaded, no error was
				// seen and the view exists.
				if (newProgress >= 100 && !happenErr && createView) {
					setContentEmpty(false);
					setContentShown(true);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Only ContainerActivity gets its title changed, so other hosts keep their own
				// title.
				if (getActivity() instanceof ContainerActivity)
					getActivity().setTitle(title);
			}

		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		createView = true;
		// The first load starts only after the WebView is the content view and createView is set,
		// so its callbacks can update the screen.
		refresh();
	}

	/**
	 * 如果页面可后退则返回true
	 */
	public boolean backPressed() {
		// Returns true after stepping back in the page history; otherwise finishes the activity
		// and returns false.
		boolean back = true;
		if (mContentView.canGoBack()) {
			mContentView.goBack();
			back = true;
		} else {
			getActivity().finish();
			back = false;
		}

		return back;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Cleared before loading so an error from an earlier attempt does not block showing this
		// load.
		happenErr = false;
		setContentEmpty(true);
		setContentShown(false);
		mContentView.loadUrl(url);
	}

	@Override
	public void onDestroyView() {
		// Cleared before super, so a WebView callback that arrives during teardown skips its view
		// updates.
		createView = false;
		super.onDestroyView();
	}

}
