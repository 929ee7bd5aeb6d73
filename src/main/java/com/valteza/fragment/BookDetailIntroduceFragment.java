/*
 * Loads one resource for the courseware id in the arguments and shows its memo as HTML in a single
 * TextView, inside ProgressFragment's content/empty/error container. The request starts in
 * onCreate. Its callback stores the result and draws only when createView is true, which
 * onActivityCreated sets and nothing here clears.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.ResourceService;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class BookDetailIntroduceFragment extends ProgressFragment {
	private TextView tv_introduce;
	private View view;
	private ResourceService resourceService;
	private ResourceResult resourceResult;


	
	private boolean createView = false;
	public static Fragment newInstance(int resId){
		Fragment fragment = new BookDetailIntroduceFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("coursewareId", resId);
		fragment.setArguments(mBundle);
		return fragment;
		
	}
	
	private int getResId(){
		return getArguments().getInt("coursewareId");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceService = AbstractResourceService.newInstance_2(getActivity());
		refresh();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bookdetail_introduce, container,false);
		tv_introduce = (TextView) view.findViewById(R.id.tv_book_introduce);

		return  super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
 		createView = true;
	}

	private boolean hasData(){
		return resourceResult!=null;
	}
	
	
	@Override
	public  void refresh() {
		super.refresh();
		// Blanks the screen only when nothing has loaded yet and the view exists.
		if(createView && !hasData()){
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ResourceResult>() {
 
			@Override
			public ResourceResult call() throws Exception {
					return resourceService.getResource(getResId(), 2);
			}
		}, new AsyncHelper.UIRunnable<ResourceResult>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ResourceResult t) {
				// Replaced unconditionally, including with null, so a failed reload turns a shown
				// introduction into the network error.
				resourceResult = t;
				updateView();
			}
		});
	}
	
	private void updateView(){
		if(createView){
			if(hasData()){
				
				ResourceItemBean data = resourceResult.data;			
				// Eight non-breaking spaces indent the paragraph, and memo is inserted into the
				// HTML as it is, so any markup in it is interpreted; when data is null, an empty
				// paragraph is shown.
				tv_introduce.setText(Html.fromHtml("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ (data==null?"":(data.memo)) +"</p>"));
			
				setContentEmpty(false);
				setContentShown(true);
			}else{
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}
}
