/*
 * Shows a pull-to-refresh list of forum columns for the category id held in the fragment
 * arguments. Each load runs through the BBS service on a background thread and its result is
 * applied on the UI thread. refresh() reloads page one and replaces the cached ColumnListResult,
 * more() appends the next page, and updateView() pushes the cache into the adapter. The createView
 * flag is set in onActivityCreated and cleared in onDestroyView, so a load finishing while no
 * views exist only updates the cache. Taps open a posts screen for leaf columns or a nested column
 * list, always carrying rootCategoryId forward.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.adapter.ColumnsAdapter;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.ColumnBean;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class ColumnsFragment extends ProgressFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener{
	/**
	 * Argument key shared by newFragment, getBundle and getCategoryId, so the id written by either
	 * factory is the one read back.
	 */
	private final static String CATEGORYID = "categoryId";
	
	private View contentView;
	private TitleBar titleBar;
	private View rightMenu;
	private boolean createView = false;
	
	private InputMethodManager imm;
	private AbstractBBSService bbsService;
	
	private AutoCompleteTextView auto_content;
	private ImageView iv_search;
	
	private PullToRefreshListView pullToRefreshListView;
    private ColumnsAdapter myAdapter;
    
    public static Fragment newFragment(int categoryId) {
    	ColumnsFragment fragment = new ColumnsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		fragment.setArguments(bundle);
		return fragment;
    }
    
    /**
     * Returns only the arguments, for screens opened through an Intent that names this class, as
     * onItemClick does.
     */
    public static Bundle getBundle(int categoryId) {
    	Bundle bundle = new Bundle();
		bundle.putInt(CATEGORYID, categoryId);
		return bundle;
    }
    
    /**
     * Falls back to 0 when there are no arguments or the key is absent.
     */
    private int getCategoryId() {
    	return getArguments() != null ? getArguments().getInt(CATEGORYID, 0) : 0;
    }
    
    /**
     * 列表中新增新栏目/帖子时，需要传递rootCategoryId
     */
    private int getRootCategoryId(){
    	// Neither factory sets this key; callers add it themselves, and it defaults to 0, so a
    	// fragment given no arguments has equal root and category ids.
    	return getArguments()!=null?getArguments().getInt("rootCategoryId", 0):0;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.bbsService = AbstractBBSService.newInstance_2(getActivity());
		
		myAdapter = new ColumnsAdapter(getActivity()){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Without a logged-in user, the rows are redrawn from the adapter data before the
				// login screen opens, rather than keeping the toggled state.
				if(bbsService.getCurrentUser() == null){
					notifyDataSetChanged();
					OpenActivityHelper.login(getActivity());
				}else{
					final boolean collect = isChecked;
					// The button tag must hold the row index as text, or parseInt throws.
					final int position = Integer.parseInt(buttonView.getTag().toString());
					AsyncHelper.getInstance().async(new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							Result result = null;
							if(collect){
								result = bbsService.collect(getItem(position).id, 2, -1);
							}else{
								result = bbsService.cancelCollect(getItem(position).id, 2, -1);
							}
							if(result != null){
								// Yields the state the column ends in: the requested one on
								// resultCode 0, otherwise its opposite; a null result also counts
								// as failure. Example: following (collect true) with resultCode 3
								// returns false.
								return result.resultCode == 0 ? collect : !collect;
							}else{
								return !collect;
							}
						}
					}, new AsyncHelper.UIRunnable<Boolean>() {
						@Override
						public void onPreExecute() {}
						@Override
						public void run(Boolean r) {
							// r matches collect only on success; on a mismatch the failure toast
							// shows and the list is redrawn from isFocus.
							getItem(position).isFocus = r ? 1 : 0;
							if(collect && r){
								Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_LONG).show();
							}else if(!collect && !r){
								Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(getActivity(), collect ? "关注失败" : "取消关注失败", Toast.LENGTH_LONG).show();
								notifyDataSetChanged();
							}
						}});
					}
				}
		};
		// First load starts before any view exists; createView is still false, so the result is
		// only cached until updateView runs again.
		refresh();
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field until onActivityCreated hands it to setContentView; the view returned
		// here is the one from super.onCreateView.
		contentView =  inflater.inflate(R.layout.listview_columns, container, false);
		
		auto_content = (AutoCompleteTextView) contentView.findViewById(R.id.et_book_search_content);
		auto_content.setHint(getString(R.string.search_key));
		iv_search = (ImageView) contentView.findViewById(R.id.iv_book_search_button);
		iv_search.setOnClickListener(this);
		
		pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(com.valteza.api.R.id.listView);
		ListView tempListView = pullToRefreshListView.getRefreshableView();
        ViewGroup viewGroup = (ViewGroup) pullToRefreshListView.getRefreshableView().getParent();
        // The ListView is detached before going into the wrapper's frame because an Android view
        // can have only one parent; the wrapper then takes its old place, so the create button
        // sits inside the refresh area.
        viewGroup.removeAllViews();

        ViewGroup wrapListView = (ViewGroup) inflater.inflate(R.layout.wrap_listview, viewGroup, false);
        Button btn_create_column = (Button) wrapListView.findViewById(R.id.btn_create_column);
        
        btn_create_column.setOnClickListener(this);
        // The create button appears only on the root level, where both ids match.
        if(getRootCategoryId() == getCategoryId()){
        	btn_create_column.setVisibility(View.VISIBLE);
        }else{
        	btn_create_column.setVisibility(View.GONE);
        }
        FrameLayout frameLayout = (FrameLayout) wrapListView.findViewById(com.valteza.api.R.id.fragment_container);
        frameLayout.addView(tempListView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
     
        viewGroup.addView(wrapListView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setMode(PullToRefreshListView.Mode.PULL_FROM_START);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		pullToRefreshListView.getRefreshableView().setDivider(new ColorDrawable(0));
		// Transparent 10dp gap converted with the display density, e.g. 20 px at density 2.0.
		pullToRefreshListView.getRefreshableView().setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		
		// Inflated without a parent because it is attached to the title bar in onActivityCreated
		// and removed again in onDestroyView.
		rightMenu = inflater.inflate(R.layout.sendpost_menu, null);
		rightMenu.findViewById(R.id.tv_sendPost).setOnClickListener(this);

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		titleBar.addRightMenu(rightMenu);
		// Set after setContentView so updateView only touches views that exist.
		createView = true;
	}
	
	private ColumnListResult columnListResult;
	private boolean hasData(){
    	// Becomes true after the first successful refresh and stays true, since failed loads never
    	// clear the cache.
    	return columnListResult != null;
    }
    private boolean hasMore(){
    	// Example: dataCount 25 with pages of 10, 10 and 5 gives pagerCount 10, 20, 25, so more
    	// pages are offered until the third page arrives.
    	return columnListResult != null && columnListResult.dataCount > columnListResult.pagerCount;
    }
	@Override
	public void refresh() {
		super.refresh();
		// Switches to the empty progress state only when views exist and nothing has loaded yet.
		if(createView && !hasData()){ setContentEmpty(true); setContentShown(false); }
		AsyncHelper.getInstance().async(new Callable<ColumnListResult>() {
			@Override
			public ColumnListResult call() throws Exception {
				return bbsService.getColumn(getCategoryId(), 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ColumnListResult>() {
			@Override
			public void onPreExecute() {}
			@Override
			public void run(ColumnListResult r) {
				if(r != null && r.resultCode == 0){
					// A successful reload resets paging and replaces the whole list; updateView
					// runs whether or not the load succeeded.
					page = 1;
					columnListResult = r;
				}
				updateView();
			}});
	}
	
	/**
	 * Last page number loaded; more() asks for page + 1 and only advances on success, so a failed
	 * request retries the same page.
	 */
	int page = 1;
	public void more() {
		if(createView && !hasData()){ setContentEmpty(true); setContentShown(false); }
		AsyncHelper.getInstance().async(new Callable<ColumnListResult>() {
			@Override
			public ColumnListResult call() throws Exception {
				return bbsService.getColumn(getCategoryId(), page + 1, -1);
			}
		}, new AsyncHelper.UIRunnable<ColumnListResult>() {
			@Override
			public void onPreExecute() {}
			@Override
			public void run(ColumnListResult r) {
				if(r != null && r.resultCode == 0){
					page++;
					// Pages are appended, pagerCount grows by each page's count and dataCount
					// takes the latest total.
					columnListResult.data.addAll(r.data);
					columnListResult.pagerCount += r.pagerCount;
					columnListResult.dataCount = r.dataCount;
				}
				updateView();
			}});
	}
	
	private void updateView(){
		if(createView){
	    	if(hasData()){
	    		// Ends the pull indicator; mode BOTH enables pull-up loading only while hasMore
	    		// holds.
	    		pullToRefreshListView.onRefreshComplete();
	    		myAdapter.setColumnListResult(columnListResult);
	    		myAdapter.notifyDataSetChanged();
	    		if(hasMore()){
	    			pullToRefreshListView.setMode(PullToRefreshListView.Mode.BOTH);
	    		}else{
	    			pullToRefreshListView.setMode(PullToRefreshListView.Mode.PULL_FROM_START);
	    		}
	    		setContentEmpty(false);
	    		setContentShown(true);
	    	}else{
	    		// Reached only when no load has ever succeeded.
	    		setContentEmpty(true);
	    		setNetworkError(true);
	    	}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_book_search_button:
			String content = auto_content.getText().toString();
			// An empty query shows a toast and opens no search.
			if(content == null || "".equals(content)){
				Toast.makeText(getActivity(), getString(R.string.search_content_can_not_null), Toast.LENGTH_SHORT).show();
				return;
			}
			toSearch(content);
			break;
		case R.id.tv_sendPost://发表帖子
			if(bbsService.getCurrentUser() == null){
				OpenActivityHelper.login(getActivity());
			}else{
				bbsService.saveUserOperate("COMMUNITY_POSTED");
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("title", getString(R.string.sendPost));
				intent.putExtra("className", SendPostFragment.class.getName());
				// The post screen gets the current category plus the root id.
				Bundle bundle = SendPostFragment.getBundle(getCategoryId());
				bundle.putInt("rootCategoryId", getRootCategoryId());
				intent.putExtra("bundleExtra1", bundle);
				startActivity(intent);
			}
			break;
		case R.id.btn_create_column://创建新栏目
			if(bbsService.getCurrentUser() == null){
				OpenActivityHelper.login(getActivity());
			}else{
				showAddColumnDialog();
			}
			break;
		}
	}
	
	private AddColumnDialog addColumnDialog;
	private void showAddColumnDialog(){
		// One dialog is created lazily and reused; its dismiss clears the name field for the next
		// opening.
		if(addColumnDialog == null){
			addColumnDialog = new AddColumnDialog(getActivity());
			addColumnDialog.show();
		}else{
			addColumnDialog.show();
		}
	}
	
	/**
	 * Inner class so it can use the fragment's imm and addNewColumn.
	 */
	class AddColumnDialog extends Dialog implements View.OnClickListener{
		EditText et_name = null;
		public AddColumnDialog(Context context) {
			super(context, R.style.MyTransparent);
			setCanceledOnTouchOutside(true);
			setContentView(R.layout.create_column_dialog);
			findViewById(R.id.btn_add_cance).setOnClickListener(this);
			findViewById(R.id.btn_add_ensure).setOnClickListener(this);
			et_name = (EditText)findViewById(R.id.et_add_column);
		}
		
		@Override
		public void show() {
			super.show();
			//延时显示软键盘
			Timer timer = new Timer();
			// The keyboard request runs after a short delay on the Timer's own background thread,
			// not straight after show.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					imm.showSoftInput(et_name, 0);
				}
			}, 98);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			// Touching outside cancels the dialog, which also ends here, so every close clears the
			// field.
			et_name.setText("");
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add_cance:
				dismiss();
				break;
			case R.id.btn_add_ensure:
				// Trimmed, so input of only spaces counts as empty.
				String name = et_name.getText().toString().trim();
				addNewColumn(name);
				break;
			}
		}
	}
	
	private void addNewColumn(String columnName){
		if(columnName == null || "".equals(columnName)){
			showToast("输入名称不能为空！");
			return;
		}
		// Length after trimming must be 2 to 15 UTF-16 chars inclusive; e.g. " a " becomes "a",
		// length 1, and is rejected.
		if(!(columnName.length() >=2 && columnName.length() <=15)){
			showToast("输入的名称字数不能小于2或者大于15！");
			return;
		}
		creatNewColumn(columnName);
	}
	
	private void creatNewColumn(final String columnName){
		AsyncHelper.getInstance().async(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				// The new column is added under the root category, not the one shown.
				return bbsService.addColumn(getRootCategoryId(), columnName);
			}
		}, new AsyncHelper.UIRunnable<Result>() {
			@Override
			public void onPreExecute() {}
			@Override
			public void run(Result r) {
				if(r!=null){
					if(r.resultCode==0){
						// Success closes the dialog and reloads the list; a failure leaves the
						// dialog open and shows the server's message.
						addColumnDialog.dismiss();
						refresh();
						showToast("新增新栏目成功");
					}else{
						showToast("新增新栏目失败，原因："+r.msg);
					}
				}else{
					showToast("新增新栏目失败!");
				}
			}});
	}
	
	private void showToast(String text){
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 跳转到搜索页面
	 */
	private void toSearch(String content){
		Intent intent = new Intent(getActivity(), ContainerActivity.class);
		intent.putExtra("title", getString(R.string.search_result));
		intent.putExtra("className", ColumnSearchResultFragment.class.getName());
		Bundle mBundle = new Bundle();
		mBundle.putString("key", content);
		intent.putExtra("bundleExtra1", mBundle);
		startActivity(intent);
	}
	
	@Override
	public void onDestroyView() {
		// Removes the menu added in onActivityCreated; clearing createView afterwards stops late
		// async results from touching views.
		titleBar.removeRightMenu(rightMenu);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views; they are subtracted to get the adapter index, and
		// taps on headers are ignored.
		int headerViewsCount = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
		if(position < headerViewsCount) return;
		ColumnBean data = myAdapter.getItem(position - headerViewsCount);
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", data.name);
			Bundle bundle;
			// isLeaf 1 opens that column's posts; any other value opens a nested column list for
			// its id. Both pass rootCategoryId unchanged, so nested levels hide the create button
			// unless their id equals the root.
			if(data.isLeaf == 1){
				intent.putExtra("className", PostsFragment.class.getName());
				bundle = PostsFragment.getBundle(data.id);
				bundle.putInt("rootCategoryId", getRootCategoryId());
				intent.putExtra("bundleExtra1", bundle);
			}else{
				intent.putExtra("className", ColumnsFragment.class.getName());
				bundle = ColumnsFragment.getBundle(data.id);
				bundle.putInt("rootCategoryId", getRootCategoryId());
				intent.putExtra("bundleExtra1", bundle);
			}
			startActivity(intent);
	}
}
