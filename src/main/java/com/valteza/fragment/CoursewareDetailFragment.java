/*
 * Shows a courseware's detail screen as a pull-to-refresh list with sticky headers. The list
 * header holds a CoursewareInfoFragment, and the adapter switches between introduction, comment
 * and watch-history tabs. Each tab keeps its own cached result. Each loader fetches in
 * AsyncHelper's background callable and stores and renders the result in the UI runnable, and
 * comments and history also keep a page counter that the "more" loads advance. updateView acts
 * only after onActivityCreated installs the view, and initData pushes all three results into the
 * adapter and picks the pull mode. Download-state callbacks drive the progress strip, and its
 * buttons forward commands to the info fragment or open DialogActivity, whose answers arrive in
 * onActivityResult.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valteza.activity.BookCommentActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.BookDetailAdapter;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.api.bean.resource.CoursewareWatchHistoryResult;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.callback.ProgressCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.comm.test.view.PullToRefreshStickyListHeadersListView;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 课件详情
 * 
 */
public class CoursewareDetailFragment extends ProgressFragment implements
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<StickyListHeadersListView>,CoursewareInfoFragment.RefreshActivity,ProgressCallBack.DownloadStateCallBack,ProgressCallBack {

	/**
	 * Intent extra key; startActivity sends the value 1 under it to the comment screen.
	 */
	public static final String TYPE = "type";
	public static final String COURSEWAREID = "coursewareId";

	private BookDetailAdapter myAdapter;

	/**
	 * Courseware id from the COURSEWAREID argument, or -1 when there is no arguments bundle; it
	 * goes into every service request, the info fragment and the comment activity.
	 */
	private int resId;
	private PullToRefreshStickyListHeadersListView listView;
	private View headerView;
	private Fragment fragment;
	private View contentView;
	/**
	 * True from onActivityCreated until onDestroyView; while false, results are still stored in
	 * the fields but updateView and the loaders' empty-state toggles do nothing.
	 */
	private boolean createView = false;

	/**
	 * The three cached results are null until their first load, and the hasData checks test only
	 * for null.
	 */
	private ResourceResult resourceResult;
	private CommentListResult commentListResult;
	private CoursewareWatchHistoryResult watchHistoryResult;
	/**
	 * Last page merged into the comment and history lists; a full refresh resets it to 1 and a
	 * more load raises it only on success.
	 */
	private int page2 = 1;
	private int page3 = 1;


	/**
	 * updateView switches on the literals 1, 2 and 3, so these constants must keep those values.
	 */
	private final int INTRODUCE = 1;
	private final int COMMENT = 2;
	private final int WATCH_HISTORY = 3;


	/**
	 * Stays -1 until one of the adapter's activate callbacks runs; with -1 both pull handlers fall
	 * to their default branch and do nothing.
	 */
	private int tab = -1;//标识课件介绍/评价/观看历史
	private AbstractResourceService resourceService;
	private LinearLayout llyt_progress;
	private TextView tv_progress;
	private ImageView iv_startOrPause;
	private ImageView iv_delete;
	/**
	 * Tag states of the start/pause button: "start" means paused and a click continues, "pause"
	 * means running and a click stops, "again" means finished and a click asks to download again.
	 */
	private String[] tags = new String[]{"start","pause","again"};
	private ProgressBar pb_progress;
	/**
	 * Set only when the info fragment implements ProgressCallBack; every forwarding call checks it
	 * for null first.
	 */
	private ProgressCallBack progressCallBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceService = AbstractResourceService.newInstance_2(getActivity());
		// A login change reloads the introduction through refresh().
		resourceService.registerLoginObserver(dataSetObserver);
		resId = getArguments() == null ? -1 : getArguments().getInt(COURSEWAREID);
        // Each tab callback sets both this fragment's tab and the adapter's tab, then loads only
        // when the adapter's getter for that tab returns null, otherwise it re-renders from the
        // cache.
        myAdapter = new BookDetailAdapter(getActivity(), ResourceItemBean.TYPE_COURSEWARE) {

            @Override
            public void startActivity() {
                Intent intent = new Intent(getActivity(), BookCommentActivity.class);
                // The REQUEST_CODE result is handled in onActivityResult, which reloads comments
                // after a successful post.
                intent.putExtra(COURSEWAREID, resId);
                intent.putExtra(TYPE, 1);
                intent.putExtra("title",getString(R.string.courseware_comment));
                intent.putExtra("showHomeBtn",true);
                startActivityForResult(intent, BookCommentActivity.REQUEST_CODE);
            }

            @Override
            public void activiteIntroduce() {
                CoursewareDetailFragment.this.tab = INTRODUCE;
                myAdapter.setTab(INTRODUCE);
                if (myAdapter.getResourceResult() == null) {
                    refresh();
                } else {
                    updateView(INTRODUCE);
                }
            }

            @Override
            public void activiteComment() {
                CoursewareDetailFragment.this.tab = COMMENT;
                myAdapter.setTab(COMMENT);
                if (myAdapter.getCommentListResult() == null) {
                    refresh2();
                } else {
                    updateView(COMMENT);
                }
            }

            @Override
            public void activiteWhoWatch() {
                CoursewareDetailFragment.this.tab = WATCH_HISTORY;
                myAdapter.setTab(WATCH_HISTORY);
                if (myAdapter.getWatchHistoryResult() == null) {
                    refresh3();
                } else {
                    updateView(WATCH_HISTORY);
                }
            }
        };
    }

    /**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.activity_book_detail2, container, false);
		contentView.findViewById(R.id.titlebar2).setVisibility(View.GONE);
		//显示进度
		llyt_progress = (LinearLayout) contentView.findViewById(R.id.llyt_progress);
		tv_progress = (TextView) contentView.findViewById(R.id.tv_progress);
		iv_startOrPause = (ImageView) contentView.findViewById(R.id.iv_start_or_pause);
		iv_delete = (ImageView) contentView.findViewById(R.id.iv_download_delete);

		iv_startOrPause.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		pb_progress = (ProgressBar) contentView.findViewById(R.id.pb_book_download);

		listView = (PullToRefreshStickyListHeadersListView)contentView.findViewById(R.id.list);
		// Inflated with no parent; its container2 is the slot the info fragment replaces.
		headerView = inflater.inflate(R.layout.container2, null);
		fragment = CoursewareInfoFragment.newInstance(resId);
		// commit() is asynchronous, so the replace runs after the header has been added to the
		// list below.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.container2, fragment).commit();
		// The cast is kept so the download buttons and dialog results can forward commands to the
		// info fragment.
		if (fragment != null && fragment instanceof ProgressCallBack) {
			progressCallBack = (ProgressCallBack) fragment;
		}

		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().setAdapter(myAdapter);
		listView.setOnRefreshListener(this);
		// Returns ProgressFragment's own wrapper; contentView is installed into it later by
		// setContentView in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void refreshActivity() {
		// Switches to the introduction tab, which loads only if the adapter lacks data, and always
		// reloads comments and history from page 1.
		myAdapter.activiteIntroduce();
		refresh2();
		refresh3();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The content view is installed before createView turns true, so updateView never renders
		// into a view that is not yet set.
		setContentView(contentView);
		createView = true;
	}

	/**
	 * Created during construction, so it exists before onCreate registers it.
	 */
	DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {

            refresh();
        }
    };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (BookCommentActivity.REQUEST_CODE == requestCode && BookCommentActivity.RESULT_OK == resultCode) {
			// Only a successful post triggers a reload; the adapter is switched to the comment tab
			// and comments restart at page 1.
			boolean isCommentSuccess = data.getBooleanExtra("isCommentSuccess",false);
			if (isCommentSuccess){
                myAdapter.setTab(COMMENT);
                refresh2();
			}
		}
		// 1001 is the delete dialog started in onClick and 2001 is the dialog's result code;
		// returnButton 2 hides this strip first, then asks the info fragment to delete.
		if (1001 == requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton",-1);
			switch (returnButton) {
				case 2://删除
					downloadDelete();
					if (progressCallBack!=null){
						progressCallBack.downloadDelete();
					}

					break;
				case 1://取消
					break;
				case -1://正常退出
					break;

				default:
					break;
			}
		}
		// Confirming the redownload deletes and restarts through the info fragment; this strip
		// changes only when the matching callbacks come back.
		if (AGAIN_DOWNLOAD_REQUEST_CODE == requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton",-1);
			switch (returnButton) {
				case 2://重新下载
					if (progressCallBack != null) {
						progressCallBack.downloadDelete();
						progressCallBack.downloadStart();
					}
					break;
				case 1://取消
					break;
				case -1://正常退出
					break;

				default:
					break;
			}
		}
	}
	@Override
	public void refresh() {
		// The loading state is shown only on the first load; with cached data the old content
		// stays visible while the reload runs.
		if (createView && !hasData()) {

			setContentEmpty(true);
			setContentShown(false);
		}

        AsyncHelper.getInstance().async(new Callable<ResourceResult>() {

            @Override
            public ResourceResult call() throws Exception {

                return resourceService.getResource(resId,1);
            }
        }, new AsyncHelper.UIRunnable<ResourceResult>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ResourceResult t) {
                // Stored even when null, so updateView shows the network-error state for a failed
                // request.
                resourceResult = t;
                updateView(INTRODUCE);
            }
        });


	}

	/**
	 * 刷新评论
	 */
	private void refresh2() {

		if (createView && !hasData2()) {

			setContentEmpty(true);
			setContentShown(false);
		}

        AsyncHelper.getInstance().async(new Callable<CommentListResult>() {

            @Override
            public CommentListResult call() throws Exception {

                return resourceService.getComments(resId, 1, -1);
            }
        }, new AsyncHelper.UIRunnable<CommentListResult>() {

            @Override
            public void run(CommentListResult t) {
                // Resets paging so the next more2 asks for page 2.
                page2 = 1;
                commentListResult = t;
                updateView(COMMENT);
            }

            @Override
            public void onPreExecute() {

            }
        });

	}

	/**
     * 刷新观看历史
	 */
	private void refresh3() {
        // Same rule as refresh(): hide content only when no history is cached yet.
        if (createView && !hasData3()) {
            setContentEmpty(true);
            setContentShown(false);
        }

        AsyncHelper.getInstance().async(
                new Callable<CoursewareWatchHistoryResult>() {

                    @Override
                    public CoursewareWatchHistoryResult call() throws Exception {
                        return resourceService.getWatchHistory(resId, 1, -1);
                    }
                }, new AsyncHelper.UIRunnable<CoursewareWatchHistoryResult>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void run(CoursewareWatchHistoryResult t) {
                        page3 = 1;
                        watchHistoryResult = t;
                        updateView(WATCH_HISTORY);
                    }
                });
	}


	/**
	 * 判断是否已经有数据
	 */
	private boolean hasData() {
		return resourceResult != null;
	}

	/**
	 * 判断是否已经有评论数据
	 */
	private boolean hasData2() {
		return commentListResult != null;
	}

	/**
	 * 判断是否已经有观看历史数据
	 */
	private boolean hasData3() {
		return watchHistoryResult != null;
	}

	/**
	 * 更多课件评论
	 */
    private void more2() {

        AsyncHelper.getInstance().async(new Callable<CommentListResult>() {

            @Override
            public CommentListResult call() throws Exception {
                // Asks for the page after the last merged one; since page2 rises only on success,
                // a failed load retries the same page.
                return resourceService.getComments(resId, page2 + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<CommentListResult>() {

            @Override
            public void run(CommentListResult t) {
                if (t != null && t.resultCode == 0) {
                    page2++;
                    // Appends into the existing result, so refresh2 must have stored a non-null
                    // one first. pageCount accumulates while dataCount takes the server total:
                    // pages of 10, 10 and 5 with a total of 25 give 10, 20 and 25, and hasMore2
                    // turns false at 25.
                    commentListResult.data.addAll(t.data);
                    commentListResult.pageCount += t.pageCount;
                    commentListResult.dataCount = t.dataCount;
                }
                // Runs even on failure so initData can end the pull indicator.
                updateView(COMMENT);
            }

            @Override
            public void onPreExecute() {

            }
        });
    }
	/**
	 * 更多观看历史
     */
	private void more3() {
        AsyncHelper.getInstance().async(new Callable<CoursewareWatchHistoryResult>() {

            @Override
            public CoursewareWatchHistoryResult call() throws Exception {
                // Same paging rule as more2: page3 + 1 is requested and page3 advances only when
                // the load succeeds.
                return resourceService.getWatchHistory(resId, page3 + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<CoursewareWatchHistoryResult>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(CoursewareWatchHistoryResult t) {
                if (t != null && t.resultCode == 0) {
                    page3++;
                    // Merges like more2: pageCount grows by each page and dataCount is replaced,
                    // which hasMore3 compares.
                    watchHistoryResult.data.addAll(t.data);
                    watchHistoryResult.pageCount += t.pageCount;
                    watchHistoryResult.dataCount = t.dataCount;
                }
                updateView(WATCH_HISTORY);
            }
        });
	}


	/**
	 * id is one of the tab constants; any other value does nothing.
	 */
	private void updateView(int id) {
		if (createView) {

			switch (id) {

			case 1:// 刷新课件信息
				if (hasData()) {
                    // Without access rights the user sees a toast and the activity finishes, yet
                    // initData still runs on the line below.
                    if (!resourceResult.accessRight){
                        Toast.makeText(getActivity(),getString(R.string.no_permissions),Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
					// initData pushes all three cached results, not only this tab's.
					initData();

				} else {

					// A null result leaves the content empty and shows the network-error state.
					setContentEmpty(true);
					setNetworkError(true);
				}

				break;
			case 2://刷新评论
				if (hasData2()) {

					initData();
				} else {
					setContentEmpty(true);
					setNetworkError(true);
				}

				break;
			case 3:// 刷新观看历史
                if (hasData3()) {

                    initData();
                } else {
                    setContentEmpty(true);
                    setNetworkError(true);
                }

                break;

			default:
				break;
			}

		}

	}

	public void initData() {
		myAdapter.setCommentListResult(commentListResult);
		myAdapter.setResourceResult(resourceResult);
		// The name falls back to an empty string when the result or its data is null.
		myAdapter.setResName(resourceResult == null ? "" : resourceResult.data == null ? "" : resourceResult.data.name);
		myAdapter.setWatchHistoryResult(watchHistoryResult);
		myAdapter.notifyDataSetChanged();
        // Ends the indicator of whichever pull started the load.
        listView.onRefreshComplete();

        // Pulling is disabled when the adapter's tab is introduction. Otherwise the fragment's tab
        // field picks the list, and any tab other than COMMENT tests history. Example: comments
        // with dataCount 25 and pageCount 10 give BOTH, and at 25 of 25 only pull-down stays.
        if (1 == myAdapter.getTab()) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            if (tab == COMMENT ? !hasMore2() : !hasMore3()) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
		setContentEmpty(false);
		setContentShown(true);
	}

	/**
	 * 评论时候是否还有数据未加载
	 */
	private boolean hasMore2() {

		// More remains while the server total exceeds the accumulated count; a null result means
		// no more.
		return commentListResult != null
                && commentListResult.dataCount > commentListResult.pageCount;
	}
	/**
	 * 观看历史是否还有数据未加载
	 */
	private boolean hasMore3() {

        // Same test for history: a null result or a count that reached the total stops pull-up.
        return watchHistoryResult != null
                && watchHistoryResult.dataCount > watchHistoryResult.pageCount;
	}

	/**
	 * Request code for the redownload dialog, matched in onActivityResult.
	 */
	private final int AGAIN_DOWNLOAD_REQUEST_CODE = 11100;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_start_or_pause:
				// The tag is compared with equals on the constant, so a button that has no tag yet
				// matches no branch.
				if(tags[0].equals(v.getTag()) && progressCallBack != null){
					progressCallBack.downloadContinue();
				}
				if(tags[1].equals(v.getTag()) && progressCallBack != null){
					progressCallBack.downloadStop();
				}
				if(tags[2].equals(v.getTag())){

					DialogActivity.dialogStringBean dialogStringBean = new DialogActivity.dialogStringBean();
					dialogStringBean.title = getString(R.string.again_download_title);
					dialogStringBean.content = getString(R.string.again_download_content);
					// onActivityResult treats returnButton 2 as confirmation and does nothing for
					// 1 or -1.
					dialogStringBean.positive = getString(R.string.cance);
					dialogStringBean.negative = getString(R.string.ensure);

					Intent mIntent = new Intent(getActivity(),DialogActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("dialogStringBean",dialogStringBean);
					mIntent.putExtras(mBundle);
					startActivityForResult(mIntent,AGAIN_DOWNLOAD_REQUEST_CODE);

				}
				break;
			case R.id.iv_download_delete:

				// The download is stopped before the dialog opens, and the cancel branch in
				// onActivityResult does nothing, so after a cancel it stays stopped.
				if(progressCallBack != null){
					progressCallBack.downloadStop();
				}

				DialogActivity.dialogStringBean dialogStringBean = new DialogActivity.dialogStringBean();
				dialogStringBean.title = getString(R.string.delete_task);
				dialogStringBean.content = getString(R.string.you_want_delete_download_task_really);
				dialogStringBean.positive = getString(R.string.cance);
				dialogStringBean.negative = getString(R.string.delete);

				Intent mIntent = new Intent(getActivity(),DialogActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("dialogStringBean",dialogStringBean);
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent,1001);

				break;

			default:
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {
		// Tab selects what pull-down reloads; introduction and the initial -1 do nothing.
		switch (tab) {
		case INTRODUCE:

			break;
		case COMMENT:
			refresh2();
			break;
		case WATCH_HISTORY:
			refresh3();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StickyListHeadersListView> refreshView) {
		// Pull-up fetches the next page for comments or history; introduction and -1 do nothing.
		switch (tab) {
		case INTRODUCE:

			break;

		case COMMENT:
			more2();
			break;
		case WATCH_HISTORY:
			more3();
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Later async results then skip rendering into the destroyed view.
		createView = false;
	}

	@Override
	public void onDestroy() {
		// Registered in onCreate, removed in onDestroy.
		resourceService.unregisterLoginObserver(dataSetObserver);
		super.onDestroy();
	}

	@Override
	public void downloadSuccess() {
		// The "again" tag makes the next click offer a fresh download.
		iv_startOrPause.setTag(tags[2]);
		iv_startOrPause.setImageResource(R.drawable.download_again);
		llyt_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void downloadFailure() {
	}

	@Override
	public void downloading(int progress) {
		// The value is shown as a percentage, e.g. 42 sets the bar to 42 and the text to "42%".
		pb_progress.setProgress(progress);
		tv_progress.setText(progress+"%");

	}

	@Override
	public void downloadStart() {
		// The running style and the pause icon mark the download as active; a click now stops it.
		pb_progress.setProgressDrawable(getResources()
				.getDrawable(
						R.drawable.progressbar_style));
		iv_startOrPause.setImageResource(R.drawable.download_pause);
		iv_startOrPause.setTag(tags[1]);
		llyt_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void downloadContinue() {
		pb_progress.setProgressDrawable(getResources()
				.getDrawable(
						R.drawable.progressbar_style));
		iv_startOrPause.setImageResource(R.drawable.download_pause);
		iv_startOrPause.setTag(tags[1]);
		llyt_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void downloadStop() {
		// style2 and the start icon mark the paused state; the "start" tag makes a click continue.
		pb_progress.setProgressDrawable(getResources()
				.getDrawable(
						R.drawable.progressbar_style2));
		iv_startOrPause.setImageResource(R.drawable.download_start);
		iv_startOrPause.setTag(tags[0]);
		llyt_progress.setVisibility(View.VISIBLE);
		tv_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void downloadDelete() {
		// Hides only the strip; the button's tag keeps its last state.
		llyt_progress.setVisibility(View.GONE);
		tv_progress.setVisibility(View.GONE);
	}
}
