/*
 * Lists the user's downloaded EPUB files from local storage as a bookshelf with three books per
 * row. refresh scans the per-user download directory, groups the matching files into datas and
 * hands them to BookShelfAdapter through updateView. Two observers registered in onCreate trigger
 * rescans: one fires on login changes and one on completed book downloads, which also sets
 * isRefresh so that onResume reloads. Deleting goes through a confirmation DialogActivity started
 * with request code 1001, and the result handler calls delete, which lets the adapter remove the
 * books and then rescans.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valteza.ValtezaConfig;
import com.valteza.activity.BooksActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.activity.MainActivity;
import com.valteza.adapter.BookShelfAdapter;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.UserService;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.service.synctask.paramBean.TaskInfo;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BookShelfFragment extends ProgressFragment implements MainFragment.CallBack,View.OnClickListener {

	private ListView listView;
	private View view;
	private BookShelfAdapter myAdapter;
	private List<List<ResourceItemBean>> datas;
	private UserService userService;
	private SyncTaskHelper syncTaskHelper;
	private boolean createView = false;
	private View rightView;
	/**
	 * Set by the download observer and consumed once by onResume to reload; cleared in
	 * onActivityResult.
	 */
	private boolean isRefresh = false;
	/**
	 * Time of the last handled download; only tasks updated after it trigger a refresh.
	 */
	private long registerTime;
	
	/**
	 * A login change changes the user id in the download path, so the shelf is rescanned.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			refresh();
		}
	};
	DataSetObserver dataSetObserver2 = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			isRefresh = true;
			List<SyncTaskInfo> allSyncTaskInfos = syncTaskHelper
					.getAllSyncTaskInfo();
			// Refreshes for each finished book task newer than registerTime; resetting
			// registerTime after each refresh stops the same finished task from triggering again
			// on later notifications.
			if (allSyncTaskInfos != null && allSyncTaskInfos.size() > 0) {
				for (SyncTaskInfo syncTaskInfo : allSyncTaskInfos) {
					TaskInfo taskInfo = TaskInfo.parse(syncTaskInfo);
					if (taskInfo != null 
							&& taskInfo.taskType == TaskInfo.TYPE_BOOK
							&& syncTaskInfo.updateTime > registerTime
							&& syncTaskInfo.progress == 100) {
						refresh();
						registerTime = System.currentTimeMillis();
					}
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userService = AbstractUserService.newInstance(getActivity());
		// The sync helper is fetched as a custom system service of the activity under this name,
		// so the hosting activity must provide it.
		syncTaskHelper = (SyncTaskHelper) getActivity().getSystemService(
		        "synctask_service");
		registerTime = System.currentTimeMillis();
		syncTaskHelper.registerDownloadObserver(dataSetObserver2);
		userService.registerLoginObserver(dataSetObserver);
		// StartActivity opens a delete confirmation, whose answer arrives in onActivityResult
		// under request code 1001.
		myAdapter = new BookShelfAdapter(getActivity()) {
			@Override
			public void StartActivity() {
				DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
				dialog.title = getString(R.string.delete_book);
				dialog.content = getString(R.string.you_want_delete_book_really);
				dialog.positive = getString(R.string.delete);
				dialog.negative = getString(R.string.cance);
				Intent intent = new Intent(getActivity(), DialogActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("dialogStringBean", dialog);
				intent.putExtras(mBundle);
				startActivityForResult(intent, 1001);
			}

			@Override
			public void openBook(ResourceItemBean itemBean) {
				// The book's display name is its file name without the suffix, and the absolute
				// path is passed as the file to read.
				OpenActivityHelper
						.readBook(
								getActivity(),
								FileUtils
										.getFileNameWithoutSuffix(FileUtils
												.getFileName(itemBean.url)),
								itemBean.url);
			}
		};
		datas = new ArrayList<List<ResourceItemBean>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_book_shelf, container, false);
		listView = (ListView) view.findViewById(R.id.lv_book_shelf);
		listView.setAdapter(myAdapter);
		// Inflated without a parent so that createMenu can add it to the title bar and destroyMenu
		// can remove it.
		rightView = inflater
				.inflate(R.layout.book_shelf_right_menu, null);
		TextView tv_store = (TextView) rightView.findViewById(R.id.tv_book_store);
		tv_store.setText(getString(R.string.book_store));
		tv_store.setOnClickListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		createView = true;
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A download finished while the fragment was away, so the disk listing is reloaded once;
		// otherwise the data stays as it is and only edit mode is left.
		if (isRefresh) {
			refresh();
			isRefresh = false;
		} else {
			myAdapter.setEditState(false);
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refresh() {
		if (createView) {
			setContentEmpty(true);
			setContentShown(false);
		}
		List<ResourceItemBean> list = new ArrayList<ResourceItemBean>();
		// The configured path contains a {userId} placeholder, which is replaced with -1 when no
		// user is logged in.
		String path = ValtezaConfig.getInstance_2().getBookDownloadPath();
		UserBean currentUser = userService.getCurrentUser();
		path = path.replace("{userId}",
				currentUser == null ? String.valueOf(-1) : String
						.valueOf(currentUser.userId));
		// The disk is scanned only while external storage is mounted; otherwise datas and the
		// adapter keep their previous contents.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < (files == null ? 0 : files.length); i++) {
					File file2 = files[i];
					// skip cover images; keep files whose name before the last suffix ends with ".epub"
					if (!file2.getName().toLowerCase().endsWith(".png")
							&& !file2.getName().toLowerCase().endsWith(".jpg")
							&& file2.getName().lastIndexOf(".") >= 0
							&& file2.getName().toLowerCase()
									.substring(0, file2.getName().toLowerCase().lastIndexOf("."))
									.endsWith(".epub")) {
						// For example "a.epub.dat" passes because "a.epub" ends with ".epub",
						// while "a.epub" itself is rejected because the part before its last dot
						// is "a".
						ResourceItemBean book = new ResourceItemBean();
						book.url = file2.getAbsolutePath();
						list.add(book);
					}
				}
			}
			datas.clear();
			// Rows are the ceiling of count/3, e.g. 7 books give 2 + 1 = 3 rows holding 3, 3 and
			// 1.
			int dataSize = list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
			for (int i = 0; i < dataSize; i++) {
				List<ResourceItemBean> data = new ArrayList<ResourceItemBean>();
				for (int k = 0; k < 3 && datas.size() * 3 + k < list.size(); k++) {
					data.add(list.get(datas.size() * 3 + k));
				}
				datas.add(data);
			}
			updateView();
		}
	}

	private void updateView() {
		if (createView) {
			// The adapter is set again along with the new rows, and edit mode is always left after
			// a reload.
			listView.setAdapter(myAdapter);
			myAdapter.setDatas(datas);
			myAdapter.setEditState(false);
			myAdapter.notifyDataSetChanged();
			setContentEmpty(false);
			setContentShown(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		createView = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 // Observers that were registered in onCreate are removed here, in onDestroy.
		 userService.unregisterLoginObserver(dataSetObserver);
		syncTaskHelper.unregisterDownloadObserver(dataSetObserver2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_store:
			startActivity(new Intent(getActivity(), BooksActivity.class));
			break;
		}
	}

	@Override
	public void createMenu(TitleBar titleBar) {
		titleBar.setTitle(getString(R.string.book));
		titleBar.addRightMenu(rightView);
		
		// Requires the hosting activity to be a MainActivity; the sliding menu's touch mode is
		// changed only when that menu exists.
		SlidingMenu slidingMenu = ((MainActivity) getActivity()).getSlidingMenu();
        if (slidingMenu != null) {
            slidingMenu.setTouchModeAbove(1);
        }
	}

	@Override
	public void destroyMenu(TitleBar titleBar) {
		titleBar.removeRightMenu(rightView);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so clearing isRefresh here makes the following
		// onResume skip the reload and only leave edit mode.
		isRefresh = false;
		// Only result 2001 with returnButton 0 deletes; any other returnButton, or -1 when it is
		// absent, just leaves edit mode.
		if (1001 == requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 0:
				delete();
				break;
			}
			myAdapter.setEditState(false);
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter removes the books it tracks, then refresh rebuilds the shelf from disk so the
	 * list matches the files that remain.
	 */
	public void delete() {
		myAdapter.delete();
		refresh();
	}
}
