/*
 * Stand-in for the StickyGridHeaders library's StickyGridHeadersSimpleAdapter (com.tonicartos,
 * not served): a ListAdapter whose adjacent items with the same header id form one section.
 */
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
