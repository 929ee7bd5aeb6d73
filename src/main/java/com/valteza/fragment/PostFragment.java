/*
 * Shows one forum post and its pages of replies, and lets the user reply to the post and collect
 * or uncollect it. onCreate starts two background loads through AsyncHelper, one for the post and
 * one for the first reply page. Their callbacks store the results in postResult and
 * replyListResult. updateView and initReply only touch views while createView is true, so
 * onActivityCreated repeats them for data that arrived before the views existed. Pulling the list
 * loads the next reply page or reloads the first. A receiver registered in onCreate reloads
 * replies when someone else replies, and the input panel's text, audio and image all go through
 * reply.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.valteza.adapter.PostReplyAdapter;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.PostResult;
import com.valteza.api.bean.bbs.ReplyListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.AudioPlay;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.tools.ExpressionUtil;
import com.valteza.worklearn.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PostFragment extends ProgressFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>, AdapterView.OnItemClickListener,
		InputPanelFragment.CallBack {
	/**
	 * Broadcast action that updateReceiver listens for; the filter for it is registered in
	 * onCreate.
	 */
	private static final String ACTION = "com.ventoo.relay";

	/**
	 * Argument key for the post id; newFragment and getBundle write it and getPostId reads it.
	 */
	private static final String POSTID = "postId";

	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	private View contentView;
	private PullToRefreshStickyListHeadersListView listView;
	private PostReplyAdapter myAdapter;
	private View postContentView;
	private PostResult postResult;
	private ReplyListResult replyListResult;
	private TitleBar titleBar;
	private View rightMenu;

	private AbstractBBSService bbsService;

	/**
	 * True from onActivityCreated until onDestroyView; guards view updates so async callbacks
	 * arriving outside that window skip them.
	 */
	private boolean createView = false;

	public static Fragment newFragment(int postId) {
		Fragment fragment = new PostFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(POSTID, postId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds the same argument bundle as newFragment, for callers that create the fragment
	 * themselves.
	 */
	public static Bundle getBundle(int postId) {
		Bundle bundle = new Bundle();
		bundle.putInt(POSTID, postId);
		return bundle;
	}

	private int getPostId() {
		// Missing arguments or a missing key both yield post id 0.
		return getArguments() != null ? getArguments().getInt(POSTID, 0) : 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar comes from a named activity service; it hosts rightMenu between
		// onActivityCreated and onDestroyView.
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		bbsService = AbstractBBSService.newInstance_2(getActivity());
		// Both loads start before any view exists; their results wait in fields until
		// onActivityCreated applies them.
		refresh();
		refresh2();

		IntentFilter filter = new IntentFilter(ACTION);
		// Unregistered in onDestroy, so registration and removal stay paired over the fragment's
		// life.
		getActivity().registerReceiver(updateReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.post, container, false);
		
		// The child input panel calls back into sendText, sendAudio and sendImage, which implement
		// InputPanelFragment.CallBack here.
		try {
			Fragment fragment = new InputPanelFragment();
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.inputPanel, fragment);
			transaction.commit();
		} catch (Fragment.InstantiationException e) {
			e.printStackTrace();
		}
		
		listView = (PullToRefreshStickyListHeadersListView) contentView.findViewById(R.id.list);
		listView.setMode(Mode.BOTH);
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
		startLabels.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label2));
		startLabels.setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label2));
		endLabels.setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label2));
		endLabels.setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label2));

		// The post body is a list header, so it scrolls above the replies; updateView fills its
		// tv_content.
		postContentView = inflater.inflate(R.layout.postcontent, null);
		listView.getRefreshableView().addHeaderView(postContentView);
		myAdapter = new PostReplyAdapter(getActivity());
		listView.getRefreshableView().setAdapter(myAdapter);
		listView.getRefreshableView().setOnItemClickListener(this);

		// Only pulling from the end is allowed until initReply finds that more reply pages exist.
		listView.setMode(Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);

		rightMenu = inflater.inflate(R.layout.collect_right_menu, null);
		rightMenu.findViewById(R.id.tv_collect).setOnClickListener(this);

		// The inflated layout is not returned here; onActivityCreated hands it to ProgressFragment
		// through setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setContentView(contentView);
		titleBar.addRightMenu(rightMenu);

		createView = true;
		// Applies any post or reply page that finished loading before the views were ready.
		if (hasData()) {
			updateView();
		}
		if (replyListResult != null) {
			initReply();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		AudioPlay audioPlay = (AudioPlay) getActivity().getSystemService("audioplay_service");
		// Stops any audio playback once the fragment is no longer visible.
		audioPlay.stop(null);
	}

	private boolean hasData() {
		return postResult != null;
	}

	private boolean hasMore2() {
		// pagerCount is the running number of replies loaded, since more2 adds each page's count.
		// For example, with dataCount 45, two pages of 20 give 40, so more exist; a third page of
		// 5 gives 45, so none remain.
		return replyListResult != null && replyListResult.dataCount > replyListResult.pagerCount;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Until a post has loaded once, a reload shows the empty placeholder instead of stale
		// content.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<PostResult>() {
					public PostResult call() throws Exception {
						return bbsService.getPost(getPostId());
					}
				}, new AsyncHelper.UIRunnable<PostResult>() {
					public void onPreExecute() {

					};

					@Override
					public void run(PostResult t) {
						// A failed load or one without data keeps any earlier postResult, so a
						// refresh error does not blank a post already shown.
						if (t != null && t.resultCode == 0 && t.data != null) {
							postResult = t;
						}
						// updateView shows the network error only if no post has ever loaded.
						updateView();
					}
				});
	}

	// refresh reply
	public void refresh2() {
		AsyncHelper.getInstance().async(new Callable<ReplyListResult>() {
					public ReplyListResult call() throws Exception {
						return bbsService.getReply(getPostId(), 1, -1);
					}
				}, new AsyncHelper.UIRunnable<ReplyListResult>() {
					public void onPreExecute() {

					};

					@Override
					public void run(ReplyListResult t) {
						if (t != null && t.resultCode == 0) {
							// Resets paging so the next more2 asks for page 2; a failed reload
							// keeps the old list and page number.
							page = 1;
							replyListResult = t;
						}
						initReply();
						// Scrolls to the last adapter position after each reload, including after
						// a new reply is sent.
						listView.getRefreshableView().setSelection(
								myAdapter.getCount() - 1);
					}
				});
	}
	
	public void more2() {
		AsyncHelper.getInstance().async(new Callable<ReplyListResult>() {
					public ReplyListResult call() throws Exception {
						// page only advances on success, so a failed load retries the same page
						// next time.
						return bbsService.getReply(getPostId(), page + 1, -1);
					}
				}, new AsyncHelper.UIRunnable<ReplyListResult>() {
					public void onPreExecute() {

					};

					@Override
					public void run(ReplyListResult t) {
						if (t != null && t.resultCode == 0) {
							page += 1;
							// Appends to the list loaded by refresh2. Pulling down, which triggers
							// this, is only enabled by initReply when hasMore2 found
							// replyListResult non-null.
							replyListResult.data.addAll(t.data);
							// The loaded count accumulates, while dataCount is replaced with the
							// latest total from the server.
							replyListResult.pagerCount += t.pagerCount;
							replyListResult.dataCount = t.dataCount;
						}
						initReply();
						if (t != null && t.resultCode == 0) {
							// Positions by this page's own count rather than by the running total.
							listView.getRefreshableView().setSelection(t.pagerCount - 1);
						}
					}
				});
	}

	private void updateView() {
		if (createView) {
			// Fills the title, author, a line with the creation date, browseNum and
			// bbsCardReplyCnt, the post body, and the collect label from postResult.data.
			if (hasData()) {
				((TextView) contentView.findViewById(com.valteza.api.R.id.tv_title))
						.setText(postResult.data.title == null ? ""
								: postResult.data.title);

				((TextView) contentView.findViewById(R.id.tv_name))
						.setText(postResult.data.createBy_name == null ? ""
								: postResult.data.createBy_name);

				((TextView) contentView.findViewById(R.id.tv_content)).setText(
						new StringBuilder(simpleDateFormat.format(new Date(postResult.data.createTime)))
								.append("     阅读:").append(postResult.data.browseNum)
								.append("     评论:").append(postResult.data.bbsCardReplyCnt)
								.toString());

				((TextView) postContentView.findViewById(R.id.tv_content))
						.setText(ExpressionUtil.getExpressionString(
								getActivity(),
								postResult.data.content == null ? ""
										: postResult.data.content, "f_static_0[0-9][0-9]"));

				((TextView) rightMenu.findViewById(R.id.tv_collect))
						.setText(postResult.data.collect ? R.string.canceCollect : R.string.collect);

				// set content shown
				setContentEmpty(false);
				setContentShown(true);

				// The adapter also gets the post, together with the reply list set by initReply.
				myAdapter.setPostResult(postResult);
				myAdapter.notifyDataSetChanged();

			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	private void initReply() {
		if (createView) {
			// Pulling from the start loads more only while pages remain; pulling from the end
			// always reloads from page 1.
			if (hasMore2()) {
				listView.setMode(Mode.BOTH);
			} else {
				listView.setMode(Mode.PULL_FROM_END);
			}
			// Ends the refresh animation whether or not the load succeeded.
			listView.onRefreshComplete();
			myAdapter.setReplyListResult(replyListResult);
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_collect:
			// The requested action is read from the button's current label: the "collect" text
			// means collect, anything else means cancel. The label must therefore stay in sync,
			// which updateView and the callback below ensure.
			final boolean collect = getString(R.string.collect)
					.equals(((TextView) v).getText().toString());
			AsyncHelper.getInstance().async(new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					Result result;
					if (collect) {
						result = bbsService.collect(getPostId(), 1, -1);
					} else {
						result = bbsService.cancelCollect(getPostId(), 1, -1);
					}
					// On success the result is the requested state, and on failure or a null
					// result it is the opposite, i.e. the state before the click. For example,
					// collect true with resultCode 1 gives false, so the label stays "collect".
					// The initial true is always overwritten.
					boolean isCollect = true;
					if (result != null) {
						if (result.resultCode == 0) {
							isCollect = collect;
						} else {
							isCollect = !collect;
						}
					} else {
						isCollect = !collect;
					}

					return isCollect;
				}

			}, new AsyncHelper.UIRunnable<Boolean>() {

				// Non-cancelable dialog whose message depends on whether the post is being
				// collected or uncollected; it is dismissed in run.
				ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
					@Override
					public void show() {
						setCancelable(false);
						setMessage(collect ? "收藏中..." : "取消收藏中...");
						super.show();
					}
				};

				@Override
				public void onPreExecute() {
					progressDialog.show();
				}

				@Override
				public void run(Boolean isCollect) {
					progressDialog.dismiss();

					// Mirrors the new state into the post so a later updateView shows the same
					// label.
					if (postResult != null && postResult.resultCode == 0
							&& postResult.data != null) {
						postResult.data.collect = isCollect;
					}

					((TextView) rightMenu.findViewById(R.id.tv_collect))
							.setText(isCollect ? R.string.canceCollect
									: R.string.collect);

					// A success toast appears when the returned state matches the request;
					// otherwise a failure toast appears.
					if (collect && isCollect) {
						Toast.makeText(getActivity(), "收藏成功",
								Toast.LENGTH_LONG).show();
					} else if (!collect && !isCollect) {
						Toast.makeText(getActivity(), "取消收藏成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), collect ? "收藏失败" : "取消收藏失败", Toast.LENGTH_LONG)
								.show();
					}
				}

			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Removes the menu from the shared title bar before the view goes away; it is added again
		// in onActivityCreated.
		titleBar.removeRightMenu(rightMenu);
		super.onDestroyView();

		createView = false;
	}

	/**
	 * Number of the last reply page loaded; refresh2 resets it to 1 and more2 increments it.
	 */
	int page = 1;

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {
		// Pulling at the start loads the next page, while pulling at the end reloads from page 1.
		more2();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
		refresh2();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void reply(final String text, final String filePath) {
		AsyncHelper.getInstance().async(new Callable<Result>() {

			@Override
			public Result call() throws Exception {
				// A null or empty path sends a text-only reply; otherwise it sends one attachment,
				// named by its file name.
				if (filePath != null && !"".equals(filePath)) {
					return bbsService.reply(getPostId(), text, new String[] { filePath },
							new String[] { new File(filePath).getName() });
				} else {
					return bbsService.reply(getPostId(), text, null, null);
				}
			}

		}, new AsyncHelper.UIRunnable<Result>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(Result t) {
				if (t != null && t.resultCode == 0) {
					Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_LONG)
							.show();
					// Reloads from the first page so the new reply appears.
					refresh2();
				} else {
					Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	@Override
	public boolean sendText(String text) {
		// An empty path makes reply send no file. It returns true at once, before the send result
		// is known.
		reply(text, "");
		return true;
	}

	@Override
	public boolean sendAudio(String filePath) {
		// Audio and image replies take the same upload path, with empty text.
		reply("", filePath);
		return true;
	}

	@Override
	public boolean sendImage(String filePath) {
		reply("", filePath);
		return true;
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		// Only replyPeopleID is read from the push message's JSON.
		class ReplyBean {
			int replyPeopleID;
		}
		
		Gson gson = new Gson();
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION.equals(intent.getAction())) {
				// Any exception from missing extras or unparsable JSON is caught and logged, and
				// the reply list is left unchanged.
				try {
					ReplyBean replyBean = gson.fromJson(intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE),
							ReplyBean.class);
					// Skips the user's own replies, since reply already reloads after a successful
					// send.
					if (replyBean.replyPeopleID != bbsService.getCurrentUser().userId) {
						refresh2();
						Toast.makeText(getActivity(), "有新回复", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

}
