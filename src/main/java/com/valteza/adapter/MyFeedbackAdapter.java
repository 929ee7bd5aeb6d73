/*
 * Lists the user's feedback entries, each with its time, its text and, when present, a reply
 * prefixed by the replier's name. The caller sets the feedback result, which is read on every
 * call. Rows are recycled through a holder cached in each view's tag.
 */
package com.valteza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valteza.api.bean.feedback.FeedbackResult;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyFeedbackAdapter extends BaseAdapter{
    private LayoutInflater inflater;

    private FeedbackResult feedbackResult;
    /**
     * The pattern puts three spaces between the date and the time of day.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd   HH:mm:ss");

    public MyFeedbackAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public FeedbackResult getFeedbackResult() {
        return feedbackResult;
    }

    public void setFeedbackResult(FeedbackResult feedbackResult) {
        this.feedbackResult = feedbackResult;
    }

    @Override
    public int getCount() {
        // A null result or null data gives zero rows.
        return feedbackResult == null || feedbackResult.data == null ? 0 : feedbackResult.data.size();
    }

    @Override
    public FeedbackResult.Data getItem(int position) {
        return feedbackResult.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new viewHolder();
            convertView = inflater.inflate(R.layout.my_feedback_item, null);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_feedback_date);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_feedback_content);
            viewHolder.tv_reply = (TextView) convertView.findViewById(R.id.tv_feedback_reply);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (viewHolder)convertView.getTag();
        }

        FeedbackResult.Data data = getItem(position);
        // createTime is treated as epoch milliseconds when the Date is built.
        viewHolder.tv_date.setText(simpleDateFormat.format(new Date(data.createTime)));
        viewHolder.tv_content.setText(data.content);
        // The reply line shows only when both the name and the content are present. Otherwise it
        // is hidden, which also resets a recycled row.
        if(data.replyByName == null || data.replyContent == null){
            viewHolder.tv_reply.setVisibility(View.GONE);
        }else{
            viewHolder.tv_reply.setVisibility(View.VISIBLE);
            // The name and a full-width colon are wrapped in a font color tag, so only that prefix
            // is colored when fromHtml renders it. The reply content is appended as is, so any
            // markup in it is rendered too.
            viewHolder.tv_reply.setText(Html.fromHtml("<font color='#f0970a'>"+data.replyByName+"："+ "</font>" +data.replyContent));
        }
        return convertView;
    }

    class viewHolder{
        TextView tv_date ;
        TextView tv_content ;
        TextView tv_reply ;
    }
}
