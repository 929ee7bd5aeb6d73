/*
 * Tracks chosen positions in a SparseBooleanArray that stores only true entries, so its size is
 * the number of chosen positions. Subclasses supply getCount and refresh.
 */
package com.valteza.comm.test.adapter;

import android.util.SparseBooleanArray;

public abstract class BaseMultiChoiceAdapter implements
		MultiChoiceAdapter {
	int count = -1;

	SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

	@Override
	public boolean choiced(int position) {
		return sparseBooleanArray.get(position);
	}

	@Override
	public void choice(int position, boolean choice, boolean refresh) {
		if (choice) {
			sparseBooleanArray.put(position, choice);
		} else {
			sparseBooleanArray.delete(position);
		}
		if (refresh)
			refresh();
	}

	@Override
	public void clearChoice() {
		sparseBooleanArray.clear();
	}

	@Override
	public void allChoice() {
		for (int i = getCount() - 1; i >= 0; i--) {
			sparseBooleanArray.put(i, true);
		}
	}

	@Override
	public int[] choiced() {
		// SparseBooleanArray keeps its keys in ascending order, so the returned positions come out
		// sorted.
		int[] choiced = new int[sparseBooleanArray.size()];
		for (int i = sparseBooleanArray.size() - 1; i >= 0; i--) {
			choiced[i] = sparseBooleanArray.keyAt(i);
		}
		return choiced;
	}

	@Override
	public int[] unChoiced() {
		int[] unChoiced = new int[getCount() - sparseBooleanArray.size()];
		// Walks positions downward and fills the result from its end, so it comes out ascending.
		// For example, count 6 with 1 and 4 chosen gives [0, 2, 3, 5].
		for (int i = getCount() - 1, index = unChoiced.length - 1; i >= 0; i--) {
			if (!sparseBooleanArray.get(i)) {
				unChoiced[index] = i;
				index--;
			}
		}
		return unChoiced;
	}
}
