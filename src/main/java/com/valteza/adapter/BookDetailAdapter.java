/*
 * Builds the rows of a sticky-header list for a book's or courseware's detail page, with three
 * tabs: introduction, comments and who watched. The selected tab (set through setTab) and the
 * three result objects (set through their setters) decide how many rows getCount reports and which
 * builder getView hands each row to. Empty comment and watch lists fall back to introduceView,
 * which then shows a placeholder message. All rows share one header from getHeaderView; its labels
 * send clicks through onClick to user-operation logging and to the abstract hooks a subclass
 * supplies, and its holder is kept in a field that the show methods need to be set first.
 */
package com.valteza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.api.bean.resource.CommentListResult;
import com.valteza.api.bean.resource.CoursewareWatchHistoryResult;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceResult;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 书籍、课件详情适配类
 */
public abstract class BookDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter, View.OnClickListener {

    /**
     * Tab ids compared against tab in getCount, getItem, getView, introduceView and getHeaderView.
     */
    public static final int TAB_COMMENT = 2;
    public static final int TAB_INTRODUCE = 1;
    public static final int TAB_WHO_WATCH = 3;
    
    /**
     * Resource kind matched against ResourceItemBean.TYPE_COURSEWARE and TYPE_BOOK to pick the
     * header label, the who-watch label's visibility and the logged operation names; introduceView
     * compares it with the literal 1 instead to word the empty-comment message.
     */
    private int type;
    
    /**
     * One data source per tab; a null result or null data makes that tab report zero rows.
     */
    private ResourceResult resourceResult;
    private CommentListResult commentListResult;
    private CoursewareWatchHistoryResult watchHistoryResult;

    /**
     * Comment times are formatted as a date only, watch times with hours and minutes; both
     * formatters receive epoch milliseconds through new Date(long).
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat simpleDateFormat2=new SimpleDateFormat("yyyy-MM-dd  HH:mm");

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Holder of the most recently built header, written by getHeaderView; the show methods read it
     * and throw NullPointerException if no header has been built yet.
     */
    private headerViewHolder holder;

    /**
     * Sent as the second argument of every logged user operation; starts as an empty string.
     */
    private String resName="";
    
