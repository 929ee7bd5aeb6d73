/*
 * Binds an exam ranking list in which each row shows an avatar, a name, a score and a dense rank.
 * The current user's row is drawn in a highlight color. getCount returns 0 until
 * setResultRankListResult supplies data with a non-null list.
 */
package com.valteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.api.bean.exam.ResultRankListResult;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

import java.text.DecimalFormat;

public class ResultRankingAdapter extends BaseAdapter {
	private Context context;
	private ResultRankListResult resultRankListResult;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private AbstractUserService userService;
	/**
	 * Avatars are cropped round. face3 stands in when the URL is empty or loading fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.face3)
			.showImageOnFail(R.drawable.face3).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(false)
			.displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware,
						LoadedFrom loadedFrom) {
					View view = imageAware.getWrappedView();
					if (view != null) {
						bitmap = BitmapUtils.toRoundBitmap(bitmap);
						imageAware.setImageBitmap(bitmap);
					}
				}
			}).build();
	/**
	 * color1 is normal row text and color2 marks the current user's row. Both are resolved once,
	 * in the constructor.
	 */
	int color1;
	int color2;

	public ResultRankingAdapter(Context context) {
		this.context = context;
		userService = AbstractUserService.newInstance(context);
		color1 = context.getResources().getColor(R.color.text_black);
		color2 = context.getResources().getColor(R.color.text_orange4);
	}

	@Override
	public int getCount() {
		return resultRankListResult == null
				|| resultRankListResult.data == null ? 0
				: resultRankListResult.data.size();
	}

	@Override
	public ResultRankListResult.ResultRank getItem(int position) {
		// Has no null check of its own. It relies on the list only asking for positions below
		// getCount, which is 0 while the data is unset.
		return resultRankListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultRankListResult.ResultRank resultRank = getItem(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.exam_result_ranking_item, parent, false);
			holder = new ViewHolder();
			holder.iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.tv_result = (TextView) convertView
					.findViewById(R.id.tv_result);
			holder.tv_ranking = (TextView) convertView
					.findViewById(R.id.tv_ranking);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBean user = userService.getCurrentUser();
		// With no logged-in user the id is -1, so no row is highlighted unless a rank carries
		// userId -1.
		int userId = user == null ? -1 : user.userId;
		int color = (userId == resultRank.userId) ? color2 : color1;
		holder.tv_nickname.setTextColor(color);
		holder.tv_result.setTextColor(color);
		holder.tv_ranking.setTextColor(color);
		imageLoader.displayImage(resultRank.userPic, holder.iv_face, options);
		// A missing user name shows as empty text instead of "null".
		holder.tv_nickname.setText(resultRank.userName==null?"":resultRank.userName);
		// The score is printed by FloatFormat and followed by the 分 suffix.
		holder.tv_result.setText(FloatFormat(resultRank.totalScore) + "分");
		holder.tv_ranking.setText(resultRank.denseRank + "");
		return convertView;
	}

	// formats the score with no more decimals than it actually has (at most two)
	private String FloatFormat(float f) {
		DecimalFormat fnum;
		// Scans the float's string form from the end, skipping trailing zeros. Reaching the dot
		// means a whole number; the first non-zero digit gives the count of decimals.
		String str = String.valueOf(f);
		int dot = str.lastIndexOf('.');
		if (dot >= 0) {
			int len = 0;
			for (int i = str.length() - 1; i > -1; i--) {
				char c = str.charAt(i);
				if (c == '.') {
					fnum = new DecimalFormat("0");
					break;
				} else if (c != '0') {
					// Worked values: "85.0" skips the '0' and hits the dot, so len stays 0 and the
					// result is "85". "85.5" gives len 1 and "0.0", so "85.5". "85.25" gives len 2
					// and "85.25". Three or more decimals, as in 85.125, also fall under "0.00"
					// and are rounded to two places.
					len = i - str.lastIndexOf('.');
					break;
				}
			}
			if (len > 0) {
				switch (len) {
				case 1:
					fnum = new DecimalFormat("0.0");
					break;
				default:
					fnum = new DecimalFormat("0.00");
					break;
				}
			} else {
				fnum = new DecimalFormat("0");
			}
		} else {
			fnum = new DecimalFormat("0");
		}
		return fnum.format(f);

	}

	public ResultRankListResult getResultRankListResult() {
		return resultRankListResult;
	}

	public void setResultRankListResult(
			ResultRankListResult resultRankListResult) {
		this.resultRankListResult = resultRankListResult;
	}

	class ViewHolder {
		ImageView iv_face;
		TextView tv_nickname;
		TextView tv_result;
		TextView tv_ranking;
	}

}
