/*
 * Shows a bookshelf as a list: each entry of datas is one row of books, and getView fills that
 * row's three slots. getCount pads any non-null list to at least four rows. Those padding rows get
 * null from getItem, so they show as empty shelves. A bound slot shows a cover image found next to
 * the book file, or a placeholder with the file name, and keeps its ResourceItemBean as its tag. A
 * long press toggles edit mode, which shows the delete buttons. Tapping a delete button stores its
 * bean in deleteItemBean and calls StartActivity, and delete() then removes matching download
 * tasks and the files.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.comm.sync.SyncTaskInfo;
import com.valteza.comm.test.activity.i.SyncTaskHelper;
import com.valteza.comm.util.FileUtils;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.service.synctask.paramBean.ResourceDownloadParamBean;
import com.valteza.worklearn.R;

import java.io.File;
import java.util.List;
import android.graphics.drawable.Drawable;

public abstract class BookShelfAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	private Context mContext;
	private List<List<ResourceItemBean>> datas;
	/**
	 * Set only in onClick when a delete button is tapped. delete() reads it, so delete() must not
	 * run before such a tap.
	 */
	private ResourceItemBean deleteItemBean;
	private LayoutInflater inflater;
	/**
	 * When true, getView shows a delete button on each bound slot. onLongClick flips it and
	 * refreshes the list; setEditState only stores the flag, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	private boolean isEditState = false;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used for every cover load: an empty uri or a failed load shows the book drawable, images are
	 * cached in memory and on disk, and each is stretched to the view's exact size.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.book).showImageOnFail(R.drawable.book)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public BookShelfAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mContext = context;
	}

	public List<List<ResourceItemBean>> getDatas() {
		return datas;
	}

	public void setDatas(List<List<ResourceItemBean>> datas) {
		this.datas = datas;
	}

	public boolean isEditState() {
		return isEditState;
	}

	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}

	/**
	 * Null data gives no rows and fewer than four rows are raised to four; e.g. two rows give a
	 * count of 4, with rows 2 and 3 empty. Four or more rows give the real size.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (datas == null) {
			count = 0;
		} else {
			if (datas.size() < 4) {
				count = 4;
			} else {
				count = datas.size();
			}
		}
		return count;
	}

	/**
	 * Positions at or past the end of datas return null, which marks the padding rows from
	 * getCount; e.g. with size 2, positions 2 and 3 return null.
	 */
	@Override
	public List<ResourceItemBean> getItem(int position) {
		return (null == datas || datas.size() - position <= 0) ? null : datas
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder vh = null;
		if (convertView == null) {
			vh = new viewHolder();

			convertView = inflater.inflate(R.layout.b_shelf_list_item, null);
			vh.book1 = (ImageView) convertView.findViewById(R.id.iv_book1);
			vh.delete1 = (Button) convertView.findViewById(R.id.shelf_delete1);

			vh.book2 = (ImageView) convertView.findViewById(R.id.iv_book2);
			vh.delete2 = (Button) convertView.findViewById(R.id.shelf_delete2);

			vh.book3 = (ImageView) convertView.findViewById(R.id.iv_book3);
			vh.delete3 = (Button) convertView.findViewById(R.id.shelf_delete3);

			vh.name1 = (TextView) convertView.findViewById(R.id.tv_book_shelf_name1);
			vh.name2 = (TextView) convertView.findViewById(R.id.tv_book_shelf_name2);
			vh.name3 = (TextView) convertView.findViewById(R.id.tv_book_shelf_name3);

			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}

		List<ResourceItemBean> rowData = getItem(position);
		// A null row (padding) gives 0, which matches no case; every slot is cleared first so a
		// recycled view shows nothing from the previous row.
		int index = rowData == null ? 0 : rowData.size();
		resetSlot(vh.book1, vh.delete1, vh.name1);
		resetSlot(vh.book2, vh.delete2, vh.name2);
		resetSlot(vh.book3, vh.delete3, vh.name3);
		String url = null;
		String name = "";
		// Cases fall through so that every book up to the row's size is bound
		switch (index) {
		case 3:
			url = getCoverPath(rowData.get(2).url);
			if (url != null && !"".equals(url)) {
				imageLoader.displayImage("file://" + url, vh.book3, options);
				vh.name3.setVisibility(View.INVISIBLE);
			} else {
				vh.book3.setImageResource(R.drawable.bookshelf_book_bg);
				vh.name3.setVisibility(View.VISIBLE);
				name =FileUtils.getFileNameWithoutSuffix(FileUtils.getFileName(rowData.get(2).url));
				vh.name3.setText(FileUtils.replaceEndWith(name, ""));
			}
			// onClick passes this tagged bean to openBook when the cover is tapped.
			vh.book3.setTag(rowData.get(2));
			vh.book3.setOnClickListener(this);
			vh.book3.setOnLongClickListener(this);
			vh.book3.setBackgroundResource(R.drawable.book_shelf_bg);
			// The delete button gets the same bean, which onClick copies into deleteItemBean.
			if (isEditState) {
				vh.delete3.setVisibility(View.VISIBLE);
				vh.delete3.setOnClickListener(this);
				vh.delete3.setTag(rowData.get(2));
			} else {
				vh.delete3.setVisibility(View.GONE);
				vh.delete3.setOnClickListener(null);
			}
		case 2:
			url = getCoverPath(rowData.get(1).url);
			if (url != null && !"".equals(url)) {
				imageLoader.displayImage("file://" + url, vh.book2, options);
				vh.name2.setVisibility(View.INVISIBLE);
			} else {
				vh.book2.setImageResource(R.drawable.bookshelf_book_bg);
				vh.name2.setVisibility(View.VISIBLE);
				name =FileUtils.getFileNameWithoutSuffix(FileUtils.getFileName(rowData.get(1).url));
				vh.name2.setText(FileUtils.replaceEndWith(name, ""));
			}
			vh.book2.setTag(rowData.get(1));
			vh.book2.setOnClickListener(this);
			vh.book2.setOnLongClickListener(this);
			vh.book2.setBackgroundResource(R.drawable.book_shelf_bg);
			if (isEditState) {
				vh.delete2.setVisibility(View.VISIBLE);
				vh.delete2.setOnClickListener(this);
				vh.delete2.setTag(rowData.get(1));
			} else {
				vh.delete2.setVisibility(View.GONE);
				vh.delete2.setOnClickListener(null);
			}
		case 1:
			url = getCoverPath(rowData.get(0).url);
			if (url != null && !"".equals(url)) {
				imageLoader.displayImage("file://" + url, vh.book1, options);
				vh.name1.setVisibility(View.INVISIBLE);
			} else {
				vh.book1.setImageResource(R.drawable.bookshelf_book_bg);
				vh.name1.setVisibility(View.VISIBLE);
				name =FileUtils.getFileNameWithoutSuffix(FileUtils.getFileName(rowData.get(0).url));
				vh.name1.setText(FileUtils.replaceEndWith(name, ""));
			}
			vh.book1.setTag(rowData.get(0));
			vh.book1.setOnClickListener(this);
			vh.book1.setOnLongClickListener(this);
			vh.book1.setBackgroundResource(R.drawable.book_shelf_bg);
			if (isEditState) {
				vh.delete1.setVisibility(View.VISIBLE);
				vh.delete1.setOnClickListener(this);
				vh.delete1.setTag(rowData.get(0));
			} else {
				vh.delete1.setVisibility(View.GONE);
				vh.delete1.setOnClickListener(null);
			}
			
			// Only slot one ends with break. A row with zero books, or more than three, matches no
			// case and keeps the empty slots that resetSlot left.
			break;
		}
		return convertView;
	}
	
	/**
	 * Cancelling the pending ImageLoader task stops a late image for the previous row from landing
	 * in a recycled view. Clearing tags and listeners stops a slot with no book from reacting to
	 * taps.
	 */
	private void resetSlot(ImageView book, Button delete, TextView name) {
		imageLoader.cancelDisplayTask(book);
		book.setImageDrawable((Drawable) null);
		book.setTag(null);
		book.setOnClickListener(null);
		book.setOnLongClickListener(null);
		name.setVisibility(View.INVISIBLE);
		delete.setVisibility(View.GONE);
		delete.setOnClickListener(null);
		delete.setTag(null);
	}

	/**
	 * Returns the first existing file among the .png and .jpg paths that FileUtils.replaceEndWith
	 * builds from url, or null when neither is a regular file. delete() removes the same two
	 * paths.
	 */
	private String getCoverPath(String url){
		String cover = FileUtils.replaceEndWith(url, ".png");
		File isFileCover =  new File(cover);
		if(!isFileCover.isFile()){
			cover = FileUtils.replaceEndWith(url, ".jpg");
			isFileCover = new File(cover);
			if(!isFileCover.isFile()){
				cover = null;
			}
		}
		return cover;
	}

	public class viewHolder {
		ImageView book1, book2, book3;
		Button delete1, delete2, delete3;
		TextView name1, name2, name3;
	}

	/**
	 * Dispatches by view id. A cover passes its bean to openBook, and a delete button stores its
	 * bean before StartActivity. A click on any other view also reaches StartActivity but leaves
	 * deleteItemBean unchanged.
	 */
	@Override
	public void onClick(View v) {
		ResourceItemBean item = null;
		switch (v.getId()) {
		case R.id.shelf_delete1:
		case R.id.shelf_delete2:
		case R.id.shelf_delete3:
			item = (ResourceItemBean) v.getTag();
			deleteItemBean = item;
			StartActivity();
			break;
		case R.id.iv_book1:
		case R.id.iv_book2:
		case R.id.iv_book3:
			item = (ResourceItemBean) v.getTag();
			openBook(item);
			break;
		default:
			StartActivity();
		}
	}

	/* 删除 */
	public void delete() {
		
		// Loads the sync tasks of type 2. Each task whose download destination equals the book's
		// url is deleted through the context's "synctask_service" before the files go.
		AbstractResourceService resourceService = AbstractResourceService.newInstance_2(mContext);
		List<SyncTaskInfo> taskInfos = resourceService.getSyncTaskInfoByType(2);
		if(taskInfos!=null){
			for(SyncTaskInfo synctask :taskInfos){
				ResourceDownloadParamBean rparam = resourceService.getResParamBean(synctask);
				if(deleteItemBean.url.equals(rparam.getDestPath())){
					SyncTaskHelper taskHelper = (SyncTaskHelper)mContext.getSystemService("synctask_service");
					taskHelper.deleteTask(synctask);
				}
			}
		}
		
		// Removes the book file, then both cover paths that getCoverPath checks.
		FileUtils.deleteFile(deleteItemBean.url);
		
		FileUtils.deleteFile(FileUtils.replaceEndWith(deleteItemBean.url, ".png"));
		FileUtils.deleteFile(FileUtils.replaceEndWith(deleteItemBean.url, ".jpg"));
	}

	/**
	 * A long press on a book toggles edit mode for every row. Returning true consumes the
	 * event.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (isEditState) {
			isEditState = false;
			// Refreshing re-runs getView on the visible rows, so every delete button appears or
			// disappears at once.
			notifyDataSetChanged();
		} else {
			isEditState = true;
			notifyDataSetChanged();
		}
		return true;
	}

	public abstract void openBook(ResourceItemBean item);

	/**
	 * Called after a delete-button tap with deleteItemBean already set, and for clicks on any
	 * other view id.
	 */
	public abstract void StartActivity();

}