    private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Options for watch-history avatars: the face3 drawable for empty or failed URIs, caching in
	 * memory and on disk, and a displayer that rounds each bitmap.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.face3) // 设置图片Uri为空或是错误时的显示
	.showImageOnFail(R.drawable.face3)
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
	.considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
	.displayer(new BitmapDisplayer() { // 显示为圆形图片
		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			// The bitmap is rounded with BitmapUtils.toRoundBitmap and set only while a wrapped
			// view is still present; otherwise nothing is displayed.
			View view = imageAware.getWrappedView();
			if (view != null) {
				imageAware.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
			}
		}
	}).build(); // 构建完成
    
    
    private AbstractUserService userService;
    
    /**
     * Logs one viewing operation for the resource kind as soon as the adapter exists; resName
     * still holds its empty default here, because setResName can only run afterwards. Any other
     * type value logs nothing.
     */
    public BookDetailAdapter(Context context,int type) {
    	
    	this.userService = AbstractUserService.newInstance(context);
    	
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.type=type;
        switch(type)
        {
        case ResourceItemBean.TYPE_COURSEWARE://课件
	   		userService.saveUserOperate("COURSEWARE_SEE_DESCRIBE",resName);//查看课件简介
        	break;
        case ResourceItemBean.TYPE_BOOK://书籍
        	userService.saveUserOperate("BOOKS_INTRODUCE", resName);//查看书籍介绍
        	break;
        }
    }
    
    

    public String getResName() {
		return resName;
	}



	public void setResName(String resName) {
		this.resName = resName;
	}



	public CoursewareWatchHistoryResult getWatchHistoryResult() {
        return watchHistoryResult;
    }

    public void setWatchHistoryResult(CoursewareWatchHistoryResult watchHistoryResult) {
        this.watchHistoryResult = watchHistoryResult;
    }

    public CommentListResult getCommentListResult() {
        return commentListResult;
    }

    public void setCommentListResult(CommentListResult commentListResult) {
        this.commentListResult = commentListResult;
    }

    public ResourceResult getResourceResult() {
        return resourceResult;
    }

    public void setResourceResult(ResourceResult resourceResult) {
        this.resourceResult = resourceResult;
    }

    /**
     * Starts at 0, which matches no tab constant, so getCount returns 0 and nothing is drawn until
     * setTab is called.
     */
    private int tab;

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * Example: introduction with data gives 1 row; comments with 5 entries give 5, with 0 entries
     * give 1 (the placeholder); who-watch with 3 entries gives 4, because position 0 is the
     * viewer-count row, and with 0 entries gives 1.
     */
    @Override
    public int getCount() {
        // 列表为空时仍显示一行提示；谁在观看多一行头部
        int count = 1;
        switch (tab) {
            case TAB_INTRODUCE:
                if (resourceResult == null || resourceResult.data == null)
                    count = 0;
                break;
            case TAB_COMMENT:
                if (commentListResult == null || commentListResult.data == null)
                    count = 0;
                else if (commentListResult.data.size() != 0)
                    count = commentListResult.data.size();
                break;
            case TAB_WHO_WATCH:
                if (watchHistoryResult == null || watchHistoryResult.data == null)
                    count = 0;
                else if (watchHistoryResult.data.size() != 0)
                    count = watchHistoryResult.data.size() + 1;
                break;
            default:
                count = 0;
                break;
        }

        return count;
    }

    /**
     * The introduction tab returns the whole resourceResult.data whatever the position; the list
     * tabs return the entry at position, or null when the list is empty. The result and its data
     * are not null-checked, but getCount reports no rows in that case.
     */
    @Override
    public Object getItem(int position) {
        Object list=null;
        switch (tab) {
            case TAB_INTRODUCE:
                list= resourceResult.data;
                break;
            case TAB_COMMENT:
                if(commentListResult.data.size()!=0)
                	list = commentListResult.data.get(position);
                break;
            case TAB_WHO_WATCH:
            	if(watchHistoryResult.data.size()!=0)
            		list = watchHistoryResult.data.get(position);
                break;
        }
        
        return list;
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * For any other tab value the incoming convertView is returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (tab) {
            case TAB_INTRODUCE:
            	convertView = introduceView(position);
                break;
            case TAB_COMMENT:
            	convertView = commentView(position,convertView);
                break;
            case TAB_WHO_WATCH:
            	convertView = watchHistoryView(position);
                break;
        }
        return convertView;
    }
    
    /**
     * Position 0 shows the total dataCount and position p shows entry p-1; for example, position 2
     * shows the second watcher. An empty list instead yields the who-watch placeholder from
     * introduceView.
     */
    private View watchHistoryView(int position)
    {
        View convertView = null;
    	if (watchHistoryResult != null && watchHistoryResult.data!=null && watchHistoryResult.data.size() == 0) {//没有结果时显示提示文字
    		convertView = introduceView(position);
        } else {
            if(position==0){//第一个位置显示观看人数
            	convertView = inflater.inflate(R.layout.watch_history_header, null);
           	 	TextView  tv_id=(TextView) convertView.findViewById(R.id.tv_courseware_detail_who_look);
           	 	tv_id.setText(String.valueOf(watchHistoryResult.dataCount));
            }else {
                viewHolderWatch holder1 = null;
            	// A new item view is inflated on every call; no convertView reaches this method,
            	// so no row is recycled.
            	if(0 == 0){
            		holder1 = new viewHolderWatch();
             		convertView = inflater.inflate(R.layout.watch_history_item, null);
             	 	holder1.tv_user = (TextView) convertView.findViewById(R.id.tv_watch_item_username);
             	 	holder1.tv_date = (TextView) convertView.findViewById(R.id.tv_watch_item_date);
                    holder1.iv_icon = (ImageView) convertView.findViewById(R.id.iv_watch_people_icon);
               }
                CoursewareWatchHistoryResult.Data itemBean = (CoursewareWatchHistoryResult.Data) getItem(position-1);//位置0为头部
                holder1.tv_user.setText(itemBean.userName != null && !"".equals(itemBean.userName)
                         ? itemBean.userName : "匿名");
                 
                 // createTime is read as epoch milliseconds and shown as "yyyy-MM-dd  HH:mm".
                 holder1.tv_date.setText(simpleDateFormat2.format(new Date(itemBean.createTime)));
                 // Loads the avatar asynchronously into iv_icon with the rounding options above.
                 imageLoader.displayImage(itemBean.peopleIcon, holder1.iv_icon, options);
            }
        }
    	return convertView;
	}

	/**
	 * Position p shows comment p directly, because the comment tab has no count row; an empty list
	 * yields the comment placeholder. The convertView argument is not reused.
	 */
	private View commentView(int position,View convertView)
    {
		View view =null;
    	if (commentListResult != null && commentListResult.data!=null && commentListResult.data.size() == 0) {//没有结果时显示提示文字
    		view = introduceView(position);
        } else {
            viewHolderComment holder = null;
            if (0 == 0) {
                holder = new viewHolderComment();
                view = inflater.inflate(R.layout.bookdetail_comment_item, null);
                holder.tv_user = (TextView) view.findViewById(R.id.tv_comment_item_username);
                holder.tv_score = (TextView) view.findViewById(R.id.tv_comment_item_score);
                holder.tv_date = (TextView) view.findViewById(R.id.tv_comment_item_date);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_comment_item_content);
                holder.bar = (RatingBar) view.findViewById(R.id.ratingbar);
                view.setTag(this.holder);
            }
            CommentListResult.Data itemBean = (CommentListResult.Data) getItem(position);
            // Falls back to the anonymous string when there is no appraiser or the name is null or
            // empty.
            holder.tv_user.setText(itemBean.appraiser==null?mContext.getString(R.string.anonymous):
            	(itemBean.appraiser.name != null && !"".equals(itemBean.appraiser.name)
                    ? itemBean.appraiser.name : mContext.getString(R.string.anonymous)));
            // The score is passed through OpenActivityHelper.doubleFormat, shown large and
            // coloured, and followed by the score suffix string; the same integer score also sets
            // the RatingBar progress below.
            holder.tv_score.setText(Html.fromHtml("<big><font color=\'#F09909\'>"+OpenActivityHelper.doubleFormat(itemBean.score)+"</font></big>"+mContext.getString(R.string.score)));
            
            
            // evaTime is read as epoch milliseconds and shown as a date only.
            holder.tv_date.setText(simpleDateFormat.format(new Date(itemBean.evaTime)));
            // The first-line indent uses eight &nbsp; entities, because Html.fromHtml collapses
            // ordinary leading spaces.
            holder.tv_content.setText(Html.fromHtml("<font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+itemBean.content+"</font>"));
            holder.bar.setProgress(itemBean.score);
        }
    	return view;
	}

    /**
     * Serves the introduction tab and also provides the placeholder row for empty comment and
     * watch lists, with the message chosen by tab; only the introduction branch reads itemBean.
     */
    private View introduceView(int position)
    {
    	View view=null;
    	viewHolderIntroduce holder=null;
    	if (0 == 0) {
            holder = new viewHolderIntroduce();
            view = inflater.inflate(R.layout.fragment_bookdetail_introduce, null);
            holder.tv_introiduce = (TextView) view.findViewById(R.id.tv_book_introduce);
        }
    	// On the introduction tab getItem returns resourceResult.data; on the placeholder tabs it
    	// returns null for the empty list, and the cast of null passes.
    	ResourceItemBean itemBean = (ResourceItemBean) getItem(position);
        switch (tab) {
	        case TAB_INTRODUCE:
	        	// Shows the memo, or the temporary_none string when the memo is null or empty.
	        	holder.tv_introiduce.setText(Html.fromHtml(new StringBuilder("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(
        				itemBean.memo != null && !"".equals(itemBean.memo) ?
    				itemBean.memo : mContext.getString(R.string.temporary_none)).append("</p>").toString()));
	        	break;
	        case TAB_COMMENT: 
	        	if(1==type)
	        	{
	        		holder.tv_introiduce.setText(Html.fromHtml("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;此课件还没有任何评论，请您点击“我要评论”参与评论！</p>"));         		
	        	}else{
	        		holder.tv_introiduce.setText(Html.fromHtml("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;此书籍还没有任何评论，请您点击“我要评论”参与评论！</p>"));  
	        	}
	        	break;
	        case TAB_WHO_WATCH: 
	        	holder.tv_introiduce.setText(Html.fromHtml("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;此课件还没有观看的足迹！</p>"));  
	        	break;
        }
        
    	return view;
    }

    /**
     * Every row has header id 0, so StickyListHeaders groups all rows under one header that stays
     * pinned over the whole list.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Reuses the header view through its tag, labels it and shows or hides the who-watch label by
     * resource kind, and registers this adapter for clicks on all four labels. It also overwrites
     * the holder field before highlighting the current tab.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new headerViewHolder();
            convertView = inflater.inflate(R.layout.menu_header_comment, null);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_book_detail_introduce);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_book_detail_usercomment);
            holder.tv_look = (TextView) convertView.findViewById(R.id.tv_book_detail_who_look);
            holder.tv_mycomment=(TextView)convertView.findViewById(R.id.tv_book_detail_icomment);
            convertView.setTag(holder);
        } else {
            holder = (headerViewHolder) convertView.getTag();
        }
        switch(type)
        {
        case ResourceItemBean.TYPE_COURSEWARE://课件
        	holder.tv_introduce.setText(mContext.getString(R.string.courseware_describe));
        	holder.tv_look.setVisibility(View.VISIBLE);
        	break;
        case ResourceItemBean.TYPE_BOOK://书籍
        	holder.tv_introduce.setText(mContext.getString(R.string.book_introduction));
        	holder.tv_look.setVisibility(View.GONE);
        	break;
        }
        holder.tv_introduce.setOnClickListener(this);
        holder.tv_comment.setOnClickListener(this);
        holder.tv_look.setOnClickListener(this);
        holder.tv_mycomment.setOnClickListener(this);
        switch (tab) {
        case TAB_INTRODUCE:
            showIntroduce();
            break;
        case TAB_COMMENT:
            showComment();
            break;
        case TAB_WHO_WATCH:
            showWhoWatch();
            break;
    }
        return convertView;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_book_detail_introduce://简介
            	
	            	switch(type)
	    	        {
		    	        case ResourceItemBean.TYPE_COURSEWARE://课件
		    	       	   userService.saveUserOperate("COURSEWARE_SEE_DESCRIBE",resName);//查看课件简介
		    	       	 	break;
	    	        case ResourceItemBean.TYPE_BOOK://书籍
	    	        	userService.saveUserOperate("BOOKS_INTRODUCE", resName);//查看书籍介绍
	    	        	break;
	    	       }
	            	
                activiteIntroduce();
                break;
            case R.id.tv_book_detail_usercomment://用户评论
            	
            		
            		switch(type)
        	        {
            			case ResourceItemBean.TYPE_COURSEWARE://课件
        	    	       	userService.saveUserOperate("COURSEWARE_COURSEWARE_SEE_USER_EVALUATION", resName);//查看课件用户评论
        	    	       	 	break;
        	    	    case ResourceItemBean.TYPE_BOOK://书籍
        	    	       	userService.saveUserOperate("BOOKS_USER_EVALUATION", resName);//查看书籍用户评论
        	    	      break;
        	        }
            	activiteComment();
                break;
            case R.id.tv_book_detail_icomment://我要评论
            		startActivity();
            		switch(type)
	    	        {
	    	    	    case ResourceItemBean.TYPE_COURSEWARE://课件
	    	    	    	userService.saveUserOperate("COURSEWARE_I_WANT_TO_EVALUATE", resName);
	    	    	       	 	break;
	    	    	    case ResourceItemBean.TYPE_BOOK://书籍
	    	    	    	userService.saveUserOperate("BOOKS_I_WANT_TO_EVALUATE", resName);
	    	    	       	break;
	    	        }
            	
                break;
            case R.id.tv_book_detail_who_look:
            		activiteWhoWatch();
            	
                break;
        }
    }

    public void showIntroduce() {
        holder.tv_introduce.setSelected(true);
        holder.tv_comment.setSelected(false);
        holder.tv_look.setSelected(false);
    }

    public void showComment() {
        holder.tv_introduce.setSelected(false);
        holder.tv_comment.setSelected(true);
        holder.tv_look.setSelected(false);
    }

    public void showWhoWatch() {
        holder.tv_look.setSelected(true);
        holder.tv_introduce.setSelected(false);
        holder.tv_comment.setSelected(false);
    }

    /**
     * Hooks a subclass supplies; onClick calls them when the matching header label is tapped.
     */
    public abstract void activiteIntroduce();

    public abstract void activiteComment();

    public abstract void activiteWhoWatch();
    
    public abstract void startActivity();

    class viewHolderIntroduce {
        TextView tv_introiduce;
    }

    class viewHolderComment {
        TextView tv_user;
        TextView tv_score;
        TextView tv_date;
        TextView tv_content;
        RatingBar bar;
    }

    class viewHolderWatch {
        TextView tv_user;
        TextView tv_date;
        ImageView iv_icon;

    }

    /**
     * Stored as the header view's tag so a recycled header skips the findViewById lookups.
     */
    class headerViewHolder {

        TextView tv_introduce;
        TextView tv_comment;
        TextView tv_look;
        TextView tv_mycomment;
    }
}
