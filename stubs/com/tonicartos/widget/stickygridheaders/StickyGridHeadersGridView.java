/*
 * Stand-in for the StickyGridHeaders library's StickyGridHeadersGridView (com.tonicartos, not
 * served): a GridView that starts each section of a StickyGridHeadersSimpleAdapter on a new row
 * under its header cell (the header does not stick; numColumns must be a fixed number). Clicks
 * report the adapter's item position.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {
	private Sections sections;
	private int columns;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		columns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		sections = adapter instanceof StickyGridHeadersSimpleAdapter ? new Sections((StickyGridHeadersSimpleAdapter) adapter) : null;
		super.setAdapter(sections != null ? sections : adapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int item = sections == null ? position : sections.slots.get(position);
				if (item >= 0)
					listener.onItemClick(parent, view, item, id);
			}
		});
	}

	/** Slots of the grid: item position, HEADER - position of the section's first item, or FILLER. */
	class Sections extends BaseAdapter {
		static final int HEADER = -1000000, FILLER = -1;
		final StickyGridHeadersSimpleAdapter adapter;
		final List<Integer> slots = new ArrayList<Integer>();

		Sections(StickyGridHeadersSimpleAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
			build();
		}

		void build() {
			slots.clear();
						for (int i = 0, n = adapter.getCount(); i < n; i++) {
				if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
					while (slots.size() % Math.max(1, columns) != 0)
						slots.add(FILLER);
					slots.add(HEADER - i);
					while (slots.size() % Math.max(1, columns) != 0)
						slots.add(FILLER);
				}
				slots.add(i);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			build();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return slots.size();
		}

		@Override
		public Object getItem(int position) {
			int slot = slots.get(position);
			return slot >= 0 ? adapter.getItem(slot) : null;
		}

		@Override
		public long getItemId(int position) {
			int slot = slots.get(position);
			return slot >= 0 ? adapter.getItemId(slot) : slot;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			int slot = slots.get(position);
			return slot >= 0 ? 0 : slot == FILLER ? IGNORE_ITEM_VIEW_TYPE : 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return slots.get(position) >= 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int slot = slots.get(position);
			if (slot >= 0)
				return adapter.getView(slot, convertView, parent);
			if (slot != FILLER)
				return adapter.getHeaderView(HEADER - slot, convertView, parent);
			// a filler copies the cell before it, invisibly, so that its row keeps that height
			View filler = getView(position - 1, null, parent);
			filler.setVisibility(INVISIBLE);
			return filler;
		}
	}
}
