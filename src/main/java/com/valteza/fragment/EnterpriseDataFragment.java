/*
 * Lists enterprise learning statistics in a pull-to-refresh list. The first row sums up the whole
 * enterprise and the other rows give per-course figures. Call fetches everything in one request,
 * puts the summary in front as an added row, and when the request fails, moves the server message
 * into the empty view. The adapter uses two row layouts, chosen by position.
 */
package com.valteza.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.MyAdapter;
import com.valteza.MyListFragment;
import com.valteza.api.bean.ListResult2;
import com.valteza.worklearn.R;
import com.valteza.worklearnbusi.WorklearnService;
import com.valteza.worklearnbusi.bean.EnterpriseData;
import com.valteza.worklearnbusi.impl.AbstractWorklearnService;

import java.util.ArrayList;

public class EnterpriseDataFragment extends MyListFragment<EnterpriseData.Data> {
	
    WorklearnService worklearnService;
    MyAdapter<EnterpriseData.Data> myAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        worklearnService = AbstractWorklearnService.newInstance(getActivity());
        myAdapter = new MyAdapter<EnterpriseData.Data>(getActivity()){
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				final EnterpriseData.Data data = getItem(position);
				if(convertView==null){
					// Position 0 is the summary row. With two view types, the list recycles header
					// and item views separately, so a reused convertView always has the matching
					// layout and holder. Both layouts must contain all four ids.
					convertView = inflater.inflate(getItemViewType(position)==0 ? R.layout.enterprise_data_head : R.layout.enterprise_data_item, parent,false);
					viewHolder = new ViewHolder();
					viewHolder.tv_title =  (TextView) convertView.findViewById(com.valteza.api.R.id.tv_title);
					viewHolder.tv_numberOfPeople =  (TextView) convertView.findViewById(R.id.tv_numberOfPeople);
					viewHolder.tv_classHours =  (TextView) convertView.findViewById(R.id.tv_classHours);
					viewHolder.tv_numberOfcertification =  (TextView) convertView.findViewById(R.id.tv_numberOfcertification);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				
				// The summary row's title holds the enterprise unit, which Call copies into
				// eduCurriculaName. The double small tags shrink the unit suffix twice.
				viewHolder.tv_title.setText((getItemViewType(position)==0 ? "企业名称：" : "课程名称：") + ( TextUtils.isEmpty(data.eduCurriculaName) ? "" :  data.eduCurriculaName ) );
				viewHolder.tv_numberOfPeople.setText(Html.fromHtml(data.totalUser + "<small><small>人</small></small>"));
				viewHolder.tv_classHours.setText(Html.fromHtml(data.totalHours + "<small><small>学时</small></small>"));
				viewHolder.tv_numberOfcertification.setText(Html.fromHtml(data.totalDiplomaUser + "<small><small>" + ( getItemViewType(position)==0 ? "个" : "人" ) + "</small></small>"));
				return convertView;
			}
			
			@Override
			public int getItemViewType(int position) {
				return position==0 ? 0 : 1;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			class ViewHolder{
				TextView tv_title;
				TextView tv_numberOfPeople;
				TextView tv_classHours;
				TextView tv_numberOfcertification;
			}
		};
	}
	
	@Override
	public PullToRefreshListView getListView() {
		PullToRefreshListView listView = super.getListView();
		// Applied each time the list view is requested: no dividers and a gray background.
		listView.getRefreshableView().setDivider(null);
		listView.setBackgroundResource(R.color.bg_gray);
		return listView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public ListResult2<EnterpriseData.Data> Call(int page) {
		EnterpriseData enterpriseData = worklearnService.getEnterpriseData();
		if(enterpriseData!=null && enterpriseData.resultCode==0){
			EnterpriseData.Data headData = new EnterpriseData.Data();
			headData.eduCurriculaName = enterpriseData.unit;
			headData.totalUser = enterpriseData.totalUser;
			headData.totalHours = enterpriseData.totalHours;
			headData.totalDiplomaUser = enterpriseData.totalDiplomaUser;
			if(enterpriseData.data==null){
				enterpriseData.data = new ArrayList<EnterpriseData.Data>();
			}
			
			enterpriseData.data.add(0, headData);
			enterpriseData.dataCount++;
			enterpriseData.pageCount++;
		}
		// On a non-zero code, the message is kept and the code is reset to 0. The text is posted
		// to the empty view's queue so it is set on the UI thread. It is dropped if
		// getDataNullView has not yet built the view.
		if(enterpriseData!=null && enterpriseData.resultCode!=0){
			enterpriseData.resultCode = 0;
			if(emptyView!=null){
				final String msg = enterpriseData.resultMsg;
				final TextView textView = (TextView) emptyView.findViewById(R.id.tv_null_content);
				textView.post(new Runnable() {
					public void run() {
						textView.setText(msg);
					}
				});
			}
		}
		return enterpriseData;
	}
	
	@Override
	public MyAdapter<EnterpriseData.Data> getmAdapter() {
		return myAdapter;
	}
	
	View emptyView; 
	@Override
	public View getDataNullView() {
		// Built once and reused, so Call's message lands on the same view the list shows.
		if(emptyView==null){
			emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_null,null);
		}
		return emptyView;
	}
	
}
