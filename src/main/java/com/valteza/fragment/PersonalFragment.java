/*
 * Shows the personal center: the signed-in user's name, account, avatar, unread message count and
 * points total, with taps routed to screens hosted by ContainerActivity. One DataSetObserver is
 * registered in onCreateView for login and user-info changes from the user service and for message
 * changes from the push message service, and it is unregistered in onDestroyView. Every
 * notification calls updateView(), which redraws from the current user. With no user it shows a
 * login prompt and disables user-only controls; otherwise it fills the fields and loads the avatar
 * with a round, framed displayer. Logging out first asks for confirmation in DialogActivity, and
 * the answer arrives in onActivityResult.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.comm.util.BitmapUtils;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractPushMessageService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.worklearn.R;

public class PersonalFragment extends Fragment implements View.OnClickListener {


    private AbstractPushMessageService pushMessageService;
    AbstractUserService userService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = AbstractUserService.newInstance(getActivity());
        pushMessageService = AbstractPushMessageService.newInstance_2(getActivity());
    }


    /**
     * Set only at the end of onViewCreated, after the click listeners are bound. Until then
     * updateView() does nothing, because the observers are registered in onCreateView before
     * getView() can return the layout.
     */
    private boolean createView = false;//是否已经创建

    /**
     * A single observer instance is shared by all three services. The same object must be passed
     * to each unregister call so that the registration is actually removed.
     */
    DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each registration here is paired with an unregister call in onDestroyView, so a
        // recreated view does not pile up registrations.
        userService.registerLoginObserver(dataSetObserver);
        userService.registerUserInfoObserver(dataSetObserver);
        pushMessageService.registerMessageObserver(dataSetObserver);
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_name).setOnClickListener(this);
        view.findViewById(R.id.iv_face).setOnClickListener(this);
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.iv_edit).setOnClickListener(this);
        view.findViewById(R.id.iv_message).setOnClickListener(this);
        view.findViewById(R.id.tv_message).setOnClickListener(this);
        view.findViewById(R.id.tv_message_number).setOnClickListener(this);
        view.findViewById(R.id.iv_gold).setOnClickListener(this);
        view.findViewById(R.id.tv_gold).setOnClickListener(this);
        view.findViewById(R.id.tv_gold_number).setOnClickListener(this);
        view.findViewById(R.id.btn_exchange).setOnClickListener(this);
        view.findViewById(R.id.menu1).setOnClickListener(this);
        view.findViewById(R.id.menu2).setOnClickListener(this);
        view.findViewById(R.id.menu3).setOnClickListener(this);
        view.findViewById(R.id.menu4).setOnClickListener(this);
        view.findViewById(R.id.menu5).setOnClickListener(this);
        view.findViewById(R.id.menu6).setOnClickListener(this);
        view.findViewById(R.id.menu7).setOnClickListener(this);
        view.findViewById(R.id.menu8).setOnClickListener(this);
        view.findViewById(R.id.set).setOnClickListener(this);
        view.findViewById(R.id.login_out).setOnClickListener(this);
        createView = true;
        // Initial draw, since the observers only fire when something changes later.
        updateView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        userService.unregisterLoginObserver(dataSetObserver);
        userService.unregisterUserInfoObserver(dataSetObserver);
        pushMessageService.unregisterMessageObserver(dataSetObserver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // One intent serves every navigation case. Each case sets className, the fragment
        // ContainerActivity is given to host, and usually a title. Logout replaces the intent with
        // one for DialogActivity.
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        switch(v.getId()) {
            // The avatar opens the login screen when no user is signed in, and the profile editor
            // otherwise. updateView() leaves iv_face enabled in the signed-out state, so this
            // branch can be reached.
            case R.id.iv_face:
                if (userService.getCurrentUser() == null) {
                    intent.putExtra("title", getString(R.string.login));
                    intent.putExtra("className", LoginFragment.class.getName());
                    startActivity(intent);
                } else {
                    intent.putExtra("title", getString(R.string.userInfo));
                    intent.putExtra("className", EditUserInfoFragment.class.getName());
                    startActivity(intent);
                }

                break;
            // The name view only acts when signed out. Once signed in, a tap on it does nothing.
            case R.id.tv_name:
                if (userService.getCurrentUser() == null) {
                    intent.putExtra("title", getString(R.string.login));
                    intent.putExtra("className", LoginFragment.class.getName());
                    startActivity(intent);
                }

                break;
            case R.id.menu2:
                // Several cases record an action code through saveUserOperate before navigating.
                userService.saveUserOperate("UHOME_MY_COURSEWARE");

                intent.putExtra("title", getString(R.string.my_courseware));
                intent.putExtra("className", MyCourseFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.menu3:
                userService.saveUserOperate("UHOME_MY_EVALUATING");
                intent.putExtra("className", MyEvaluationFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.menu4:
                userService.saveUserOperate("UHOME_MY_BOOKS");
                intent.putExtra("title", getString(R.string.my_book));
                intent.putExtra("className", MyBookFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.menu7:
                intent.putExtra("title", getString(R.string.myClassHours));
                intent.putExtra("className", MyClassHoursFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.menu8:
                intent.putExtra("title", getString(R.string.applicationCertificate));
                intent.putExtra("className", ApplicationCertificateFragment.class.getName());
                startActivity(intent);
                break;
            // The message icon, label and count share one handler, so tapping any of the three
            // opens the message screen.
            case R.id.iv_message:
            case R.id.tv_message:
            case R.id.tv_message_number:
                userService.saveUserOperate("UHOME_LOOK_PUSH_MESSAGR");
                intent.putExtra("title", getString(R.string.messageNotification));
                intent.putExtra("className", MessageFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.iv_edit:
            case R.id.tv_edit:
                intent.putExtra("title", getString(R.string.userInfo));
                intent.putExtra("className", EditUserInfoFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.btn_exchange:
                userService.saveUserOperate("UHOME_GIFT_CONVERT");
                intent.putExtra("title", getString(R.string.my_gold_coin));
                intent.putExtra("className", MyGoldCoinFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.menu5:
                userService.saveUserOperate("UHOME_RECOMMENDED_AWARD");
                intent.putExtra("title", getString(R.string.recommend));
                intent.putExtra("className", ShareFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.menu6:
                userService.saveUserOperate("UHOME_FEEDBACK");
                intent.putExtra("title", getString(R.string.feedback));
                intent.putExtra("className", FeedbackFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.set:
                userService.saveUserOperate("UHOME_SETTING");
                intent.putExtra("title", getString(R.string.set));
                intent.putExtra("className", SetFragment.class.getName());
                startActivity(intent);
                break;
            // Builds a serializable bean with the dialog's title, content and button labels, and
            // passes it in the extras under "dialogStringBean". Request code 1001 is what
            // onActivityResult matches to recognise this dialog's answer.
            case R.id.login_out:
                DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
                dialog.title = getString(R.string.login_out_dialog_title);
                dialog.content = getString(R.string.login_out_dialog_content);
                dialog.positive = getString(R.string.cance);
                dialog.negative = getString(R.string.ensure);
                intent = new Intent(getActivity(), DialogActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("dialogStringBean", dialog);
                intent.putExtras(mBundle);

                startActivityForResult(intent, 1001);
                break;
            default:
                break;

        }
    }


    /**
     * Shared image loader singleton, used only for the avatar.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();//图片加载器

    //设置图像
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.face)
            .showImageOnFail(R.drawable.face)
            .displayer(new BitmapDisplayer() {

                // Rounds the loaded bitmap, adds a padding of 2 on every side, and combines it
                // with the face_border drawable. If the wrapped view is gone, nothing is set.
                @Override
                public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                    View view = imageAware.getWrappedView();
                    if (view != null) {
                        int[] insets = new int[]{2, 2, 2, 2};//内边框
                        imageAware.setImageBitmap(BitmapUtils.createBitmap(
                                BitmapUtils.addPadding(BitmapUtils.toRoundBitmap(bitmap), insets),
                                BitmapFactory
                                        .decodeResource(view.getResources(),
                                                R.drawable.face_border)));


                    }
                }
            })
            .build();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the logout dialog's request code 1001 with result code 2001. A missing
        // returnButton extra reads as -1 and falls to default, so only button 2 records the action
        // and logs out.
        if (1001 == requestCode && 2001 == resultCode) {
            int return_id = data.getIntExtra("returnButton", -1);
            switch (return_id) {
                case 2:
                    userService.saveUserOperate("UHOME_LOG_OFF");
                    userService.logout();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Redraws the whole panel from getCurrentUser(). Because of the createView guard, it is safe
     * to call from observer callbacks before the view exists.
     */
    public void updateView() {
        if (createView) {
            View view = getView();


            UserBean userBean = userService.getCurrentUser();
            if (userBean == null) { // 用户未登录
                // Signed out, so user-only entries are disabled: edit, gold, exchange and menus 2,
                // 3, 4, 7 and 8 with their icons and labels. Message views stay enabled, and the
                // unread count is still shown.
                setEnabled(new int[]{R.id.tv_edit, R.id.iv_edit, R.id.iv_gold, R.id.tv_gold, R.id.tv_gold_number, R.id.btn_exchange, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu7, R.id.menu8,
                        R.id.menu2_icon, R.id.menu3_icon, R.id.menu4_icon, R.id.menu7_icon, R.id.menu8_icon,R.id.menu2_tv, R.id.menu3_tv, R.id.menu4_tv, R.id.menu7_tv, R.id.menu8_tv,}, false);
                ((TextView) view.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.text_gray));
                ((TextView) view.findViewById(R.id.tv_name)).setText(R.string.pleaseLogin2);
                ((ImageView) view.findViewById(R.id.iv_face)).setImageResource(R.drawable.face);
                ((TextView) view.findViewById(R.id.tv_account)).setText("");
                ((TextView) view.findViewById(R.id.tv_message_number)).setText("(" + pushMessageService.countsOfUnreadMessage() + ")");
                ((TextView) view.findViewById(R.id.tv_gold_number)).setText("0");
            } else {
                // The enabled list adds the avatar and message views, undoing any earlier disabled
                // state for every control the signed-out branch touched.
                setEnabled(new int[]{R.id.iv_face, R.id.tv_edit, R.id.iv_edit, R.id.iv_message, R.id.tv_message, R.id.tv_message_number, R.id.iv_gold, R.id.tv_gold, R.id.tv_gold_number, R.id.btn_exchange, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu7, R.id.menu8,
                        R.id.menu2_icon, R.id.menu3_icon, R.id.menu4_icon, R.id.menu7_icon, R.id.menu8_icon,R.id.menu2_tv, R.id.menu3_tv, R.id.menu4_tv, R.id.menu7_tv, R.id.menu8_tv,}, true);
                ((TextView) view.findViewById(R.id.tv_name)).setTextColor(getResources().getColor(R.color.text_green));
                ((TextView) view.findViewById(R.id.tv_name)).setText(userBean.name == null ? "" : userBean.name);
                // An empty avatar URL or a failed load shows the default face drawable. Otherwise
                // the bitmap goes through the framed displayer above.
                imageLoader.displayImage(userBean.picUrl, (ImageView) view.findViewById(R.id.iv_face), options);
                ((TextView) view.findViewById(R.id.tv_account)).setText("账号 " + (userBean.userName == null ? "" : userBean.userName));
                ((TextView) view.findViewById(R.id.tv_message_number)).setText("(" + pushMessageService.countsOfUnreadMessage() + ")");
                ((TextView) view.findViewById(R.id.tv_gold_number)).setText("" + userBean.totalIntegral);
            }

            // The logout entry is hidden when no user is signed in.
            view.findViewById(R.id.login_out).setVisibility(userBean == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Every id must exist in the current layout, because each lookup result is used without a null
     * check.
     */
    private void setEnabled(int[] ids, boolean enabled) {
        View view = getView();
        for (int id : ids) {
            view.findViewById(id).setEnabled(enabled);
        }
    }


}
