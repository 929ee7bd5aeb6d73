/*
 * Binds each row of a certificate list: the course name, the score followed by "分", and a status
 * label plus a button whose text, colours and background all depend on applyDiplomaState. A button
 * click is routed by comparing the button's current text with string resources, and it calls one
 * of three abstract callbacks that a subclass must supply. getTextAndColorByState fills and
 * returns one shared ColorAndText instance, so each row must read its values before the next row
 * is bound.
 */
package com.valteza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valteza.MyAdapter;
import com.valteza.worklearn.R;
import com.valteza.worklearnbusi.bean.ApplicationCertifiListResult;

public abstract class ApplicationCertiAdapter extends MyAdapter<ApplicationCertifiListResult.Data> implements View.OnClickListener{
	public ApplicationCertiAdapter(Context mContext) {
		super(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		ApplicationCertifiListResult.Data itemBean = getItem(position);
		// A new view builds a ViewHolder and stores it as the view's tag. A recycled view gets its
		// holder back from that tag, so the findViewById lookups run only once per view.
		if(convertView==null) {//创建listItem
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.application_certifi_list_item, null);
			
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_courseware_name);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_exam_score);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_application_state);
			holder.btn = (Button) convertView.findViewById(R.id.btn_application);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_name.setText(itemBean.name);
		holder.tv_score.setText(itemBean.totalScore+"分");
		
		// The returned object is the shared colorAndText field, so its values are copied into the
		// views right away, before another getView call overwrites them.
		ColorAndText textAndText = getTextAndColorByState(itemBean.applyDiplomaState);
		holder.tv_state.setText(textAndText.text);
		holder.tv_state.setTextColor(textAndText.textColorId);
		holder.btn.setText(textAndText.btn);
		holder.btn.setTextColor(textAndText.btnColorId);
		holder.btn.setBackgroundResource(textAndText.bgId);
		// One listener serves every row. The row's position is set as the button's tag on every
		// bind, because a recycled button may still carry the position of an earlier row.
		holder.btn.setOnClickListener(this);
		holder.btn.setTag(position);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
	    // This reads the Integer tag set in getView. The cast assumes the clicked view is one of
	    // the bound buttons.
	    int position = (Integer) v.getTag();
	    ApplicationCertifiListResult.Data data = getItem(position);
	    
	    String text="";
	    if(v instanceof Button) {
	    	text = ((Button)v).getText().toString();
	    }
		switch (v.getId()) {
			case R.id.btn_application:
				// The action follows the label text, not the item state. The label must match one
				// of these string resources exactly, or the click does nothing.
				if(mContext.getString(R.string.see).equals(text)) {
					seeCertificate(data);
					
				}else if(mContext.getString(R.string.application).equals(text)) {
					applicationCertificate(data);
					
				}else if(mContext.getString(R.string.applicationing).equals(text)) {
					applicationing();
				}
				break;
		}
				
	}
	
	/**
	 * 查看证书
	 */
	public abstract void seeCertificate(ApplicationCertifiListResult.Data data);
	
	/**
	 * 申请证书
	 */
	public abstract void applicationCertificate(ApplicationCertifiListResult.Data data);
	
	public abstract void applicationing();
	
	/**
	 * @category 根据类型设置文字背景
	 */
	private ColorAndText colorAndText = new ColorAndText();
	/**
	 * Only a state equal to the has_got string counts as obtained. Any other value, including null
	 * (equals(null) is false), takes the not-obtained branch with red text and the application
	 * button.
	 */
	private ColorAndText getTextAndColorByState(String state) {//已获得  or  未获得
		if(mContext.getString(R.string.has_got).equals(state)) {
			colorAndText.textColorId = mContext.getResources().getColor(R.color.text_green);
			colorAndText.text = mContext.getString(R.string.has_got);
			colorAndText.btnColorId = mContext.getResources().getColor(R.color.text_green);
			colorAndText.btn = mContext.getString(R.string.see);
			colorAndText.bgId = R.drawable.look_button_bg;
		}else {
			colorAndText.textColorId = mContext.getResources().getColor(R.color.text_red4);
			colorAndText.text = mContext.getString(R.string.has_on_get);
			colorAndText.btnColorId = mContext.getResources().getColor(R.color.text_white);
			colorAndText.btn = mContext.getString(R.string.application);
			colorAndText.bgId = R.drawable.application_button_bg;
		}
		
		return colorAndText;
	}
	
	/**
	 * textColorId and btnColorId hold resolved colour values from getColor, ready for
	 * setTextColor. bgId holds a drawable resource id for setBackgroundResource.
	 */
	class ColorAndText{
		int textColorId;
		String text;
		int btnColorId;
		String btn;
		int bgId;
	}
	
	class ViewHolder{
		TextView tv_name;
		TextView tv_score;
		TextView tv_state;
		Button btn;
	}

}
