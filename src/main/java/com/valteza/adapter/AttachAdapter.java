/*
 * Lists attachments in a reply-style row: images loaded from a local path with rounded corners,
 * and "3gp" voice clips that show a duration and an animated speaker icon. Tapping the content
 * bubble forwards the click to the audio view, and tapping the audio view starts or stops playback
 * through an AudioPlay service taken from the context. The shared playingPath field records which
 * clip is playing. It is set on play and cleared in the stop() callback, and each change calls
 * notifyDataSetChanged so every row rebinds its animation state.
 */
package com.valteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.api.bean.bbs.AttachBean;
import com.valteza.comm.test.activity.i.AudioPlay;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.worklearn.R;

import java.util.List;

public class AttachAdapter extends BaseAdapter implements View.OnClickListener,AudioPlay.StopListener{
	private final Context mContext;
	private List<AttachBean> attachList;

	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options2;//图片加载选项
	
	public AttachAdapter(Context context) {
		mContext = context;
		// Voice rows and audio clicks call audioPlay, so the context must return an AudioPlay for
		// this service name.
		audioPlay = (AudioPlay) context.getSystemService("audioplay_service");
		mInflater = LayoutInflater.from(context);
		
		options2 = new DisplayImageOptions.Builder()   
	        .showImageOnLoading(R.drawable.default_img1)   
	        .showImageForEmptyUri(R.drawable.default_img1)
	        .showImageOnFail(R.drawable.default_img1)
	        .cacheInMemory(true)   
	        .cacheOnDisc(true)   
	        .considerExifParams(false)  
	        .displayer(new BitmapDisplayer(){

				@Override
				public void display(Bitmap bitmap, ImageAware imageAware,
						LoadedFrom loadedFrom) {
					View view = imageAware.getWrappedView();
					if (view != null) {
						imageAware.setImageBitmap(BitmapUtils.toRoundCorner(bitmap, 10));
					}
					
				}})
	        .build();  
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view. getItem is then never asked for, so it needs no
		// null check.
		return attachList==null?0:attachList.size();
	}

	@Override
	public AttachBean getItem(int position) {
		return attachList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AttachBean attachBean = getItem(position);
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item_reply, parent, false);
			viewHolder = new ViewHolder();
			
			viewHolder.iv_me = (ImageView) convertView.findViewById(R.id.iv_me);
			viewHolder.iv_other = (ImageView) convertView.findViewById(R.id.iv_other);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			
			viewHolder.llyt_audio = convertView.findViewById(R.id.llyt_audio);
			viewHolder.iv_audio = (ImageView) convertView.findViewById(R.id.iv_audio);
			viewHolder.tv_audio = (TextView) convertView.findViewById(R.id.tv_audio);
			// The listeners are attached once, when the view is created. The row-specific data
			// reaches onClick through view tags set on each bind.
			viewHolder.llyt_audio.setOnClickListener(this);
			
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_reply_date);
			viewHolder.tv_date.setVisibility(View.GONE);
			viewHolder.view_me = convertView.findViewById(R.id.view_me);
			
			viewHolder.llyt_content = (LinearLayout) convertView.findViewById(R.id.llyt_content);
			viewHolder.llyt_content.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// These resets run on every bind because a recycled view keeps the visibility, colours and
		// tags of the row it showed before.
		viewHolder.iv_me.setVisibility(View.GONE);
		viewHolder.iv_other.setVisibility(View.GONE);
		viewHolder.view_me.setVisibility(View.GONE);
		viewHolder.llyt_content.setBackgroundResource(R.drawable.new_comment_gray_bg);
		viewHolder.tv_content.setTextColor(mContext.getResources().getColor(R.color.text_black3));
		viewHolder.tv_audio.setTextColor(mContext.getResources().getColor(R.color.text_black3));
		viewHolder.tv_date.setTextColor(mContext.getResources().getColor(R.color.text_black3));

		// Clearing the tag stops image rows from forwarding bubble clicks to a stale audio view.
		viewHolder.llyt_content.setTag(null);
		// Stops and rewinds any speaker animation left over from the previous row before deciding
		// whether this row should animate.
		final AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.iv_audio.getDrawable();
		if(animationDrawable != null) {
			animationDrawable.selectDrawable(0);
			animationDrawable.stop();
		}
		viewHolder.tv_content.setVisibility(View.GONE);
		if("image".equals(attachBean.type)){//图片
			viewHolder.llyt_audio.setVisibility(View.GONE);
			viewHolder.iv_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + attachBean.url, viewHolder.iv_image, options2);
			
		}else if("3gp".equals(attachBean.type)){//语音
			// Storing the audio view in the bubble's tag lets a tap anywhere on the bubble act as
			// a tap on the audio control.
			viewHolder.llyt_content.setTag(viewHolder.llyt_audio);
			viewHolder.iv_image.setVisibility(View.GONE);
			viewHolder.llyt_audio.setVisibility(View.VISIBLE);
			viewHolder.iv_audio.setImageResource(R.drawable.commu_speakright_anim);
			final AnimationDrawable animationDrawable1 = (AnimationDrawable) viewHolder.iv_audio.getDrawable();
			// Only the clip whose url matches playingPath animates. Every other row stays on its
			// first frame.
			if(attachBean.url!=null && attachBean.url.equals(playingPath)){
				animationDrawable1.start();
			}
			
			// Divides by 1000 and rounds any remainder up. For example, 2500 gives 2 with
			// remainder 500, so 3″ is shown, while 2000 gives exactly 2″.
			long s = audioPlay.getDuration(attachBean.url)/1000;
			if(audioPlay.getDuration(attachBean.url)%1000>0) s=s+1;
			viewHolder.tv_audio.setText(s+"″");
			// onClick reads this tag as the path to play or stop.
			viewHolder.llyt_audio.setTag(attachBean.url);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv_me;
		ImageView iv_other;
		ImageView iv_image;
		
		View llyt_audio;
		ImageView iv_audio;
		TextView tv_audio;
		
		TextView tv_content;
		TextView tv_date;
		View view_me;
		LinearLayout llyt_content;
	}

	public List<AttachBean> getAttachList() {
		return attachList;
	}

	public void setAttachList(List<AttachBean> attachList) {
		this.attachList = attachList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llyt_content:
		    // Only voice rows carry a View tag here, so tapping the bubble of an image row does
		    // nothing.
		    if(v.getTag()!=null&&v.getTag() instanceof View){
		        ((View)v.getTag()).performClick();
		    }
		    break;
		case R.id.llyt_audio:
			if(v.getTag()!=null) {
				// Tapping the clip that is already playing stops it. Any other clip becomes
				// playingPath and plays with this adapter as its stop listener, and the refresh
				// makes only its row animate.
				if(playingPath!=null && playingPath.equals(v.getTag().toString())) {
					audioPlay.stop(null);
				}else {
					playingPath = v.getTag().toString();
					audioPlay.play(playingPath, this);
					notifyDataSetChanged();
				}
			}
			
			break;

		default:
			break;
		}
		
	}
	
	private AudioPlay audioPlay;//音频
	/**
	 * Null when no clip is playing. A non-null value is compared with each row's url during
	 * binding.
	 */
	String playingPath = null;
	
	@Override
	public void stop() {
		playingPath = null;
		notifyDataSetChanged();
	}
}
