package com.valteza.comm.test.adapter;

/**
 * Multi-selection over positions 0 to getCount() - 1.
 */
public interface MultiChoiceAdapter {
	/**
	 * 
	 * @return count
	 */
	public int getCount();

	/**
	 * 
	 * @param position
	 *            索引
	 * @return is choice
	 */
	public boolean choiced(int position);

	/**
	 * 
	 * @param position
	 *            索引
	 * @param choice
	 *            is choice
	 * @param refresh
	 *            刷新UI
	 */
	public void choice(int position, boolean choice, boolean refresh);

	/**
	 * 清空所选
	 */
	public void clearChoice();

	/**
	 * 全选
	 */
	public void allChoice();

	/**
	 * 
	 * @return 已选择的索引
	 */
	public int[] choiced();

	/**
	 * @return 未选择的索引
	 */
	public int[] unChoiced();

	/**
	 * Redraws the list; choice() calls it only when refresh is true.
	 */
	public void refresh();
}
