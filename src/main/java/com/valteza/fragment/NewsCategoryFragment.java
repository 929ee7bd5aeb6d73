/*
 * Shows one news category as a pull-to-refresh list whose first item can also appear as a
 * clickable banner header. onCreate reads the category id from the arguments and starts a page-1
 * load. refresh and more fetch on a background thread through AsyncHelper and hand each result to
 * updateView, which rebuilds the banner, feeds the adapter and sets the list's pull modes.
 * updateView does nothing until onActivityCreated sets createView, so a load that finishes earlier
 * is only stored, and onActivityCreated then refreshes again if data is already held. Item and
 * banner clicks open NewDetailActivity with the chosen item under the key "newBean".
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.activity.NewDetailActivity;
import com.valteza.adapter.NewsItemAdapter;
import com.valteza.api.bean.news.TitleBarItemListResult;
import com.valteza.api.bean.news.TitleBarItemListResult.Data;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.AsyncHelper.UIRunnable;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.NewsService;
import com.valteza.service.impl.AbstractNewsService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * 新闻分类内容Fragment
 * 
 */
public class NewsCategoryFragment extends ProgressFragment implements
		OnItemClickListener, OnRefreshListener2<ListView> {

	private NewsService newsService;

	private static final String TITLEID = "titleId";

	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Category id read from the arguments in onCreate and passed to every fetch.
	 */
	private int id;

	/**
	 * Last page merged into itemListResult; more asks for page + 1.
	 */
	private int page = 1;

	/**
	 * Holds every loaded item, with load-more pages appended in place; null means nothing has
	 * arrived yet, which is what hasData tests.
	 */
	private TitleBarItemListResult itemListResult;
	private NewsItemAdapter mAdapter;
	/**
	 * True between onActivityCreated and onDestroyView; updateView touches views only while it is
	 * set.
	 */
	private boolean createView = false;
	/**
	 * isHasBanner records that data item 0 is shown as bannerView rather than in the list, which
	 * hasMore and the removal in updateView rely on.
	 */
	private boolean isHasBanner = false;
	private View bannerView;
	/**
	 * True for a page-1 refresh and false for a load-more; updateView reads it to decide whether
	 * to rebuild the banner and drop item 0.
	 */
	private boolean isRefresh = false;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Banner image options: the banner drawable stands in for an empty or failed URL, and images
	 * are cached in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.news_banner)
			.showImageOnFail(R.drawable.news_banner).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	/**
	 * 获取实例
	 */
	public static NewsCategoryFragment getInstance(int titleId) {
		// The title id goes into the arguments so onCreate can read it back when the framework
		// re-creates the fragment.
		NewsCategoryFragment fragment = new NewsCategoryFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(TITLEID, titleId);
		fragment.setArguments(mBundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pullToRefreshListView = (PullToRefreshListView) inflater.inflate(
				R.layout.listview_newscategory, container, false);

		pullToRefreshListView.getRefreshableView().setFooterDividersEnabled(
				true);

		// BOTH allows pull-down refresh and pull-up load-more; updateView narrows this to
		// PULL_FROM_START once everything is loaded.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		// mAdapter is built in onCreate, which runs before onCreateView, so it is already set
		// here.
		pullToRefreshListView.setAdapter(mAdapter);

		// The list is not returned here; it becomes the base class's content in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(pullToRefreshListView);
		createView = true;
		// If data arrived before the view existed it is reloaded now; otherwise the pending
		// callback will render it, since createView is now true.
		if (hasData()) {
			refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsService = AbstractNewsService.newInstance(getActivity());
		mAdapter = new NewsItemAdapter(getActivity());
		id = getArguments().getInt(TITLEID);
		// Starts loading before any view exists; the result is only stored until createView is
		// set.
		refresh();
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				// A refresh removes the previous banner so a new one can be built from the fresh
				// first item.
				if (isRefresh && bannerView != null) {
					pullToRefreshListView.getRefreshableView().removeHeaderView(
							bannerView);
					bannerView = null;
					isHasBanner = false;
				}
				if (itemListResult.data != null
						&& itemListResult.data.size() > 0) {
					final Data data = itemListResult.data.get(0);
					int counts = pullToRefreshListView.getRefreshableView()
							.getHeaderViewsCount();

					// Only one header is present before the banner is added (the one the
					// pull-to-refresh list adds); a refresh removes the old banner first, so only
					// a load-more sees two headers and skips this.
					if (1 == counts && data != null
							&& data.bannerPhotoUrl != null
							&& !"".equals(data.bannerPhotoUrl)) {
						View headerView = LayoutInflater.from(getActivity())
								.inflate(R.layout.new_item_banner, null);

						headerView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										NewDetailActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("newBean", data);
								intent.putExtras(mBundle);
								startActivity(intent);
							}
						});

						TextView tv_title = (TextView) headerView
								.findViewById(R.id.tv_banner_title);
						ImageView iv_icon = (ImageView) headerView
								.findViewById(R.id.iv_banner_icon);
						tv_title.setText(data.title);
						imageLoader.displayImage(data.bannerPhotoUrl, iv_icon,
								options);
						pullToRefreshListView.getRefreshableView()
								.addHeaderView(headerView);
						bannerView = headerView;
						isHasBanner = true;
					}

					// On a refresh the first item is shown as the banner, so it is dropped from
					// the list data; on a load-more it stays. isHasBanner is reset on each refresh
					// before the banner is rebuilt.
					if (isHasBanner && isRefresh) {
						itemListResult.data.remove(0);
					}
					mAdapter.setData(itemListResult);
					mAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
					// hasMore decides whether pull-up load-more stays available.
					if (hasMore()) {
						pullToRefreshListView.setMode(Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(Mode.PULL_FROM_START);
					}
					mAdapter.notifyDataSetChanged();
				} else {

					// Empty-category case: an empty view with a message is shown and only
					// pull-down refresh remains.
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.layout_category_null, null);
					((TextView) view.findViewById(R.id.tv_null_content))
							.setText(R.string.have_no_download_any_new);
					pullToRefreshListView.getRefreshableView().setEmptyView(
							view);
					if (itemListResult.data != null) {
						mAdapter.setData(itemListResult);
					}
					pullToRefreshListView.setMode(Mode.PULL_FROM_START);
					mAdapter.notifyDataSetChanged();
					pullToRefreshListView.onRefreshComplete();
				}
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// A null result from the service is shown as a network error.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	private boolean hasData() {
		return itemListResult != null;
	}

	/**
	 * The banner item was removed from data, so it is added back before comparing with the server
	 * total; for example 19 items plus a banner make 20, and with dataCount 25 more pages remain.
	 */
	private boolean hasMore() {
		int size;
		if (isHasBanner) {
			size = itemListResult.data.size() + 1;
		} else {
			size = itemListResult.data.size();
		}
		return itemListResult != null && itemListResult.dataCount > (size);
	}

	@Override
	public void refresh() {
		// Set before the request so updateView treats the result as a fresh first page.
		isRefresh = true;
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}

		AsyncHelper.getInstance().async(
				new Callable<TitleBarItemListResult>() {

					@Override
					public TitleBarItemListResult call() throws Exception {
						return newsService.getNewsDocumentById(id, 1, -1);

					}
				}, new UIRunnable<TitleBarItemListResult>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void run(TitleBarItemListResult result) {
						itemListResult = result;
						// Resetting to 1 makes the next load-more request page 2.
						page = 1;
						updateView();
					}

				});

	}

	private void more() {
		// Marks the result as an extra page, so updateView keeps the banner and item 0.
		isRefresh = false;
		AsyncHelper.getInstance().async(
				new Callable<TitleBarItemListResult>() {
					@Override
					public TitleBarItemListResult call() throws Exception {
						return newsService.getNewsDocumentById(id, page + 1, -1);
					}
				}, new UIRunnable<TitleBarItemListResult>() {
					@Override
					public void run(TitleBarItemListResult result) {
						// Only a non-null result with resultCode 0 is merged, and page advances
						// only then, so a failed load-more asks for the same page next time.
						if (result != null && result.resultCode == 0) {
							page += 1;
							itemListResult.data.addAll(result.data);
							// pagerCount is summed across pages while dataCount is replaced with
							// the server's latest total.
							itemListResult.pagerCount += result.pagerCount;
							itemListResult.dataCount = result.dataCount;
						}
						updateView();
					}

					@Override
					public void onPreExecute() {
					}

				});
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), NewDetailActivity.class);
		Bundle mBundle = new Bundle();
		int counts = pullToRefreshListView.getRefreshableView()
				.getHeaderViewsCount();
		// List positions include header views; with the list's own header and a banner, counts is
		// 2, so position 2 maps to data index 0.
		Data data = itemListResult.data.get(position - counts);
		mBundle.putSerializable("newBean", data);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2#
	 * onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		more();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so async results arriving after the view is gone are stored but not drawn.
		createView = false;
	}

}
