/*
 * Gives a BaseAdapter multi-choice behaviour by forwarding each MultiChoiceAdapter call to an
 * inner BaseMultiChoiceAdapter. That inner object takes its count from this adapter's getCount,
 * and its refresh calls notifyDataSetChanged, so choice(..., true) redraws the list.
 */
package com.valteza.comm.test.adapter;

import android.widget.BaseAdapter;

public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements
		MultiChoiceAdapter {
	/**
	 * Owns the selection state and reads the count live. Chosen positions survive
	 * notifyDataSetChanged until clearChoice is called.
	 */
	BaseMultiChoiceAdapter baseMultiChoiceAdapter = new BaseMultiChoiceAdapter() {

		@Override
		public int getCount() {
			return MultiChoiceBaseAdapter.this.getCount();
		}

		@Override
		public void refresh() {
			MultiChoiceBaseAdapter.this.notifyDataSetChanged();
		}

	};

	@Override
	public boolean choiced(int position) {
		return baseMultiChoiceAdapter.choiced(position);
	}

	@Override
	public void choice(int position, boolean choice, boolean refresh) {
		baseMultiChoiceAdapter.choice(position, choice, refresh);
	}

	@Override
	public void clearChoice() {
		baseMultiChoiceAdapter.clearChoice();
	}

	@Override
	public void allChoice() {
		baseMultiChoiceAdapter.allChoice();
	}

	@Override
	public int[] choiced() {
		return baseMultiChoiceAdapter.choiced();
	}

	@Override
	public int[] unChoiced() {
		return baseMultiChoiceAdapter.unChoiced();
	}

	@Override
	public void refresh() {
		baseMultiChoiceAdapter.refresh();
	}
}
