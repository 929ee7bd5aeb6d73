/*
 * Abstract adapter that lists search history keys and appends one footer row whose click calls the
 * subclass's deleteHistory(). Items are read as SearchBean. The filter leaves the list unchanged
 * and only notifies observers.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valteza.service.bean.search.SearchBean;
import com.valteza.worklearn.R;

import java.util.List;

public abstract class SearchHistoryAdapter<T> extends BaseAdapter implements Filterable{
	private List<T> objects;
	private  myFilter mFilter;
	private LayoutInflater inflater;
	
	public SearchHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public List<T> getObjects() {
		return objects;
	}

	public void setObjects(List<T> objects) {
		this.objects = objects;
	}

	// one extra row at the end for the "delete history" footer
	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size() + 1;
	}

	@Override
	public T getItem(int position) {
		// The footer position returns null. This is only reached below getCount, which is 0 while
		// objects is null.
		return position < objects.size() ? objects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position , View convertView, ViewGroup parent) {
		
		// convertView is never reused, because key rows and the footer use different layouts. Each
		// call inflates a new view.
		if(position < objects.size() ){
			convertView = inflater.inflate(R.layout.search_history_list_item, null);
			TextView tv_key = (TextView) convertView.findViewById(R.id.tv_search_history_key);
			// T must be SearchBean; any other type fails here with ClassCastException.
			SearchBean item = (SearchBean) getItem(position);
			tv_key.setText(item.key);
		}
		
		if (position == objects.size()) {
			convertView = inflater.inflate(R.layout.search_drop_bottom, null);
			View clear = convertView.findViewById(R.id.tv_delete_search_history);
			// The footer's tag holds its position, and the click handler only prints it.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int positon = Integer.parseInt(v.getTag().toString());
					System.out.println("onclick ==" + positon);
					deleteHistory();
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * Called when the footer row is clicked. What gets cleared is up to the subclass.
	 */
	public abstract void deleteHistory();
	
	@Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new myFilter();
        }
        return mFilter;
    }
	
	private class myFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The constraint is ignored and the whole list is returned. publishResults then
			// notifies a change if the list is non-empty and invalidates the data set if it is
			// empty.
			FilterResults fr=new FilterResults();
            fr.count=objects.size();
            fr.values=objects;           
            return fr;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if(results.count>0){
                notifyDataSetChanged();
            }else{
                notifyDataSetInvalidated();
            }
		}
		
	}

}
