/*
 * Shows a single push message chosen by the id in the fragment arguments: a type label, the
 * creation date and the HTML content. The views are inflated in onCreateView but are passed to the
 * ProgressFragment container only in onActivityCreated, which then loads and shows them. Loading
 * calls the service directly, not on a background thread, and then redraws. Links in the content
 * are rebuilt as click handlers that open the target address in MessageWebFragment inside
 * ContainerActivity.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.bean.push.PushMessageBean;
import com.valteza.service.impl.AbstractPushMessageService;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailFragment extends ProgressFragment {
	private AbstractPushMessageService pushMessageService;
	private PushMessageBean pushMessageBean;
	private View contentView;
	private TextView tv_type;
	private TextView tv_date;
	private TextView tv_content;

	/**
	 * Argument key for the message id; MessageFragment writes it when it opens this screen.
	 */
	public static final String MESSAGEID = "messageId";

	/**
	 * Formats dates as year.month.day with a zero-padded month and day.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy.MM.dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushMessageService = AbstractPushMessageService.newInstance_2(getActivity());
	}

	private int getMessageId() {
		// Returns 0 when there are no arguments, and also when the key is absent, because
		// Bundle.getInt defaults to 0.
		return getArguments() == null ? 0 : getArguments().getInt(MESSAGEID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_message_detail,
				container, false);
		tv_type = (TextView) contentView.findViewById(R.id.tv_message_type);
		tv_date = (TextView) contentView.findViewById(R.id.tv_message_date);
		tv_content = (TextView) contentView
				.findViewById(R.id.tv_message_content);
		// Returns the ProgressFragment's own container; contentView is placed inside it later by
		// setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		// refresh runs before the content is marked shown, so the views are already filled when
		// they become visible.
		refresh();
		setContentEmpty(false);
		setContentShown(true);

	}

	@Override
	public void refresh() {
		super.refresh();
		// A missing id (0) or a failed lookup gives a null bean, which updateView replaces with a
		// locally built one.
		pushMessageBean = pushMessageService.queryById(getMessageId());
		updateView();

	}

	private void updateView() {
		// After this block pushMessageBean is never null, so the code below can dereference it.
		if (pushMessageBean == null) {
			pushMessageBean = new PushMessageBean();
			pushMessageBean.type = 2;
			pushMessageBean.content = "看新闻点<a href=\"http://www.sina.com.cn\">新浪</a>。。。。搜索上<a href=\"http://www.baidu.com\">百度</a>啦。。。";
			pushMessageBean.title = "消息标题";
			pushMessageBean.isOpen = false;
			pushMessageBean.isRead = false;
			pushMessageBean.createDate = new Date();
			pushMessageBean.updateDate = pushMessageBean.createDate;
		}
		if (pushMessageBean != null) {
			// Only type 2 gets the system-message label; every other value is shown as unknown.
			if (2 == pushMessageBean.type) {
				tv_type.setText(getString(R.string.system_message));
			} else {
				tv_type.setText(getString(R.string.unknown));
			}
			tv_date.setText(simpleDateFormat.format(pushMessageBean.createDate));

			tv_content.setText(Html.fromHtml(pushMessageBean.content));

			// LinkMovementMethod makes the TextView pass touches to clickable spans; without it
			// the spans added below would not respond.
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			// 在重复获取一次URLSpan,或者取原文本改成这样用都可以
			CharSequence text = tv_content.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) tv_content.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				// The copy keeps the characters but clearSpans then drops every span, including
				// any text styling from the HTML, so only the rebuilt link spans remain.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				// should clear old spans
				for (URLSpan url : urls) {
					// Each replacement span covers exactly the range of the URLSpan it replaces,
					// taken from the original Spannable.
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv_content.setText(style);
			}
		}
	}

	/**
	 * Inner class, so onClick can use the fragment's activity, strings and startActivity.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(getActivity(),
					ContainerActivity.class);
			// ContainerActivity is told which fragment class to host by name, plus a title and an
			// argument bundle.
			intent.putExtra("className", MessageWebFragment.class.getName());
			intent.putExtra("title", getString(R.string.notification_detail));
			Bundle mBundle = new Bundle();
			// Stored under the same key that MessageWebFragment reads in onCreate.
			mBundle.putString(MessageWebFragment.WEBURL, mUrl);
			intent.putExtra("bundleExtra1", mBundle);
			startActivity(intent);
		}
	}
}
