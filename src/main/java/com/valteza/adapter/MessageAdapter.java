/*
 * Lists push messages with a type label, a date, HTML content and an unread dot. A check box is
 * shown only while the hosting ListView is in a choice mode. The message result set through
 * setPushMessageResult is read on every call, so the caller replaces it and notifies the list to
 * redraw.
 */
package com.valteza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteza.service.bean.push.PushMessageBean;
import com.valteza.service.bean.push.PushMessageResult;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private PushMessageResult pushMessageResult;
    /**
     * Formats dates as year.month.day. The one instance is used only during binding in getView.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public MessageAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public PushMessageResult getPushMessageResult() {
        return pushMessageResult;
    }

    public void setPushMessageResult(PushMessageResult pushMessageResult) {
        this.pushMessageResult = pushMessageResult;
    }

    @Override
    public int getCount() {
        // A null result or null data gives zero rows, so getItem is only reached once a list is
        // loaded.
        return pushMessageResult == null || pushMessageResult.data == null ? 0 : pushMessageResult.data.size();
    }

    @Override
    public PushMessageBean getItem(int position) {
        return pushMessageResult.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the message's _id field.
        return getItem(position)._id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder viewHolder = null;
        // Inflate once and cache the views in the tag; recycled rows reuse them.
        if(convertView == null){
            viewHolder = new viewHolder();
            convertView = inflater.inflate(R.layout.personal_message_item, null);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_message_type);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_message_date);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_message_content);
            viewHolder.iv_red = (ImageView) convertView.findViewById(R.id.iv_red_point);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (viewHolder)convertView.getTag();
        }

        // The choice mode is read from the parent on every bind, so switching the ListView into a
        // choice mode and refreshing shows the check boxes. Under any other parent the check box
        // is left as it was.
        if(parent instanceof ListView){
            if(((ListView)parent).getChoiceMode() == ListView.CHOICE_MODE_NONE){
                viewHolder.checkBox.setVisibility(View.GONE);
            }else{
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        PushMessageBean pushMessageBean = getItem(position);
        // type 2 is a system message
        if(2 == pushMessageBean.type){
            viewHolder.tv_type.setText(mContext.getString(R.string.system_message));
        }else{
            // Any type value other than 2 shows the unknown label.
            viewHolder.tv_type.setText(mContext.getString(R.string.unknown));
        }

        // The red dot marks unread messages. Both branches set it because a recycled row keeps the
        // previous row's visibility.
        if(pushMessageBean.isRead){
            viewHolder.iv_red.setVisibility(View.GONE);
        }else{
            viewHolder.iv_red.setVisibility(View.VISIBLE);
        }
        // SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds, so createDate
        // must be one of those.
        viewHolder.tv_date.setText(simpleDateFormat.format(pushMessageBean.createDate));
        // Content is rendered as HTML; null content becomes an empty string before parsing.
        viewHolder.tv_content.setText(Html.fromHtml(pushMessageBean.content == null ? "" : pushMessageBean.content));
        return convertView;
    }

    class viewHolder{
        TextView tv_type ;
        TextView tv_date ;
        TextView tv_content ;
        ImageView iv_red ;
        CheckBox checkBox ;
    }
}
