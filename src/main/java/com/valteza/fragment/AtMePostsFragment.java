/*
 * Shows a pull-to-refresh list of posts fetched from the forum service and opens a tapped post in
 * ContainerActivity. Loading starts in onCreate, before any view exists, so results are stored in
 * postListResult and updateView draws them only once createView is true. onActivityCreated then
 * draws whatever has already arrived. refresh replaces the data and resets page to 1, more appends
 * the next page, and updateView turns pull-up loading on or off from the totals.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.PostsAdapter;
import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.BBSService;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class AtMePostsFragment extends ProgressFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

   private PullToRefreshListView pullToRefreshListView;
   private PostsAdapter myAdapter;

   private TitleBar titleBar;

   private View contentView;
   /**
    * True from onActivityCreated until onDestroyView; updateView and both loaders check it before
    * touching views.
    */
   private boolean createView = false;

   private BBSService bbsService;
   /**
    * Merged result of all pages loaded so far; null until the first successful refresh, which is
    * what hasData tests.
    */
   private PostListResult postListResult;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
      bbsService = AbstractBBSService.newInstance_2(getActivity());
      myAdapter = new PostsAdapter(getActivity());
      refresh();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // The list layout is kept in contentView and only handed to the base class in
      // onActivityCreated; the view returned here comes from ProgressFragment.
      contentView = inflater.inflate(R.layout.listview_columns, container, false);
      contentView.findViewById(R.id.search_layout).setVisibility(View.GONE);
      /* 开始列表 */
      pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(com.valteza.api.R.id.listView);
      pullToRefreshListView.setOnRefreshListener(this);
      // Pull-up loading starts off, and updateView enables it only when more posts remain.
      pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      pullToRefreshListView.setAdapter(myAdapter);
      pullToRefreshListView.setOnItemClickListener(this);
      pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
      /* 结束列表 */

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
      return postListResult != null;
   }

   /**
    * More posts remain while the server total exceeds the summed pagerCount; for example dataCount
    * 25 with pagerCount 10 after the first page enables pull-up, and it turns off once appended
    * pages bring the sum to 25.
    */
   private boolean hasMore() {
      return postListResult != null && postListResult.dataCount > postListResult.pagerCount;
   }

   @Override
   public void refresh() {
      super.refresh();
      // The progress state shows only when nothing has loaded yet, so refreshing a list that is
      // already on screen keeps the old posts visible.
      if (createView && !hasData()) {
         setContentEmpty(true);
         setContentShown(false);
      }
      AsyncHelper.getInstance().async(new Callable<PostListResult>() {

         @Override
         public PostListResult call() throws Exception {

            // Always requests page 1; the other arguments are passed as they stand.
            return bbsService.getCollect(3, 1, -1);

         }
      }, new AsyncHelper.UIRunnable<PostListResult>() {

         @Override
         public void run(PostListResult t) {

            // A null or non-zero result keeps the previous data and page, and updateView still
            // runs, so the refresh indicator stops if data exists or the error state shows if it
            // does not.
            if (t != null && t.resultCode == 0) {
               page = 1;
               postListResult = t;
            }

            updateView();

         }

         @Override
         public void onPreExecute() {
         }
      });
   }

   /**
    * Number of the last page merged into postListResult; more requests page + 1 and advances it
    * only on success.
    */
   int page = 1;

   public void more() {
      if (createView && !hasData()) {
         setContentEmpty(true);
         setContentShown(false);
      }
      AsyncHelper.getInstance().async(new Callable<PostListResult>() {

         @Override
         public PostListResult call() throws Exception {

            return bbsService.getCollect(3, page + 1, -1 );

         }
      }, new AsyncHelper.UIRunnable<PostListResult>() {

         @Override
         public void run(PostListResult t) {
            // New posts are appended to the existing list, pagerCount is summed across pages, and
            // dataCount takes the latest total, which hasMore compares against.
            if (t != null && t.resultCode == 0) {
               page++;
               postListResult.data.addAll(t.data);
               postListResult.pagerCount += t.pagerCount;
               postListResult.dataCount = t.dataCount;
            }

            updateView();

         }

         @Override
         public void onPreExecute() {

         }
      });
   }

   private void updateView() {
      // Results that arrive while no view exists are kept and drawn later from onActivityCreated.
      if (!createView) {
         return;
      }

      if (hasData()) {
         pullToRefreshListView.onRefreshComplete();
         myAdapter.setPostListResult(postListResult);
         myAdapter.notifyDataSetChanged();
         if (hasMore()) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
         } else {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
         }
         setContentEmpty(false);
         setContentShown(true);
      } else {
         // With nothing loaded at all, the network error state is shown.
         setContentEmpty(true);
         setNetworkError(true);
      }

   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         default:
            break;
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      createView = false;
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
   public void onItemClick(AdapterView<?> parent, View view, int position_, long id) {

      // Click positions include the pull-to-refresh header views, so these are subtracted; a click
      // on a header gives a negative index and is ignored.
      final int headerViews = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
      final int position = position_ - headerViews;

      if (position < 0) {
         return;
      }

      PostBean postBean = myAdapter.getItem(position);

      Intent intent = new Intent(getActivity(), ContainerActivity.class);
      intent.putExtra("title", getString(R.string.community_postTitle));
      intent.putExtra("className", PostFragment.class.getName());
      // Opens PostFragment inside ContainerActivity, passing the tapped post's id in the bundle
      // built by PostFragment.getBundle.
      intent.putExtra("bundleExtra1", PostFragment.getBundle(postBean.id));
      startActivity(intent);

   }

}
