/*
 * Lists push messages in a pull-to-refresh list that loads pages of 10 in the background, with an
 * edit mode for selecting and deleting several messages. Loading starts in onCreate, before any
 * view exists. The createView flag makes updateView a no-op until onActivityCreated, which then
 * renders any result that has already arrived. A service observer reloads the list when messages
 * change, sizing the request to keep every page already loaded. The title-bar menu and the
 * observer are added in onCreateView and onCreate, and removed in onDestroyView and onDestroy.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.MessageAdapter;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.bean.push.PushMessageResult;
import com.valteza.service.impl.AbstractPushMessageService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class MessageFragment extends ProgressFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private MessageAdapter myAdapter;
	private View contentView;
	private View rightMenu;
	private View panelView;
	private TitleBar titleBar;
	private AbstractPushMessageService pushMessageService;
	// 当前 页
	private int page = 1;
	/**
	 * Accumulated result; null means nothing has been loaded yet, and the adapter reads this
	 * object.
	 */
	private PushMessageResult pushMessageResult;

	/**
	 * True only between onActivityCreated and onDestroyView, so background callbacks touch views
	 * only while they exist.
	 */
	private boolean createView = false;

	/**
	 * False only during an observer-triggered reload; updateView sets it back to true after
	 * drawing a non-empty list.
	 */
	private boolean isRefresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService(
				"titlebar_service");
		pushMessageService = AbstractPushMessageService.newInstance_2(getActivity());
		myAdapter = new MessageAdapter(getActivity());

		pushMessageService.registerMessageObserver(dataSetObserver);
		// Starts loading before the view exists; the result is kept and drawn once createView
		// becomes true.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.listview_bookcollect,
				container, false);

		pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(com.valteza.api.R.id.listView);
		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(
				true);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(this);

		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(
				AbsListView.CHOICE_MODE_NONE);
		pullToRefreshListView.setAdapter(myAdapter);
		rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
		rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(
				this);
		// The edit menu goes into the shared title bar, so onDestroyView has to remove it.
		titleBar.addRightMenu(rightMenu);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		createView = true;
		if (hasData()) {
			updateView();
		}
	}

	private boolean hasData() {
		return pushMessageResult != null;
	}

	private boolean hasMore() {
		return pushMessageResult != null
				&& pushMessageResult.dataCount > pushMessageResult.data.size();
	}

	@Override
	public void refresh() {
		super.refresh();

		// The loading state is shown only on a first load with a view present; a reload keeps the
		// current list visible.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<PushMessageResult>() {

			@Override
			public PushMessageResult call() throws Exception {
				return pushMessageService
						.getDatas(2, 1, isRefresh ? 10 : page * 10);
			}

		}, new AsyncHelper.UIRunnable<PushMessageResult>() {

			@Override
			public void run(PushMessageResult t) {
				// A failed or null response replaces nothing when data already exists, so the old
				// list stays; with no data yet it is stored anyway, so updateView can show the
				// error state.
				if ((t != null && t.resultCode == 0) || !hasData()) {
					// After a normal refresh only the first page is held, so paging starts again
					// from 1; an observer reload keeps page, because it fetched that many items.
					if (isRefresh)
						page = 1;
					pushMessageResult = t;
				}
				updateView();
			}

			@Override
			public void onPreExecute() {
			}
		});

	}

	private void more() {
		AsyncHelper.getInstance().async(new Callable<PushMessageResult>() {
			@Override
			public PushMessageResult call() throws Exception {
				// Asks for the page after the last loaded one, 10 items per page.
				return pushMessageService
						.getDatas(2, page + 1, 10);
			}
		}, new AsyncHelper.UIRunnable<PushMessageResult>() {
			@Override
			public void run(PushMessageResult t) {
				// On failure page is left unchanged, so the next pull-up asks for the same page
				// again.
				if (t != null && t.resultCode == 0) {
					page++;
					// New items are appended to the existing list; dataCount takes the server's
					// latest total, which hasMore compares against.
					pushMessageResult.data.addAll(t.data);
					pushMessageResult.pageCount += t.pageCount;
					pushMessageResult.dataCount = t.dataCount;
				}
				updateView();
			}

			@Override
			public void onPreExecute() {
			}
		});

		
	}

	private void updateView() {
		// Does nothing before onActivityCreated or after onDestroyView.
		if (createView) {
			if (hasData()) {
				if (pushMessageResult.data != null
						&& pushMessageResult.data.size() > 0) {
					setContentView(contentView);
					myAdapter.setPushMessageResult(pushMessageResult);
					myAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					// Pull-up loading stays on only while the total is larger than the items held,
					// for example 25 against 20; at 25 of 25 only pull-down remains.
					if (hasMore()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView
								.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					// Fresh data always returns the list to plain click mode, which ends any
					// multi-selection in progress.
					pullToRefreshListView.getRefreshableView().setChoiceMode(
							AbsListView.CHOICE_MODE_NONE);
					myAdapter.notifyDataSetChanged();
					isRefresh = true;
				} else {
					// A successful result with no items shows a 'no messages' view in place of the
					// list.
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.layout_category_null, null);
					((TextView) view.findViewById(R.id.tv_null_content))
							.setText(R.string.without_any_message);
					setContentView(view);
				}
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// Reached when no result is held, for example after a null response on the first
				// load.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		more();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Choice mode tells the two modes apart: in normal mode a click opens the message, in edit
		// mode it toggles a check.
		if (pullToRefreshListView.getRefreshableView().getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
			Intent intent = new Intent(getActivity(),
					ContainerActivity.class);
			intent.putExtra("className", MessageDetailFragment.class.getName());
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("title", getString(R.string.notification_detail));
			Bundle mBundle = new Bundle();
			// List positions are one higher than data indexes, so position 1 maps to data.get(0).
			mBundle.putInt(MessageDetailFragment.MESSAGEID, pushMessageResult.data.get(position-1)._id);
			intent.putExtra("bundleExtra1", mBundle);
			startActivity(intent);
		} else {
			if (pullToRefreshListView.getRefreshableView()
					.getCheckedItemPositions().indexOfValue(true) != -1) {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
			} else {
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_delete:
			DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
			dialog.title = getString(R.string.delete);
			dialog.content = getString(R.string.you_want_delete_message_really);
			dialog.positive = getString(R.string.delete);
			dialog.negative = getString(R.string.cance);
			Intent intent = new Intent(getActivity(), DialogActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("dialogStringBean", dialog);
			intent.putExtras(mBundle);
			// Request code 1001 is matched in onActivityResult to run the deletion.
			startActivityForResult(intent, 1001);
			break;

		case R.id.tv_book_history_edit:
			String text = ((TextView) v).getText().toString();
			// The edit menu text works as the mode switch: the edit label enters selection mode
			// and the cancel label leaves it.
			if (text.equals(getString(R.string.edit))) {
				((TextView) v).setText(R.string.cance);
				// The bottom panel is inflated from its ViewStub on first use only; afterwards it
				// is just shown or hidden.
				if (panelView == null) {
					ViewStub vStub = (ViewStub) contentView
							.findViewById(R.id.vs_bottom);
					panelView = vStub.inflate();
					panelView.findViewById(R.id.tv_book_delete)
							.setOnClickListener(this);
				} else {
					panelView.setVisibility(View.VISIBLE);
				}
				// Starts disabled because entering edit mode checks nothing.
				panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
				pullToRefreshListView.getRefreshableView().setChoiceMode(
						AbsListView.CHOICE_MODE_MULTIPLE);
				myAdapter.notifyDataSetChanged();
			} else {
				((TextView) v).setText(R.string.edit);
				if (panelView != null) {
					panelView.setVisibility(View.GONE);
				}
				// Checks are cleared before leaving multiple-choice mode so no selection carries
				// over into the next edit session.
				pullToRefreshListView.getRefreshableView().clearChoices();
				pullToRefreshListView.getRefreshableView().setChoiceMode(
						AbsListView.CHOICE_MODE_NONE);
				myAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on result code 2001 for the delete dialog, and only when button index 0 was
		// returned.
		if (1001 == requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 0:
				this.delete(pullToRefreshListView.getRefreshableView()
						.getCheckedItemPositions());
				break;

			default:
				break;
			}
		}

	}

	private void delete(SparseBooleanArray positions) {
		// The array can hold positions mapped to false, so only true entries are deleted;
		// keyAt(i)-1 turns a list position into a data index.
		for (int i = 0; i < positions.size(); i++) {
			if (positions.valueAt(i)) {
				pushMessageService.delete(pushMessageResult.data.get(positions
						.keyAt(i)-1));
			}
		}
		pullToRefreshListView.getRefreshableView().clearChoices();
		rightMenu.performClick();
		// Dropping the cached result makes the next refresh treat the list as unloaded and show
		// the loading state.
		clearData();
	}

	private void clearData() {
		pushMessageResult = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so callbacks that finish after this point leave the destroyed views alone.
		createView = false;
		titleBar.removeRightMenu(rightMenu);
	}

	@Override
	public void onDestroy() {
		pushMessageService.unregisterMessageObserver(dataSetObserver);
		super.onDestroy();
	}

	/**
	 * Called by the push message service when its data changes, through the registration made in
	 * onCreate.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			isRefresh = false;
			refresh();
		}
	};

}
