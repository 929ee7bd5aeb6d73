/*
 * Shows a list of comments, one row per entry of commentListResult.data, each with the user's
 * name, a coloured score, indented content and a rating bar. Its only data source is the result
 * passed to setCommentListResult; a null result or null data gives an empty list. Rows recycle
 * convertView through a ViewHolder kept as the view's tag.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.worklearn.R;

/**
 * 书籍详情评论适配类
 */
public class BookDetailCommentAdapter extends BaseAdapter {
	
	private CommentListResult commentListResult;
	private int orangenColorId;
	
	private LayoutInflater inflater;
	private Context mContext;
	
	public BookDetailCommentAdapter(Context context) {
		mContext = context;
		// The orange colour is resolved once to an int, and getView writes that int into the font
		// colour attribute of the score HTML.
		orangenColorId = context.getResources().getColor(R.color.text_orange);
		inflater = LayoutInflater.from(context);
	}
	
	public CommentListResult getCommentListResult() {
		return commentListResult;
	}

	public void setCommentListResult(CommentListResult commentListResult) {
		this.commentListResult = commentListResult;
	}


	@Override
	public int getCount() {
		return commentListResult == null || commentListResult.data==null ? 0 : commentListResult.data.size();
	}

	/**
	 * No null check here; the list only asks for positions below getCount, which is 0 when there
	 * is no data.
	 */
	@Override
	public CommentListResult.Data getItem(int position) {
		return commentListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the comment's own id field.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentListResult.Data item = getItem(position);
        ViewHolder holder = null;
        // The holder is built only when a new view is inflated; a recycled view brings its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bookdetail_comment_item, null);
            holder.tv_user = (TextView) convertView.findViewById(R.id.tv_comment_item_username);
            holder.tv_score = (TextView) convertView.findViewById(R.id.tv_comment_item_score);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_comment_item_content);
            holder.bar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Falls back to the anonymous string when there is no appraiser or the name is null or
        // empty.
        holder.tv_user.setText(item.appraiser==null?mContext.getString(R.string.anonymous):
        	(item.appraiser.name != null && !"".equals(item.appraiser.name) ? item.appraiser.name : mContext.getString(R.string.anonymous)));
        holder.tv_score.setText(Html.fromHtml("<big><font color=\'" + orangenColorId + "'>"+ item.score + "</font></big>"+mContext.getString(R.string.score))); 
        holder.tv_content.setText(Html.fromHtml("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+item.content+"</p>"));
        // The same integer score feeds both the score text and the RatingBar progress.
        holder.bar.setProgress(item.score);
		return convertView;
	}
	
	class ViewHolder{
        TextView tv_user;
        TextView tv_score;
        TextView tv_content;
        RatingBar bar;
    }
}
