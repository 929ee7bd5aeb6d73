/*
 * Feeds a sticky-header list that shows a post's attachments first and then its replies as
 * chat-style bubbles, with the current user's entries styled differently from everyone else's.
 * getCount, getItem and getHeaderId all split positions at getAttachCount(), so the data set
 * through setPostResult and setReplyListResult decides both sections. Audio ("3gp") attachments
 * are prepared through the AudioPlay service; once progress() reports 100 or more, the handler
 * stores the clip length in audioTimeMap and refreshes the list. playingPath marks which clip's
 * speaking animation runs, and stop() clears it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.api.bean.bbs.PostResult;
import com.valteza.api.bean.bbs.ReplyBean;
import com.valteza.api.bean.bbs.ReplyListResult;
import com.valteza.comm.test.activity.i.AudioPlay;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.ExpressionUtil;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PostReplyAdapter extends BaseAdapter implements StickyListHeadersAdapter, AudioPlay.PrepareListener, View.OnClickListener, AudioPlay.StopListener {
	private final Context mContext;
	private LayoutInflater mInflater;
	private PostResult postResult;
	private ReplyListResult replyListResult;
	private SimpleDateFormat simpleDateFormat;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private AbstractUserService userService;
	private AudioPlay audioPlay;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options3;

	/**
	 * Keyed by attachment URL, with the length in whole seconds stored as text. A missing entry
	 * means the clip is not prepared yet, so getView calls prepareAudio again each time it binds
	 * that row until the entry appears.
	 */
	Map<String, String> audioTimeMap = new HashMap<String, String>();
	/**
	 * URL of the clip started by the last click, or null. getView starts the speaking animation
	 * only on the row whose first attachment URL equals it.
	 */
	String playingPath = null;
	public PostReplyAdapter(Context context) {
		mContext = context;
		// The Context must answer this service name with an AudioPlay, because every audio
		// prepare, play and stop goes through it.
		audioPlay = (AudioPlay) context.getSystemService("audioplay_service");
		mInflater = LayoutInflater.from(context);
		userService = AbstractUserService.newInstance(context);
		simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
		// Avatar style: the loaded bitmap is cropped round, padded by 2 px on each side, then
		// combined with the face3_border drawable. face3 is shown when the URL is empty or loading
		// fails.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.face3)
				.showImageOnFail(R.drawable.face3).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(false)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware,
							LoadedFrom loadedFrom) {
						View view = imageAware.getWrappedView();
						if (view != null) {
							Bitmap b0 = BitmapUtils.toRoundBitmap(bitmap);
							Bitmap b1 = BitmapUtils.addPadding(b0, new int[] {
									2, 2, 2, 2 });
							Bitmap b2 = BitmapFactory.decodeResource(
									view.getResources(),
									R.drawable.face3_border);
							bitmap = BitmapUtils.createBitmap(b1, b2);
							imageAware.setImageBitmap(bitmap);
						}
					}
				}).build();
		
		// Image attachments from the current user get corners rounded with radius 10. options3
		// below does the same for other users, and differs only in its placeholder drawable.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img1)
		.showImageForEmptyUri(R.drawable.default_img1)
		.showImageOnFail(R.drawable.default_img1).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(false)
		.displayer(new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware,
					LoadedFrom loadedFrom) {
				View view = imageAware.getWrappedView();
				if (view != null) {
					
					 bitmap = BitmapUtils.toRoundCorner(bitmap,  10);
					imageAware.setImageBitmap(bitmap);
				}
			}
		}).build();
		
		options3 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img2)
		.showImageForEmptyUri(R.drawable.default_img2)
		.showImageOnFail(R.drawable.default_img2).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(false)
		.displayer(new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware,
					LoadedFrom loadedFrom) {
				View view = imageAware.getWrappedView();
				if (view != null) {
					
					 bitmap = BitmapUtils.toRoundCorner(bitmap,  10);
					imageAware.setImageBitmap(bitmap);
				}
			}
		}).build();
	}

	public int getAttachCount() {
		// Each null level counts as zero attachments, so an unset post just leaves the attachment
		// section empty.
		return postResult == null || postResult.data == null || postResult.data.attachList == null ? 0
				: postResult.data.attachList.size();
	}

	public int getReplyCount() {
		return replyListResult == null || replyListResult.data == null ? 0
				: replyListResult.data.size();
	}

	public int getCount() {
		// Attachments come first, then replies. For example, 2 attachments and 3 replies give 5
		// rows, positions 0–1 for attachments and 2–4 for replies.
		return getAttachCount() + getReplyCount();
	}

	@Override
	public ReplyBean getItem(int position) {
		ReplyBean reply;
		// Rows before getAttachCount() are the post's attachments (header 0); each becomes a
		// one-attachment reply carrying the poster's icon so getView can render it like a reply.
		if (getHeaderId(position) == 0) {
			reply = new ReplyBean();
			reply.attachList.add(postResult.data.attachList.get(position));
			reply.replyPeopleIcon = postResult.data.userIcon;
		} else {
			// Replies appear in reverse list order. With 2 attachments and 3 replies, position 2
			// maps to index 5-2-1=2 (the last reply) and position 4 maps to index 0.
			reply = replyListResult.data.get(getCount() - position - 1);
		}
		return reply;
	}

	@Override
	public long getItemId(int position) {
		// Ids run from getCount()-1 down to 0, so each position gets a distinct id, and attachment
		// rows hold the highest ones.
		return getCount() - position - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReplyBean item = getItem(position);
		ViewHolder holder;
		// Both click listeners are attached once, at inflation. The adapter itself tells the two
		// clicks apart by view id in onClick.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_item_reply, parent,
					false);
			holder = new ViewHolder();
			holder.iv_me = (ImageView) convertView.findViewById(R.id.iv_me);
			holder.iv_other = (ImageView) convertView
					.findViewById(R.id.iv_other);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);

			holder.llyt_audio = convertView.findViewById(R.id.llyt_audio);
			holder.iv_audio = (ImageView) convertView
					.findViewById(R.id.iv_audio);
			holder.tv_audio = (TextView) convertView
					.findViewById(R.id.tv_audio);
			holder.llyt_audio.setOnClickListener(this);

			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_reply_content);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_reply_date);
			holder.view_me = convertView.findViewById(R.id.view_me);
			holder.llyt_content = (LinearLayout) convertView.findViewById(R.id.llyt_content);
			holder.llyt_content.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBean user = userService.getCurrentUser();
		// With nobody logged in the id is -1, so a row is styled as the user's own only if its
		// replyPeople is also -1.
		int userId = user == null ? -1 : user.userId;
		if (item.replyPeople == userId) {
			// Attachment rows (header 0) never show an avatar. Replies show it on the side that
			// matches their owner.
			holder.iv_me.setVisibility(getHeaderId(position) == 0 ? View.GONE
					: View.VISIBLE);
			holder.iv_other.setVisibility(View.GONE);
			holder.view_me.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.replyPeopleIcon, holder.iv_me,
					options);
			holder.llyt_content.setBackgroundResource(R.drawable.new_comment_green_bg);
			holder.tv_content.setTextColor(mContext.getResources().getColor(R.color.text_white));
			holder.tv_audio.setTextColor(mContext.getResources().getColor(R.color.text_white));
			holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.text_white));
		} else {
			holder.iv_me.setVisibility(View.GONE);
			holder.iv_other
					.setVisibility(getHeaderId(position) == 0 ? View.GONE
							: View.VISIBLE);
			holder.view_me.setVisibility(View.GONE);
			imageLoader.displayImage(item.replyPeopleIcon, holder.iv_other,
					options);
			holder.llyt_content.setBackgroundResource(R.drawable.new_comment_gray_bg);
			holder.tv_content.setTextColor(mContext.getResources().getColor(R.color.text_black3));
			holder.tv_audio.setTextColor(mContext.getResources().getColor(R.color.text_black3));
			holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.text_black3));
		}
		// Cleared on every bind so a recycled bubble does not forward clicks to an audio view from
		// a row it showed earlier. Only audio rows set the tag again.
		holder.llyt_content.setTag(null);
		// iv_audio is expected to hold an AnimationDrawable or nothing. It is reset to frame 0 and
		// stopped so a recycled row does not keep animating.
		AnimationDrawable animDrawable = (AnimationDrawable) holder.iv_audio
				.getDrawable();
		if (animDrawable != null) {
			animDrawable.selectDrawable(0);
			animDrawable.stop();
		}
		// Only the first attachment of an item is rendered. The text content is hidden whenever
		// any attachment exists.
		if (item.attachList.size() > 0) {
			holder.tv_content.setVisibility(View.GONE);
			if ("image".equals(item.attachList.get(0).type)) {
				holder.llyt_audio.setVisibility(View.GONE);
				holder.iv_image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.attachList.get(0).url,
						holder.iv_image, (item.replyPeople==userId)? options2: options3);

			} else if ("3gp".equals(item.attachList.get(0).type)) {
				// clicks on the bubble are forwarded to the audio view
				holder.llyt_content.setTag(holder.llyt_audio);
				holder.iv_image.setVisibility(View.GONE);
				holder.llyt_audio.setVisibility(View.VISIBLE);
				// The animation drawable is chosen by who posted the clip. The one just set is
				// read back below so it can be started.
				holder.iv_audio.setImageResource((item.replyPeople==userId)? R.drawable.commu_speakleft_anim : R.drawable.commu_speakright_anim);
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_audio
						.getDrawable();
				// The null check on the URL keeps a row with no URL from matching when playingPath
				// is null.
				if(item.attachList.get(0).url!=null && item.attachList.get(0).url.equals(playingPath)){
					animationDrawable.start();
				}
				// Once the length is known, the label shows the seconds followed by the ″ mark,
				// and the URL tag makes the clip playable. Until then the row requests
				// preparation, shows the mark alone, and gets an empty tag, which onClick ignores.
				if (getAudioTime(item.attachList.get(0).url) != null) {
					holder.tv_audio.setText(getAudioTime(item.attachList.get(0).url) + "\u2033");
					holder.llyt_audio.setTag(item.attachList.get(0).url);
				} else {
					prepareAudio(item.attachList.get(0).url);
					holder.tv_audio.setText("\u2033");
					holder.llyt_audio.setTag("");
				}

			}
		} else {
			holder.llyt_audio.setVisibility(View.GONE);
			holder.iv_image.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.VISIBLE);
			// Reply text passes through ExpressionUtil with a pattern matching "f_static_0"
			// followed by two digits, such as f_static_012.
			holder.tv_content.setText(ExpressionUtil.getExpressionString(
					mContext, item.replyContent,
					"f_static_0[0-9][0-9]"));
		}
		// Date treats replyTime as milliseconds since the epoch.
		holder.tv_date.setText(simpleDateFormat.format(new Date(item.replyTime)));

		return convertView;
	}

	class ViewHolder {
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

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.community_reply_head, null);
		}
		if (getHeaderId(position) == 0) {
			((TextView) convertView.findViewById(com.valteza.api.R.id.tv_title))
					.setText(R.string.postAttach);
		} else {
			((TextView) convertView.findViewById(com.valteza.api.R.id.tv_title))
					.setText(R.string.user_comment);
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Header 0 groups the post attachments, header 1 the replies; every position at or past
		// getAttachCount() counts as a reply.
		return position < getAttachCount() ? 0 : 1;
	}

	public ReplyListResult getReplyListResult() {
		return replyListResult;
	}

	public void setReplyListResult(ReplyListResult replyListResult) {
		this.replyListResult = replyListResult;
	}

	public PostResult getPostResult() {
		return postResult;
	}

	public void setPostResult(PostResult postResult) {
		this.postResult = postResult;
	}

	

	private String getAudioTime(String url) {
		return audioTimeMap.get(url);
	}

	private void prepareAudio(String path) {
		// Registers this adapter as the PrepareListener, so preparation reports back through
		// progress().
		audioPlay.prepare(path, this);
	}

	@Override
	public void progress(String path, int progress) {
		// Only completion acts. The path is posted to the handler, so the map update and the list
		// refresh run on the handler's thread, not on the caller's.
		if (progress >= 100) {
			Message msg = new Message();
			msg.obj = path;
			handler.sendMessage(msg);
		}

	}

	// stores the duration of a prepared audio file in whole seconds, rounded up
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String path = msg.obj.toString();
			// For example, 2500 ms gives 2 here; the remainder of 500 adds one, giving "3". 2000
			// ms stays "2".
			long time = audioPlay.getDuration(path) / 1000;
			if (audioPlay.getDuration(path) % 1000 > 0) {
				time = time + 1;
			}
			audioTimeMap.put(path, new StringBuilder().append(time).toString());
			// Rebinding lets rows waiting on this URL show the length and receive a playable tag.
			notifyDataSetChanged();
		}

	};

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.llyt_content:
			// The tag is set only on audio rows, where it holds the audio view, so clicks on text
			// or image bubbles do nothing here.
			if(v.getTag()!=null&&v.getTag() instanceof View){
				((View)v.getTag()).performClick();
			}
			break;
		case R.id.llyt_audio:
			if(v.getTag()!=null&&v.getTag().toString().length()>0){
				// Clicking the clip that is playing asks AudioPlay to stop. Clicking any other
				// clip switches playingPath, plays it with this adapter as StopListener, and
				// rebinds so the animation moves to that row.
				if(playingPath!=null&&playingPath.equals(v.getTag().toString())){
					audioPlay.stop(null);
				}else{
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

	@Override
	public void stop() {
		// Clearing the path and rebinding stops the speaking animation on every row.
		playingPath = null;
		notifyDataSetChanged();
		
	}
}
