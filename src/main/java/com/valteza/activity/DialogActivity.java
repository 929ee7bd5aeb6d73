/*
 * Shows a dialog-styled screen whose title, HTML content and up to three button labels come from a
 * serialized dialogStringBean in the intent, then reports which control closed it. Each button,
 * the top cancel view and Back store a code from POSITIVE_BUTTON (0) to BACK_BUTTON (4) under
 * "returnButton" and return result code 2001. Optional extras pick a custom layout, hide the icon,
 * and decide whether an outside touch closes the screen.
 */
package com.valteza.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.worklearn.R;

import java.io.Serializable;

public class DialogActivity extends BaseFragmentActivity implements View.OnClickListener {
	public final static String DIALOGBEAN ="dialogStringBean";
	public final static String RETURN_BUTTON ="returnButton";
	public final static String FINISH_TOUCH_OUTSIDE ="isFinishOnTouchOutside";
	public final static String SHOW_DIALOG_ICON ="showDialogIcon";
	/**
	 * This is 2001 and not Activity.RESULT_OK, so callers must compare against this constant.
	 */
	public final static int RESULT_OK =2001;
	public final static int REQUEST_CODE =1001;
	public final static String LAYOUTID="layoutId";//默认不设置那么layoutId=R.layout.activity_dialog
	private Intent intent;
	private TextView tv_title,tv_content;
	private Button positiveButton,neutralButton,negativeButton;
	
	/**
	 * The codes run consecutively: positive 0, neutral 1, negative 2, cancel 3, back 4.
	 */
	public final static int POSITIVE_BUTTON =0;
	public final static int NEUTRAL_BUTTON =POSITIVE_BUTTON+1;
	public final static int NEGATIVE_BUTTON =NEUTRAL_BUTTON+1;
	public final static int CANCE_BUTTON =NEGATIVE_BUTTON+1;
	public final static int BACK_BUTTON=CANCE_BUTTON+1;
	private int layoutId = -1;
	private int returnButton = -1;//0确定、1中立、2否定、3取消、4back框
	private boolean isShowIcon = true;
	private boolean isFinishOnTouchOutside = true;
	
	public static class dialogStringBean implements Serializable{
		private static final long serialVersionUID = 4066372579734761962L;
		public String title;
		public String content;
		public String negative,positive,neutral;
	}
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
		layoutId = intent.getIntExtra(LAYOUTID, -1);
		// Only a positive id counts as a custom layout. That layout must supply every view id
		// looked up below.
		if(layoutId > 0){
			setContentView(layoutId);
		}else{
			setContentView(R.layout.activity_dialog);
		}
		
		isShowIcon = intent.getBooleanExtra(SHOW_DIALOG_ICON, isShowIcon);
		isFinishOnTouchOutside = intent.getBooleanExtra(FINISH_TOUCH_OUTSIDE, isFinishOnTouchOutside);
		findViewById(R.id.dialog_icon).setVisibility(isShowIcon ? View.VISIBLE : View.GONE);
		
		// An outside touch finishes the screen without any setResult call, so the caller receives
		// the default cancelled result and no button code.
		setFinishOnTouchOutside(isFinishOnTouchOutside);//触摸dialog外部是否关闭（类似取消操作）
		
		findViewById(R.id.dialog_top_cance).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.dialog_title);
		tv_content =(TextView) findViewById(R.id.dialog_content);
		positiveButton = (Button) findViewById(R.id.dialog_button_positive);
		neutralButton = (Button) findViewById(R.id.dialog_button_neutral);
		negativeButton = (Button) findViewById(R.id.dialog_button_negative);
		positiveButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
 		
		// The bean must be present, since its title and content are read straight away.
		dialogStringBean bean =(dialogStringBean) intent.getSerializableExtra(DIALOGBEAN);
		
		tv_title.setText(bean.title);
		// The content is parsed as HTML, so tags in it are rendered as formatting.
		tv_content.setText(Html.fromHtml(bean.content));
	
		// A null or empty label makes a button INVISIBLE, not GONE, so it keeps its space and the
		// other buttons stay in place.
		if(bean.neutral !=null && !"".equals(bean.neutral)){
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(bean.neutral);
		}else{
			neutralButton.setVisibility(View.INVISIBLE);
		}
		
		if(bean.positive !=null && !"".equals(bean.positive)){
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(bean.positive);
		}else{
			positiveButton.setVisibility(View.INVISIBLE);
			
		}
		
		if(bean.negative !=null && !"".equals(bean.negative)){
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(bean.negative);
		}else{
			negativeButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_top_cance:
			returnButton = CANCE_BUTTON;
			break;
		case R.id.dialog_button_positive:
			returnButton = POSITIVE_BUTTON;
			break;
		case R.id.dialog_button_neutral:
			returnButton = NEUTRAL_BUTTON;
			break;	
		
		case R.id.dialog_button_negative:
			returnButton = NEGATIVE_BUTTON;
			break;
		default:
			break;
		}
		// The result is the launching intent with the code added, so the caller also gets back the
		// extras it passed. An unmatched id reports -1.
		intent.putExtra(RETURN_BUTTON, returnButton);
		setResult(DialogActivity.RESULT_OK,intent);
		finish(); 
	}	
    @Override
    public void onBackPressed() {
    	// Back records code 4 and sets the result before the superclass finishes the screen.
    	returnButton = BACK_BUTTON;
		intent.putExtra(RETURN_BUTTON, returnButton);
		setResult(DialogActivity.RESULT_OK,intent);
		super.onBackPressed();
    }
}
