/*
 * Hosts the feedback screen: a TabHost with a submit-feedback tab and a my-feedback tab, plus a
 * button that dials a customer-service number. On each tab change it asks the leaving tab's
 * fragment, if it is a MenuCallBack, to remove its title-bar menu, and asks the entering tab's
 * fragment to add its own, tracking the current tab in mLastTabId. setTab, from
 * SubmitFeedbackFragment.SetTab, switches to the my-feedback tab.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valteza.callback.MenuCallBack;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

/**
 * 反馈
 * @Description: 充当桥梁tabhost提交反馈和我的反馈
 */
public class FeedbackFragment extends Fragment implements
                TabHost.OnTabChangeListener, SubmitFeedbackFragment.SetTab, View.OnClickListener {

        private TabHost mTabHost;

        /**
         * Tag of the tab whose fragment currently owns the title-bar menu; it must be updated on
         * every change so that destroyMenu reaches the right fragment.
         */
        private String mLastTabId;
        
        private TitleBar titleBar;
        
        /**
         * Number for the dial button, resolved each time the view is created in onCreateView.
         */
        private String phoneNo;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                titleBar = (TitleBar) getActivity().getSystemService(
                                "titlebar_service");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.fragment_feedback, container, false);
                
                UserBean currentUser = AbstractUserService.newInstance(getActivity()).getCurrentUser();
                // Uses the current user's service phone, and falls back to the default string when
                // there is no current user.
                phoneNo = (currentUser == null)?getString(R.string.default_phone_number):currentUser.servicePhone;
                // A value that is null or shorter than 11 characters is also replaced by the
                // default, which keeps the insert at index 8 below in range.
                if(phoneNo == null || phoneNo.length() < 11){
                	phoneNo = getString(R.string.default_phone_number);
                }
                // The displayed number gets spaces inserted at index 3 and then 8, and the first
                // insert has already shifted the text: ABCDEFGHIJK becomes ABC DEFGHIJK, then ABC
                // DEFG HIJK.
                view.findViewById(R.id.btn_feedback_teleno).setOnClickListener(this);
                ((TextView)view.findViewById(R.id.tv_feedback_teleno)).setText(new StringBuffer(phoneNo).insert(3, " ").insert(8, " "));
                
                mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
                // setup() must run before addTab for a TabHost that is found by id rather than
                // provided by a TabActivity.
                mTabHost.setup();

                // The tab tags are the localized tab labels; the same strings serve as fragment
                // tags in the fragment-manager lookups and in setTab.
                String[] tags = new String[] {
                                getString(R.string.submit_feedback),
                                getString(R.string.my_feedback) };
                int[] contentIds = new int[] {
                                R.id.submit_feedback, R.id.my_feedback };

                int count = tags.length;
                for (int i = 0; i < count; i++) {
                        mTabHost.addTab(mTabHost
                                        .newTabSpec(tags[i])
                                        .setIndicator(
                                                        getIndicatorView(inflater, tags[i],
                                                                        R.layout.top_tab_indicator2))
                                        .setContent(contentIds[i]));
                }

                mTabHost.setOnTabChangedListener(this);
                mLastTabId = mTabHost.getCurrentTabTag();
                // The initial tab gets its menu created here, because no tab-change event fires
                // for it.
                Fragment f = getActivity().getSupportFragmentManager()
                                .findFragmentByTag(mLastTabId);
                if (f instanceof MenuCallBack) {
                        ((MenuCallBack) f).createMenu(titleBar);
                }
                return view;
        }

        private View getIndicatorView(LayoutInflater inflater, String tag,
                        int layoutId) {
                // 包含上面icon和文字的视图
                View v = inflater.inflate(layoutId, null);
                ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
                iv_icon.setVisibility(View.GONE);
                TextView tv = (TextView) v
                                .findViewById(com.valteza.api.R.id.tv_title);
                tv.setText(tag);
                return v;
        }

        @Override
        public void onTabChanged(String tabId) {
                // The fragments are looked up by tab tag in the activity's support fragment
                // manager, not in this fragment's child manager.
                Fragment f = getActivity().getSupportFragmentManager()
                                .findFragmentByTag(mLastTabId);
                if (f instanceof MenuCallBack) {
                        ((MenuCallBack) f).destroyMenu(titleBar);
                }
                f = getActivity().getSupportFragmentManager().findFragmentByTag(tabId);
                if (f instanceof MenuCallBack) {
                        ((MenuCallBack) f).createMenu(titleBar);
                }
                mLastTabId = tabId;
        }

        @Override
        public void setTab() {
                // Selecting a tab other than the current one fires onTabChanged, which swaps the
                // title-bar menus.
                mTabHost.setCurrentTabByTag(getString(R.string.my_feedback));
        }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_feedback_teleno:
				// 拨打客服电话
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phoneNo));
				// ACTION_DIAL only opens the dialer with the number filled in;
				// OpenActivityHelper.callServicePhone receives the intent together with the number
				// and the activity.
				OpenActivityHelper.callServicePhone(phoneNo, intent, getActivity());
				break;

			default:
				break;
			}
		}
}
