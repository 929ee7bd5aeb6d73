/*
 * Backs a list of the user's posts. Each row shows the title, the reply date, the replier's
 * avatar, and the reply as text, a rounded image or a playable audio clip. Clip lengths are not
 * known up front. getView asks AudioPlay to prepare any uncached URL, progress() posts the length
 * through the handler, and the handler stores it in audioTimeMap and refreshes the list.
 * playingPath marks the clip in play: onClick sets it, stop() clears it, and each refresh runs the
 * wave animation only on the matching row.
 */
package com.valteza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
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
import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.comm.test.activity.i.AudioPlay;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter is its own listener for audio preparation, row clicks and playback stop, so every
 * audio row shares this one instance's state.
 */
public class MyPostsReplyAdapter extends BaseAdapter implements AudioPlay.PrepareListener, View.OnClickListener, AudioPlay.StopListener{
    private PostListResult postListResult;
    private Context context;

    public MyPostsReplyAdapter(Context context) {
        this.context = context;
        // Every prepare, play, stop and duration call in this adapter goes through this AudioPlay,
        // fetched from the context's getSystemService by name.
        audioPlay = (AudioPlay) context.getSystemService("audioplay_service");
	}

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar options: face3 is shown for empty or failed URLs, and the displayer below reshapes
     * each loaded bitmap.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.face3)
            .showImageOnFail(R.drawable.face3)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(false)
            .displayer(new BitmapDisplayer(){
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware,
                        LoadedFrom loadedFrom) {
                    // The view's Resources are needed to decode the border drawable, so nothing is
                    // set when no view is wrapped.
                    View view = imageAware.getWrappedView();
                    if (view != null){
                    	 // The bitmap is cut to a circle, padded by 2 pixels on each side, and
                    	 // then combined with the face3_border drawable.
                    	 imageAware.setImageBitmap(
                         		BitmapUtils.createBitmap(
	                         				BitmapUtils.addPadding(
	                         						BitmapUtils.toRoundBitmap(bitmap), new int[]{2,2,2,2}), 
	                         				BitmapFactory.decodeResource(view.getResources(), R.drawable.face3_border)));
                    }
                }
            })
            .build();
    
    /**
     * Options for image attachments: default_img1 is shown while loading, for empty URLs and on
     * failure, and loaded images get corners of radius 10.
     */
    private DisplayImageOptions  roundOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.default_img1)
    .showImageForEmptyUri(R.drawable.default_img1)
    .showImageOnFail(R.drawable.default_img1)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .considerExifParams(false)
    .displayer(new BitmapDisplayer(){
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware,LoadedFrom loadedFrom) {
            View view = imageAware.getWrappedView();
            if (view != null){
            	imageAware.setImageBitmap(BitmapUtils.toRoundCorner(bitmap,10));
           }
       }
         }) .build();
    
    /**
     * Maps an audio URL to its length in whole seconds as text. It is written only in the handler.
     */
    Map<String,String> audioTimeMap = new HashMap<String, String>();

	private AudioPlay audioPlay;

	/**
	 * URL of the clip last started by onClick, or null when stop() has run or nothing was started.
	 */
	String playingPath = null;
    @Override
    public int getCount() {
        // Zero when no result or no data list is set, so the list has no rows before
        // setPostListResult.
        return postListResult!=null&&postListResult.data!=null?postListResult.data.size():0;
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
        ViewHolder viewHolder;
        PostBean postBean = getItem(position);
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mypostsreply_list_item,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.iv_face = (ImageView)convertView.findViewById(R.id.iv_face);
            viewHolder.tv_title = (TextView)convertView.findViewById(com.valteza.api.R.id.tv_title);
            viewHolder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            viewHolder.tv_reply_content = (TextView)convertView.findViewById(R.id.tv_reply_content);
            viewHolder.llyt_audio = convertView.findViewById(R.id.llyt_audio);
            // All audio containers share this adapter as their click listener, and the clip URL
            // travels in each view's tag, which is set per row below.
            viewHolder.llyt_audio.setOnClickListener(this);
            viewHolder.iv_audio = (ImageView)convertView.findViewById(R.id.iv_audio);
            viewHolder.tv_audio = (TextView)convertView.findViewById(R.id.tv_audio);
            viewHolder.iv_image=(ImageView)convertView.findViewById(R.id.iv_image);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.tv_title.setText(postBean.title);
        // A post without reply data shows an empty time.
        viewHolder.tv_time.setText(postBean.bbsCardReplyData!=null?simpleDateFormat.format(new Date(postBean.bbsCardReplyData.replyTime)):"");

        // A recycled row may still be animating for another clip, so the animation is rewound to
        // frame 0 and stopped before binding.
        AnimationDrawable mAnimation = (AnimationDrawable)viewHolder.iv_audio.getDrawable();
		if(mAnimation!=null){
			mAnimation.selectDrawable(0);
			mAnimation.stop();
		}
    	
        // Any attachment hides the text body. Only the first attachment's type picks the image or
        // audio layout, and any other type hides both.
        if(postBean.bbsCardReplyData!=null&&postBean.bbsCardReplyData.attachList!=null&&postBean.bbsCardReplyData.attachList.size()>0){
        	viewHolder.tv_reply_content.setVisibility(View.GONE);
        	if("image".equals(postBean.bbsCardReplyData.attachList.get(0).type)){
        		viewHolder.llyt_audio.setVisibility(View.GONE);
        		viewHolder.iv_image.setVisibility(View.VISIBLE);
        		imageLoader.displayImage(postBean.bbsCardReplyData.attachList.get(0).url, viewHolder.iv_image, roundOptions);
        		
        	}else if("3gp".equals(postBean.bbsCardReplyData.attachList.get(0).type)){
        		viewHolder.llyt_audio.setVisibility(View.VISIBLE);
        		mAnimation = (AnimationDrawable)viewHolder.iv_audio.getDrawable();
        		// The animation restarts only on the row whose clip URL equals playingPath, which
        		// keeps the playing clip marked after each notifyDataSetChanged.
        		if(postBean.bbsCardReplyData.attachList.get(0).url!=null&&postBean.bbsCardReplyData.attachList.get(0).url.equals(playingPath)){
        			mAnimation.start();
        		}
        		// A cached length means preparation has finished, so the label shows the seconds
        		// and the tag holds the URL for onClick. Otherwise the clip is prepared, and the
        		// handler fills in the length later.
        		if(getAudioTime(postBean.bbsCardReplyData.attachList.get(0).url)!=null){
        			viewHolder.tv_audio.setText(getAudioTime(postBean.bbsCardReplyData.attachList.get(0).url)+"″");
                    viewHolder.llyt_audio.setTag(postBean.bbsCardReplyData.attachList.get(0).url);
                    
        		}else{
        			prepareAudio(postBean.bbsCardReplyData.attachList.get(0).url);
        			viewHolder.tv_audio.setText("″");
                    // An empty tag keeps clicks from starting playback until the length is known.
                    viewHolder.llyt_audio.setTag("");
        		}
        		viewHolder.iv_image.setVisibility(View.GONE);
        	}else{
        		viewHolder.llyt_audio.setVisibility(View.GONE);
        		viewHolder.iv_image.setVisibility(View.GONE);
        	}
        }else{
        	viewHolder.tv_reply_content.setVisibility(View.VISIBLE);
        	viewHolder.tv_reply_content.setText(postBean.bbsCardReplyData!=null&&postBean.bbsCardReplyData.replyContent!=null?postBean.bbsCardReplyData.replyContent:"");
        	viewHolder.llyt_audio.setVisibility(View.GONE);
        	viewHolder.iv_image.setVisibility(View.GONE);
        }
        
        // Reached for every row; a post without reply data gets the empty-URL image.
        imageLoader.displayImage(postBean.bbsCardReplyData!=null?postBean.bbsCardReplyData.replyPeopleIcon:null, viewHolder.iv_face, options);

        return convertView;
    }

    public PostListResult getPostListResult() {
        return postListResult;
    }

    /**
     * Only stores the result; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setPostListResult(PostListResult postListResult) {
        this.postListResult = postListResult;
    }
    
    private String getAudioTime(String audioPath){
    	return audioTimeMap.get(audioPath);
		
    }
    
    private void prepareAudio(final String audioPath) {
		audioPlay.prepare(audioPath, MyPostsReplyAdapter.this);
	}
    
    /**
     * Receives preparation progress for a path passed to prepareAudio. At 100 or more, the
     * duration in milliseconds is divided by 1000 with integer division, so 12345 ms becomes "12".
     * The one-entry map is handed to the handler instead of being written here.
     */
    public void progress(String path, int progress) {
		if(progress>=100){
			Message msg =	new Message();
			Map <String,String> tempMap = new HashMap <String,String>();
			tempMap.put(path, audioPlay.getDuration(path)/1000+"");
			msg.obj = tempMap;
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Built without a Looper, the handler is bound to the thread that creates the adapter, so
	 * audioTimeMap changes and list refreshes happen on that thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			audioTimeMap.putAll((Map<String,String>)msg.obj);
			notifyDataSetChanged();
		};
	};
    
	class ViewHolder {
        ImageView iv_face;
        TextView tv_title;
        TextView tv_time;
        TextView tv_reply_content;
        ImageView iv_audio;
        TextView tv_audio;
        View llyt_audio;
        ImageView iv_image;
    }

	/**
	 * A null or empty tag marks a clip whose length is still unknown, and such a click does
	 * nothing. Clicking the playing clip asks AudioPlay to stop, and playingPath is left for
	 * stop() to clear. Any other clip becomes playingPath and is played with this adapter as its
	 * stop listener, and the refresh moves the animation to its row.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() == null || v.getTag().toString().length() == 0) {

		} else {
			if (playingPath != null && playingPath.equals(v.getTag().toString())) {
					audioPlay.stop(null);
			}else{
				playingPath=v.getTag().toString();
				audioPlay.play(playingPath, MyPostsReplyAdapter.this);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clearing playingPath and refreshing stops the animation on every row, because getView
	 * restarts it only on a match.
	 */
	@Override
	public void stop() {
		playingPath = null;
		notifyDataSetChanged();
		
	}
}
