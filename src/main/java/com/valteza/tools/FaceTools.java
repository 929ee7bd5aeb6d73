/*
 * Builds a paged face picker for one EditText. The constructor sizes a ViewPager from a measured
 * sample image, splits faceTotal faces into pages of gridHNum*gridWNum-1 faces plus a delete cell,
 * and builds one GridView per page, which pagerAdapter serves from the data list. Tapping a face
 * appends its name, such as f_static_007, to the text. Tapping delete removes the trailing face
 * name or one character. The whole text is then re-rendered through ExpressionUtil with zhengze.
 * faceView's visibility is the panel state: showFace toggles it and hides the keyboard, while a
 * click on or focus of the bound EditText closes the panel and shows the keyboard.
 */
package com.valteza.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情的加载和编辑框的内容的加载。
 * <p>
 * 这里表情的格式 ：f_static_000
 */
public class FaceTools implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * 表情的正则{@value} 。用于去匹配表情{f_static_000.png}
	 */
	public final static String zhengze = "f_static_0[0-9][0-9]";

	/**
	 * GridView的列数
	 */
	private int gridWNum = 6;
	/**
	 * GridView的行数
	 */
	private int gridHNum = 3;
	/**
	 * GridView的Item高度
	 */
	private int gridHeight;

	/**
	 * 删除按钮的标记
	 */
	private final String DELETE = "delete";

	/**
	 * 当前Activity
	 */
	private Activity activity;

	/**
	 * dot:的竖直排列的ListView
	 */
	private ListView listview;

	/**
	 * 保存表情的多个GridView
	 */
	private List<View> data;

	/**
	 * 编辑框控件
	 */
	private EditText edit;

	/**
	 * 表情总数
	 */
	private int total;
	/**
	 * GridView展示的表情数目
	 */
	private int showNum;

	/**
	 * 软键盘管理
	 */
	InputMethodManager imm;

	/**
	 * The Activity layout must contain face_viewPager, face_dotList and face_view, because they
	 * are used right after findViewById without null checks.
	 */
	public FaceTools(Activity activity, int faceTotal, EditText bindEidtView) {
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.activity = activity;
		this.total = faceTotal;

		this.edit = bindEidtView;
		this.edit.setOnClickListener(this);
		this.edit.setOnFocusChangeListener(this);

		View v = LayoutInflater.from(activity).inflate(R.layout.face_getviewheight_help, null);
		ImageView e = (ImageView) v.findViewById(R.id.face_help);

		// pager must be assigned before computeGrid, which sets its layout params. activity,
		// assigned above, is needed by Dp2Px inside it.
		pager = (ViewPager) activity.findViewById(R.id.face_viewPager);
		computeGrid(e);
		listview = (ListView) activity.findViewById(R.id.face_dotList);
		faceView = activity.findViewById(R.id.face_view);

		faceView.setVisibility(View.GONE);

		// 每页留出一格给删除按钮
		this.showNum = gridHNum * gridWNum - 1;
		// Ceiling division. With 17 faces per page, faceTotal 40 gives 2 remainder 6, so 3 pages,
		// while faceTotal 34 gives exactly 2.
		int pagerTotal = 0;
		if (faceTotal % showNum == 0) {
			pagerTotal = faceTotal / showNum;
		} else {
			pagerTotal = faceTotal / showNum + 1;
		}
		data = new ArrayList<View>();

		// All pages are built up front and kept in data. The pager adapter only adds and removes
		// these same views.
		for (int j = 0; j < pagerTotal; j++) {
			data.add(createGridView(activity, j));
		}

		// pagerAdapter is a field initializer, so it already exists here. Its getCount reads
		// data.size(), which is why data is filled first.
		pager.setAdapter(pagerAdapter);
	}

	public void showFace() {
		if (faceView.getVisibility() == View.VISIBLE) {
			dissFace();
		} else {
			faceView.setVisibility(View.VISIBLE);
			// Hiding the keyboard keeps it from opening together with the face panel.
			hideSoft();
		}
	}

	public void dissFace() {
		faceView.setVisibility(View.GONE);
	}

	public boolean getFaceState() {
		return this.faceView.getVisibility() == View.VISIBLE;
	}

	public void showSoft() {
		imm.showSoftInput(edit, 0);
	}

	public void hideSoft() {
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	private View faceView;

	/**
	 * 绑定EidtText，需要还可以绑定
	 * 
	 * @param bind
	 */
	public void bind(EditText bind) {
		// Only the new EditText becomes the target of face taps and deletes from here on.
		this.edit = bind;
		this.edit.setOnClickListener(this);
		this.edit.setOnFocusChangeListener(this);
	}

	public EditText getBindEditView() {
		return this.edit;
	}

	/**
	 * 表情控件
	 */
	public ViewPager pager;

	/**
	 * 创建GridView
	 * 
	 * @return
	 */
	public GridView createGridView(Activity activity, int paperIndex) {

		// Example with showNum 17 and total 40: page 2 gives begin_id 34 and end 50. Since end >=
		// total, pagerNum becomes 40 - 34 = 6.
		int begin_id = paperIndex * showNum;
		int pagerNum = showNum;
		int end = begin_id + showNum - 1;

		// 如果是最后一个表情界面
		if (end >= this.total) {
			pagerNum = this.total - begin_id;
		}

		GridView gView1 = new GridView(activity);
		GridAdapter adapter = new GridAdapter(begin_id, pagerNum);
		gView1.setAdapter(adapter);
		gView1.setNumColumns(this.gridWNum);
		gView1.setBackgroundColor(Color.rgb(214, 211, 214));
		// The 1-pixel spacing lets the grey background show between cells.
		gView1.setHorizontalSpacing(1);
		gView1.setVerticalSpacing(1);
		gView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gView1.setGravity(Gravity.CENTER);
		// Every page shares this listener, so onItemClick must tell faces and delete apart by the
		// view tag.
		gView1.setOnItemClickListener(this);
		return gView1;
	}

	/**
	 * GridView表情的适配器
	 */
	private class GridAdapter extends BaseAdapter {

		/**
		 * begin_id is the index of the page's first face, and totalFace is the page's face count
		 * excluding the delete cell.
		 */
		int begin_id;
		int totalFace;

		/**
		 * 构造方法
		 * 
		 * @param begin_id
		 *            开始的表情队列ID
		 * @param totalFace
		 *            这页的表情数目
		 */
		GridAdapter(int begin_id, int totalFace) {
			this.begin_id = begin_id;
			this.totalFace = totalFace;
		}

		/**
		 * The extra cell is the delete button at position totalFace.
		 */
		public int getCount() {
			return totalFace + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a fresh item, so the tag set below is always the one for this
		 * position.
		 */
		public View getView(int position, View arg0, ViewGroup arg1) {
			View view = LayoutInflater.from(FaceTools.this.activity).inflate(R.layout.face_item_one, null);
			ImageView img = (ImageView) view.findViewById(R.id.face_oneFace_img);

			if (position == totalFace) {
				img.setImageResource(R.drawable.f_delete);
				view.setTag(DELETE);
			} else {
				String filename = "";

				int id = begin_id + position;
				// Names are zero-padded to three digits: id 7 gives f_static_007 and id 25 gives
				// f_static_025, which is the form zhengze matches.
				if (id >= 10) {
					filename = "f_static_0" + id;
				} else if (id >= 0) {
					filename = "f_static_00" + id;
				}

				setImageFace(filename, "drawable", FaceTools.this.activity, img);
				view.setTag(filename);
			}

			return view;
		}
	}

	private void setImageFace(String name, String type, Context context, ImageView img) {
		// getIdentifier returns 0 for a missing drawable, so the image is left empty, while the
		// tag still carries the name.
		int id = activity.getResources().getIdentifier(name, type, context.getPackageName());
		if (id > 0 && img != null) {
			img.setImageResource(id);
		}
	}

	private GridView grid;

	/**
	 * 表情ViewPager适配器
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// Identity is enough because instantiateItem returns the page view itself.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return FaceTools.this.data.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(data.get(position));
			return data.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(data.get(position));
		}

	};

	/**
	 * DP转PX
	 * 
	 * @param context
	 *            内容
	 * @param value
	 *            DP值
	 * @return PX值
	 */
	public int Dp2Px(Context context, float value) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (value * scale + 0.5f);
	}

	/**
	 * 计算单个表情高度
	 */
	private void computeGrid(ImageView e) {
		// Unspecified specs let the sample image report its natural size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		e.measure(w, h);
		int height = 0;
		height = e.getMeasuredHeight();
		if (height > gridHeight) {
			gridHeight = height;
		}

		// Pager height is three rows of face height plus 8 dp. For example, 48 px at density 2
		// gives (48 + 16) * 3 = 192 px.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (gridHeight + Dp2Px(activity, 8)) * 3);
		pager.setLayoutParams(param);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StringBuffer sb = new StringBuffer("");
		String thisName = view.getTag().toString();
		if (thisName.equals(DELETE)) {
			// Deletion always works on the end of the text, not at the cursor.
			sb.append(this.deleteOne(edit.getText().toString()));
		} else {
			sb.append(edit.getText().toString());
			sb.append(thisName);
		}

		// The whole text is re-rendered and the cursor moved to its end, so a face is always
		// inserted after the last character.
		SpannableString ss = ExpressionUtil.getExpressionString(activity, sb.toString(), zhengze);
		edit.setText(ss);
		edit.setSelection(ss.length());
	}

	/**
	 * 删除操作
	 * 
	 * @param edit
	 * @return
	 */
	private String deleteOne(String edit) {
		String tmp;
		// Face names are 12 characters long (f_static_0 plus two digits), so the last 12 are
		// tested first. "hif_static_012" becomes "hi", while "hello world!" loses only "!".
		if (edit.length() >= 12) {
			tmp = edit.substring(edit.length() - 12);
			if (tmp.matches(zhengze)) {
				return edit.substring(0, edit.length() - 12);
			} else {
				return edit.substring(0, edit.length() - 1);
			}
		} else if (edit.length() == 0) {
			return "";
		} else {
			return edit.substring(0, edit.length() - 1);
		}
	}

	public boolean softInputType() {
		// Hides the keyboard as a side effect and returns what hideSoftInputFromWindow reports.
		return imm.hideSoftInputFromWindow(this.edit.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		dissFace();
		showSoft();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus acts. Losing focus leaves both the panel and the keyboard as they
		// are.
		if (hasFocus == true) {
			dissFace();
			showSoft();
		}
	}
}
