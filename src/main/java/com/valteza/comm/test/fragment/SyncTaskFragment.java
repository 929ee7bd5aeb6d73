/*
 * Lists the sync tasks of a SyncTaskHelper that the hosting activity returns from
 * getSystemService. Each row shows a task's name, its progress, a start/stop toggle and a
 * selection checkbox. The adapter keeps no copy of the tasks and re-reads getAllSyncTaskInfo on
 * every call. A download observer on the helper redraws the list when it fires. Toggles, the
 * long-press start/stop/delete/open menu and the stop-all options item all forward to the helper,
 * which is set in onViewCreated and cleared in onDestroy.
 */
package com.valteza.comm.test.fragment;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valteza.comm.R;
import com.valteza.comm.sync.SyncTask;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.FileOpener;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.test.adapter.MultiChoiceBaseAdapter;
import com.valteza.comm.test.bean.synctask.EncryptionDownloadParamBean;

public class SyncTaskFragment extends ListFragment implements CompoundButton.OnCheckedChangeListener {

 	SyncTaskHelper syncTaskHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@SuppressLint("ServiceCast")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The hosting activity must answer this service name with a SyncTaskHelper; any other
		// object fails the cast here.
		syncTaskHelper = (SyncTaskHelper)getActivity().getSystemService("synctask_service");
		
		// Redraws only, because getCount and getItem already read the helper's current list on
		// each call.
		syncTaskHelper.registerDownloadObserver(new DataSetObserver() {
			@Override
			public void onChanged() {				
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		});
		
		BaseAdapter baseAdapter = new MultiChoiceBaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				// Only a new row is inflated and its child views cached; a recycled row reuses the
				// ViewHolder stored in its tag.
				if(convertView == null){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_synctask, parent, false);
					viewHolder = new ViewHolder();
					viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
					viewHolder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
					viewHolder.toggleButton1 = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
					viewHolder.cbox = (CheckBox) convertView.findViewById(R.id.cbox);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				SyncTaskInfo syncTaskInfo = getItem(position);
				
				viewHolder.textView1.setText(syncTaskInfo.name);
				setProgressBar(viewHolder.progressBar1,syncTaskInfo.progress);
				setToggleButton(viewHolder.toggleButton1,syncTaskInfo.state,syncTaskInfo);
				// The checkbox takes the adapter's saved selection for this position, so a
				// recycled row does not keep the previous row's tick.
				setChecked(viewHolder.cbox, position,choiced(position));
				
				return convertView;
			}
				
			class ViewHolder{
				TextView textView1;
				ProgressBar progressBar1;
				ToggleButton toggleButton1;
				CheckBox cbox;
			}
				
			@Override
			public long getItemId(int position) {
				// The row id is the task's _id, not its position.
				return syncTaskHelper.getAllSyncTaskInfo().get(position)._id;
			}
			
			@Override
			public SyncTaskInfo getItem(int position) {
				return syncTaskHelper.getAllSyncTaskInfo().get(position);
			}
			
			@Override
			public int getCount() {
				return syncTaskHelper.getAllSyncTaskInfo().size();
			}
			
			private void setToggleButton(ToggleButton toggleButton,int state,SyncTaskInfo syncTaskInfo) {
				// The listener is detached before setChecked so that rebinding a recycled row does
				// not call onCheckedChanged and start or stop a task.
				toggleButton.setOnCheckedChangeListener(null);
				toggleButton.setTag(syncTaskInfo);
				// Example: a state equal to START's value shows the toggle on; any other state
				// shows it off.
				toggleButton.setChecked(state == SyncTask.State.START.getValue() ? true : false);
				toggleButton.setOnCheckedChangeListener(SyncTaskFragment.this);
			}
							
			private void setProgressBar(ProgressBar progressBar,int progress) {
				progressBar.setProgress(progress);
			}
		
			CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tag is the position string set in setChecked, so "3" becomes row 3.
					int position = Integer.parseInt(buttonView.getTag().toString());
					choice(position, isChecked,false);
				}
			};
			private void setChecked(CheckBox checkBox,int position,boolean check) {
				// The listener is detached so that restoring the saved tick does not record a new
				// selection.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(check);
				checkBox.setTag(String.valueOf(position));
				checkBox.setOnCheckedChangeListener(checkedChangeListener);
			}
			
		};		
		
		setListAdapter(baseAdapter);
		
		registerForContextMenu(getListView());
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only toggles bound in setToggleButton carry a SyncTaskInfo tag; any other button is
		// ignored.
		if(buttonView.getTag()!=null){
			SyncTaskInfo syncTaskInfo = (SyncTaskInfo) buttonView.getTag();
			if(isChecked){
				syncTaskHelper.startTask(syncTaskInfo);
			}else{
				syncTaskHelper.stopTask(syncTaskInfo);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu position indexes the same helper list that the adapter shows.
		SyncTaskInfo syncTaskInfo = (SyncTaskInfo)getListAdapter().getItem(adapterContextMenuInfo.position);
		menu.setHeaderTitle(syncTaskInfo.name);
		// Item ids 0 to 3 are the cases handled in onContextItemSelected.
		menu.add(Menu.NONE, 0, 0,"start");
		menu.add(Menu.NONE, 1, 0,"stop");
		menu.add(Menu.NONE, 2, 0,"delete");
		menu.add(Menu.NONE, 3, 0, "open");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		SyncTaskInfo syncTaskInfo = (SyncTaskInfo)getListAdapter().getItem(adapterContextMenuInfo.position);
		switch (item.getItemId()) {
		case 0://开始
			syncTaskHelper.startTask(syncTaskInfo);
			return true;
		case 1://停止
			syncTaskHelper.stopTask(syncTaskInfo);
			return true;
		case 2://删除
			syncTaskHelper.deleteTask(syncTaskInfo);
			return true;
		case 3://打开
			try {
				// "open" acts only when the task's className resolves to
				// EncryptionDownloadParamBean. It then parses the task's param into that bean and
				// opens its destination path.
				Class<?> clazz = Class.forName(syncTaskInfo.className);
				if(clazz.equals(EncryptionDownloadParamBean.class)){
					FileOpener service = (FileOpener) getActivity().getSystemService("fileopener_service");
					EncryptionDownloadParamBean encryptionDownloadParamBean = (EncryptionDownloadParamBean) clazz.newInstance();
					encryptionDownloadParamBean = (EncryptionDownloadParamBean) encryptionDownloadParamBean.parse(syncTaskInfo.param); 
					service.open(encryptionDownloadParamBean.getDestPath());
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Fragment.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			}
			// The item counts as handled even when the class differs or a reflection call fails.
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.synctask_menu,menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.stopAllSyncTask){
			// Each task in the current list gets its own stopTask call.
			for(SyncTaskInfo syncTaskInfo : syncTaskHelper.getAllSyncTaskInfo()){
				syncTaskHelper.stopTask(syncTaskInfo);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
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
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		syncTaskHelper = null;
	}
	
}
