/*
 * Shows a fixed three-entry list. Clicking an entry puts a content fragment for that position into
 * the host's fragment container. The tag returned for each new fragment is stored per position, so
 * later clicks reuse the fragment the fragment manager still holds instead of creating another.
 */
package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valteza.comm.test.activity.i.FragmentContainer;

import java.util.HashMap;
import java.util.Map;

public class MenuListFragment extends ListFragment  {
	
	/**
	 * Maps list position to fragment tag. If the fragment can no longer be found by its tag, a new
	 * one is created and its tag overwrites the old entry.
	 */
	Map<Integer,String> tagMap = new HashMap<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the hosting activity to return a FragmentContainer for this service name.
		fragmentContainer = (FragmentContainer) getActivity().getSystemService(
				"fragmentcontainer_service");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,new String[]{"1","2","3"}));
	}

	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) { 
		
		Fragment fragment = null;
		if(tagMap.containsKey(position)){
			fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tagMap.get(position));
		}
		
		if(fragment == null){
			String tag = fragmentContainer.setFragment(ContentFragment.getInstance(position));
			tagMap.put(position, tag);
		}else{
			fragmentContainer.setFragment(fragment);
		}
		 
	}
	
	FragmentContainer fragmentContainer;
	

}
