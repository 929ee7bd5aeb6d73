package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 帖子列表：标题、作者、发帖时间、阅读数和回复数
 */
public class PostsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private PostListResult postListResult;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public PostsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setPostListResult(PostListResult postListResult) {
		this.postListResult = postListResult;
	}

	@Override
	public int getCount() {
		return postListResult == null || postListResult.data == null ? 0 : postListResult.data.size();
	}

	@Override
	public PostBean getItem(int position) {
		return postListResult.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.posts_list_item, parent, false);
		}
		PostBean post = getItem(position);
		((TextView) convertView.findViewById(com.valteza.api.R.id.tv_title)).setText(post.title);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(post.createBy_name == null ? "" : post.createBy_name);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(simpleDateFormat.format(new Date(post.createTime)));
		((TextView) convertView.findViewById(R.id.tv_content)).setText("阅读:" + post.browseNum + "  评论:" + post.bbsCardReplyCnt);
		return convertView;
	}
}
