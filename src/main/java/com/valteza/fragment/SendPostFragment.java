/*
 * Shows a form for writing a forum post: a title, content, a target column picked from a list
 * loaded from the server, optional @-mentions of that column's teachers, and image or voice
 * attachments, then submits everything through BBSService. onCreate gets the title-bar, audio and
 * camera services from the host activity and starts an async load of columns. When the load
 * finishes, updateView fills the column picker and rebuilds the mention list from the chosen
 * column's principalInfo. Attachments live in attachBeans, which attachAdapter shows; the camera
 * chain or the hold-to-record handlers add them, and a confirm dialog removes them. sendPost sends
 * the selected column id, the attachment paths and atedList, and on success opens the new post.
 */
package com.valteza.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.ValtezaConfig;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.AtAdapter;
import com.valteza.adapter.AttachAdapter;
import com.valteza.adapter.SelectColumnAdapter;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.AttachBean;
import com.valteza.api.bean.bbs.ColumnBean;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.api.bean.bbs.PostResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.AudioCaptureManager;
import com.valteza.comm.test.activity.i.Camera;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.service.BBSService;
import com.valteza.service.impl.AbstractBBSService;
import com.valteza.tools.FaceTools;
import com.valteza.worklearn.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One onClick switch handles the toolbar icons, the column field and the send button in the title
 * bar.
 */
public class SendPostFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private TitleBar titleBar;
    private View rightMenu;
    /**
     * Argument key for the column to preselect; getCategoryId reads it.
     */
    private static final String CATEGORYID = "categoryId";
    /**
     * Public key for the top-level column whose child columns are offered. Neither factory below
     * sets it, so callers add it themselves; otherwise 0 is sent.
     */
    public static final String ROOT_CATEGORYID = "rootCategoryId";
    // 控件
    EditText et_title, et_content;
    FaceTools facetools;
    // popupWindow
    AnimationDrawable animationDrawable;
    /**
     * Recorder popup, created on first use and shared with the amplitude handler through
     * animationDrawable.
     */
    PopupWindow popupWindow;
    Dialog columnListDialog;
    Dialog atListDialog;
    // Adapter
    private SelectColumnAdapter colunmAdapter;
    AttachAdapter attachAdapter;
    // listView
    ListView listView;
    private ColumnListResult columnListResult;
    private TextView et_colunm_name;

    /**
     * Index i here matches row i of atList and of the mention dialog, which AtListDialog.dismiss
     * relies on.
     */
    List<ColumnBean.Teacher> principalInfo; // 版块对应的老师列表

    List<String> atList = new ArrayList<String>(); // atListDialog对应的名字数据

    /**
     * Holds teacher ids, not row positions. Null means nobody is mentioned, and null is passed as
     * is to post.
     */
    int[] atedList; // 被@的人

    /**
     * Index into columnListResult.data; the column dialog shows this entry one row lower.
     */
    int columnNamePosition = 0; // 选择的column

    List<AttachBean> attachBeans = new ArrayList<AttachBean>(); // 附件

    /**
     * Non-null only while a recording runs; case 0 of showRecorderDialogHandler checks it so a
     * second capture is not started.
     */
    AudioCaptureManager.AudioCapture audioCapture;

    AudioCaptureManager audioCaptureManager;
    private BBSService bbsService;

    Camera camera;

    /**
     * Appends a recorded clip as an attachment of type 3gp with an empty name and refreshes the
     * list; always returns true.
     */
    private boolean addAudio(String url) {
        AttachBean attachBean = new AttachBean();
        attachBean.name = "";
        attachBean.url = url;
        attachBean.type = "3gp";
        attachBeans.add(attachBean);
        attachAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param columnId The column id.
     * @return A new instance of fragment SendPostFragment.
     */
    public static Fragment newFragment(int columnId) {
        Fragment fragment = new SendPostFragment();
        Bundle args = new Bundle();
        args.putInt(SendPostFragment.CATEGORYID, columnId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the same argument bundle as newFragment, for callers that create the fragment
     * themselves.
     */
    public static Bundle getBundle(int columnId) {
        Bundle args = new Bundle();
        args.putInt(SendPostFragment.CATEGORYID, columnId);
        return args;
    }

    /**
     * Falls back to 0 when there are no arguments or no key; updateView treats 0 as no
     * preselection.
     */
    private int getCategoryId() {
        int id = 0;
        if (getArguments() != null) {
            id = getArguments().getInt(CATEGORYID, 0);
        }
        return id;
    }

    /**
     * 根部的顶级版块
     */
    private int getRootCategoryId() {
        int id = 0;
        if (getArguments() != null) {
            id = getArguments().getInt(ROOT_CATEGORYID, 0);
        }
        return id;
    }

    /**
     * Id of the column the post goes to. It needs columnListResult loaded and columnNamePosition
     * in range.
     */
    private int getSendPostCategoryId() {
        return columnListResult.data.get(columnNamePosition).id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar, recorder and camera are looked up by name from the host activity, not
        // created here.
        titleBar = (TitleBar) (getActivity().getSystemService("titlebar_service"));
        audioCaptureManager = (AudioCaptureManager) getActivity().getSystemService("audiocapture_service");
        camera = (Camera) getActivity().getSystemService("camera_service");
        bbsService = AbstractBBSService.newInstance(getActivity());
        attachAdapter = new AttachAdapter(getActivity());
        // From here on, attachments change only through attachBeans followed by
        // notifyDataSetChanged.
        attachAdapter.setAttachList(attachBeans);
        // The adapter's add-column hook checks the name. An empty name gives one toast, and fewer
        // than 2 or more than 15 characters gives another; for example, a 16-character name is
        // rejected. Only a valid name reaches creatNewColumn.
        colunmAdapter = new SelectColumnAdapter(getActivity()) {
            @Override
            public void addNewColumn(String columnName) {
                if (columnName == null || "".equals(columnName)) {
                    showToast("\u8f93\u5165\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                } else if (columnName.length() < 2 || columnName.length() > 15) {
                    showToast("\u8f93\u5165\u7684\u540d\u79f0\u5b57\u6570\u4e0d\u80fd\u5c0f\u4e8e2\u6216\u8005\u5927\u4e8e15\uff01");
                } else {
                    creatNewColumn(columnName);
                }
            }
        };
        // Starts the column load. A null name means the selection falls back to the argument
        // column id.
        refresh(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The send button sits in the title bar; onDestroyView removes it again when the view goes
        // away.
        rightMenu = inflater.inflate(R.layout.sendpost_menu, null);
        ((TextView) rightMenu.findViewById(R.id.tv_sendPost)).setText(R.string.complete);
        rightMenu.findViewById(R.id.tv_sendPost).setOnClickListener(this);
        titleBar.addRightMenu(rightMenu);
        return inflater.inflate(R.layout.sendpost, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_audio).setOnClickListener(this);
        view.findViewById(R.id.iv_audio).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN returns true, so the view keeps receiving the rest of the
                // gesture. That lets the up or cancel event reach message 1 and stop recording.
                boolean b = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        b = true;
                        // Message 0 shows the recorder popup and starts capture; message 1 hides
                        // it and stops.
                        showRecorderDialogHandler.sendEmptyMessage(0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showRecorderDialogHandler.sendEmptyMessage(1);
                        break;
                    default:
                        break;
                }
                return b;
            }
        });
        view.findViewById(R.id.iv_smile).setOnClickListener(this);
        view.findViewById(R.id.iv_image).setOnClickListener(this);
        view.findViewById(R.id.iv_at).setOnClickListener(this);
        et_title = (EditText) view.findViewById(R.id.et_title);
        et_content = (EditText) view.findViewById(R.id.et_content);
        facetools = new FaceTools(getActivity(), 77, et_content);
        listView = ((ListView) view.findViewById(com.valteza.api.R.id.listView));
        listView.setAdapter(attachAdapter);
        // A long press on any attachment, image or audio, asks to delete it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                showDeleteDialog(position);
                return true;
            }
        });
        et_colunm_name = (TextView) view.findViewById(R.id.et_column_name);
        et_colunm_name.setOnClickListener(this);
    }

    /**
     * Remembers the row before opening DialogActivity; the answer comes back in onActivityResult
     * under request code 1001.
     */
    private void showDeleteDialog(int position) {
        deletePosition = position;
        DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
        dialog.title = getString(R.string.alert);
        dialog.content = "\u60a8\u786e\u5b9a\u5220\u9664\u9644\u4ef6\uff1f";
        dialog.positive = getString(R.string.cance);
        dialog.negative = getString(R.string.ensure);

        Intent intent = new Intent(getActivity(), DialogActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("dialogStringBean", dialog);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 1001);
    }

    /**
     * -1 means no deletion is pending; deleteAudio ignores any value outside 0 to
     * attachBeans.size()-1.
     */
    int deletePosition = -1;

    /**
     * Removes an attachment of any type at deletePosition. The bounds check skips a stale index if
     * the list has shrunk in the meantime.
     */
    private void deleteAudio() {
        if (deletePosition >= 0 && deletePosition < attachBeans.size()) {
            attachBeans.remove(deletePosition);
            attachAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 1001 request that ends with result 2001 counts. Within it, returnButton 2
        // deletes, and any other value, including the -1 default, does nothing.
        if (1001 == requestCode && 2001 == resultCode) {
            int returnButton = data.getIntExtra("returnButton", -1);
            switch (returnButton) {
                case 2:
                    deleteAudio();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * name, when given, is the column to select after the reload; creatNewColumn passes the new
     * column's name.
     */
    private void refresh(final String name) {
        AsyncHelper.getInstance().async(new Callable<ColumnListResult>() {
            @Override
            public ColumnListResult call() throws Exception {
                // call fetches the columns for the root column id, and run receives the result
                // through AsyncHelper's UIRunnable.
                return bbsService.getSendPostColumns(getRootCategoryId());
            }
        }, new AsyncHelper.UIRunnable<ColumnListResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(ColumnListResult data) {
                columnListResult = data;
                updateView(name);
            }
        });
    }

    /**
     * Copies the column names into the picker, then picks the selected index: by name if one is
     * given, otherwise by the argument column id, otherwise 0.
     */
    private void updateView(String name) {
        if (columnListResult != null && columnListResult.data != null && columnListResult.data.size() > 0) {
            List<String> lst = new ArrayList<String>();
            int i;
            for (i = 0; i < columnListResult.data.size(); i++) {
                lst.add(columnListResult.data.get(i).name);
            }
            colunmAdapter.setDatas(lst);
            colunmAdapter.notifyDataSetChanged();
            int _pos = 0;
            // The loops don't stop at a match, so with duplicate names or ids the last match wins,
            // and no match leaves index 0. For example, ids [4,7,9] with argument 7 select index
            // 1.
            if (name != null && !"".equals(name)) {
                for (i = 0; i < lst.size(); i++) {
                    if (name.equals(columnListResult.data.get(i).name)) {
                        _pos = i;
                    }
                }
            } else {
                int categoryId = getCategoryId();
                if (getCategoryId() != 0)
                    for (i = 0; i < lst.size(); i++) {
                        if (columnListResult.data.get(i).id == categoryId) {
                            _pos = i;
                        }
                    }
            }
            columnNamePosition = _pos;
            // Closing the open dialog here also makes its dismiss re-check the row for the new
            // position.
            if (columnListDialog != null) {
                columnListDialog.dismiss();
            }
            et_colunm_name.setText(lst.get(_pos));
            // A new column brings a new teacher set, so earlier mentions are dropped.
            resetAtList(columnListResult.data.get(columnNamePosition).principalInfo);
        } else {
            // An empty or failed load clears the column field and shows a toast; columnListResult
            // keeps whatever run stored, which may be null.
            et_colunm_name.setText("");
            showToast("\u6ca1\u6709\u53ef\u4ee5\u9009\u62e9\u7684\u680f\u76ee\uff01");
        }
    }

    /**
     * Adds the column under the root column id, then reloads with its name so updateView selects
     * it.
     */
    private void creatNewColumn(final String columnName) {
        AsyncHelper.getInstance().async(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return bbsService.addColumn(getRootCategoryId(), columnName);
            }
        }, new AsyncHelper.UIRunnable<Result>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(Result data) {
                if (data != null) {
                    // resultCode 0 means success; any other code shows a toast with the server's
                    // msg appended, and a null result shows a plain failure toast.
                    if (data.resultCode == 0) {
                        refresh(columnName);
                        if (columnListDialog != null) {
                            columnListDialog.dismiss();
                        }
                        if (colunmAdapter != null)
                            colunmAdapter.addColumn();
                        showToast("\u65b0\u589e\u65b0\u680f\u76ee\u6210\u529f");
                    } else {
                        showToast("\u65b0\u589e\u65b0\u680f\u76ee\u5931\u8d25\uff0c\u539f\u56e0\uff1a" + data.msg);
                    }
                } else {
                    showToast("\u65b0\u589e\u65b0\u680f\u76ee\u5931\u8d25!");
                }
            }
        });
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Pairs with addRightMenu in onCreateView.
        titleBar.removeRightMenu(rightMenu);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_smile:
                // The smile icon toggles the face panel based on its current state.
                if (facetools.getFaceState())
                    facetools.dissFace();
                else
                    facetools.showFace();
                break;
            case R.id.iv_image:
                sendImage();
                break;
            case R.id.et_column_name:
                showColumnNameList();
                break;
            case R.id.iv_at:
                showAtList();
                break;
            case R.id.tv_sendPost:
                sendPost();
                break;
            default:
                break;
        }
    }

    // 发布按钮
    private void sendPost() {
        // Both fields are checked untrimmed; if either is empty, a toast is shown and no request
        // is made.
        String title = et_title.getText().toString();
        String content = et_content.getText().toString();
        if (title == null || "".equals(title) || content == null || "".equals(content)) {
            showToast("\u6807\u9898\u6216\u8005\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        AsyncHelper.getInstance().async(new Callable<PostResult>() {
            @Override
            public PostResult call() throws Exception {
                // files and names are parallel arrays: names[i] is the last path segment of
                // files[i], so /cache/IMG_WS_a.jpg gives IMG_WS_a.jpg. The loop walks backwards
                // but writes to the same index, so the order matches attachBeans.
                if (attachBeans.size() > 0) {
                    String[] files = new String[attachBeans.size()];
                    String[] names = new String[attachBeans.size()];
                    for (int i = attachBeans.size() - 1; i >= 0; i--) {
                        files[i] = attachBeans.get(i).url;
                        names[i] = new File(files[i]).getName();
                    }
                    return bbsService.post(getSendPostCategoryId(), et_title.getText().toString(), et_content.getText().toString(), files, names,
                            atedList);
                }
                // With no attachments, both arrays are passed as null rather than empty.
                return bbsService.post(getSendPostCategoryId(), et_title.getText().toString(), et_content.getText().toString(), null, null, atedList);
            }
        }, new AsyncHelper.UIRunnable<PostResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void run(PostResult data) {
                // A failure or a null result shows no message and leaves the form as it is.
                if (data != null && data.resultCode == 0) {
                    // Closes the host screen and opens the new post in ContainerActivity. It
                    // receives PostFragment's class name and a bundle built from the returned id.
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    intent.putExtra("title", getString(R.string.community_postTitle));
                    intent.putExtra("className", PostFragment.class.getName());
                    intent.putExtra("bundleExtra1", PostFragment.getBundle(data.id));
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * The column dialog is created once and reused, so its checked row carries over between
     * openings.
     */
    private void showColumnNameList() {
        if (colunmAdapter == null) {
            showToast("\u6ca1\u6709\u53ef\u4ee5\u9009\u62e9\u7684\u680f\u76ee\uff01");
            return;
        }

        if (columnListDialog == null) {
            columnListDialog = new ColumnListDialog(getActivity());
            columnListDialog.show();
        } else {
            columnListDialog.show();
        }
    }

    private void sendImage() {
        // This dialog builds its layout inside show, hides the cancel control and ignores outside
        // taps, so a tap on camera or album is what closes it.
        new Dialog(getActivity(), R.style.MyTransparent) {
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int i = v.getId();
                    switch (i) {
                        case R.id.tv_takePicture:
                            chooseImage(0);
                            dismiss();
                            break;
                        case R.id.tv_photoAlbum:
                            chooseImage(1);
                            dismiss();
                            break;
                        case R.id.dialog_top_cance:
                            dismiss();
                            break;
                        default:
                            break;
                    }

                }
            };

            @Override
            public void show() {
                setCanceledOnTouchOutside(false);
                setContentView(R.layout.activity_dialog2);
                getLayoutInflater().inflate(R.layout.dialog_content_choosepic, (ViewGroup) findViewById(R.id.content), true);
                ((TextView) findViewById(R.id.dialog_title)).setText(R.string.notice);
                findViewById(R.id.tv_takePicture).setOnClickListener(onClickListener);
                findViewById(R.id.tv_photoAlbum).setOnClickListener(onClickListener);
                findViewById(R.id.dialog_top_cance).setOnClickListener(onClickListener);
                findViewById(R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
                findViewById(R.id.llyt_panel).setVisibility(View.GONE);
                super.show();
            }

        }.show();
    }

    /**
     * form 0 takes a photo; any other value picks one from the album.
     */
    private void chooseImage(final int form) {
        // Three files share one timestamp: the raw image, the cropped copy and a compressed copy.
        File mediaStorageDir = new File(ValtezaConfig.getInstance().getCachePath());
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        final File mediaFile2 = new File(mediaStorageDir.getPath() + File.separator + "IMG_WS_" + timeStamp + ".jpg");
        final File mediaFile3 = new File(mediaStorageDir.getPath() + File.separator + "IMG_WS_YS_" + timeStamp + ".jpg");
        Runnable onSelected = new Runnable() {
            private void _upload(final String path) {
                addImage(path);
            }

            @Override
            public void run() {
                camera.crop(mediaFile.getPath(), mediaFile2.getPath(), 0, 0, 0, 0, new Runnable() {
                    @Override
                    public void run() {
                        // A crop larger than 256*1024 = 262144 bytes is compressed into the third
                        // file, and that file is attached; smaller crops are attached directly.
                        // For example, a 300000-byte crop is compressed first.
                        if (mediaFile2.length() > 256 * 1024) {
                            camera.compress(mediaFile2.getPath(), mediaFile3.getPath(), 50, new Runnable() {
                                @Override
                                public void run() {
                                    _upload(mediaFile3.getPath());
                                }
                            }, null);
                        } else {
                            _upload(mediaFile2.getPath());
                        }
                    }
                }, null);
            }
        };

        if (form == 0) {
            camera.getPhotoFromCamera(mediaFile.getPath(), onSelected, null);
        } else {
            camera.choosePhotoFromAlbum(mediaFile.getPath(), onSelected, null);
        }
    }

    /**
     * Works like addAudio but records type image.
     */
    private boolean addImage(final String url) {
        AttachBean attachBean = new AttachBean();
        attachBean.name = "";
        attachBean.url = url;
        attachBean.type = "image";
        attachBeans.add(attachBean);
        attachAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Lets the user tick several teachers. Its rows come from atList, so row i stands for
     * principalInfo entry i.
     */
    class AtListDialog extends Dialog {

        public AtListDialog(Context context) {
            super(context, R.style.MyTransparent);
            setCanceledOnTouchOutside(true);
            setContentView(R.layout.activity_dialog2);
            getLayoutInflater().inflate(R.layout.dialog_content_list, (ViewGroup) findViewById(R.id.content), true);
            ((TextView) findViewById(R.id.dialog_title)).setText("\u9009\u62e9@\u7684\u4eba");
            findViewById(R.id.dialog_top_cance).setOnClickListener(onClickListener);
            findViewById(R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
            findViewById(R.id.llyt_panel).setVisibility(View.GONE);
            ListView listView = (ListView) findViewById(com.valteza.api.R.id.listView);
            // With multiple choice, ticks stay between openings, because the dialog is reused
            // until resetAtList drops it.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            AtAdapter adapter = new AtAdapter(getActivity());
            adapter.setTitles(atList);
            listView.setAdapter(adapter);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                switch (i) {
                    case R.id.dialog_top_cance:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Each time the dialog closes, the ticked rows are turned into teacher ids in atedList.
         */
        @Override
        public void dismiss() {
            ListView listView = (ListView) findViewById(com.valteza.api.R.id.listView);
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            // Ticks are counted first because the sparse array can also hold unticked rows with
            // false values. For example, {0:true, 2:false, 3:true} gives 2 slots, filled with the
            // ids of principalInfo entries 0 and 3.
            int checkedCount = 0;
            int all_count;
            if (checked != null) {
                all_count = checked.size();
                for (int i = 0; i < all_count; i++) {
                    if (checked.valueAt(i)) {
                        checkedCount++;
                    }
                }
                if (checkedCount > 0) {
                    atedList = new int[checkedCount];
                    int j = 0;
                    for (int i = 0; i < all_count; i++) {
                        if (checked.valueAt(i)) {
                            // keyAt gives the list position of the checked entry
                            atedList[j] = principalInfo.get(checked.keyAt(i)).id;
                            j++;
                        }
                    }
                } else {
                    // No ticks clears any earlier mention.
                    atedList = null;
                }
            } else {
                atedList = null;
            }
            super.dismiss();
        }

    }

    /**
     * The dialog is built lazily. resetAtList sets this field to null, so the next tap builds a
     * dialog with the new names.
     */
    private void showAtList() {
        if (atListDialog == null) {
            atListDialog = new AtListDialog(getActivity());
            atListDialog.show();
        } else {
            atListDialog.show();
        }
    }

    /**
     * Stores the teacher list, rebuilds atList in the same order, clears the chosen ids and drops
     * the old dialog. A null or empty list leaves nobody to mention.
     */
    private void resetAtList(List<ColumnBean.Teacher> principalInfo) {
        this.principalInfo = principalInfo;
        atList.clear();
        atedList = null;
        atListDialog = null;
        if (principalInfo != null && principalInfo.size() > 0) {
            for (ColumnBean.Teacher teacher : principalInfo) {
                atList.add(teacher.name);
            }
        }
    }

    /**
     * Uses position directly as the column index, unlike the column dialog's one-row offset.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
        resetAtList(columnListResult.data.get(position).principalInfo);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * 选择栏目的弹出窗口
     */
    public class ColumnListDialog extends Dialog {

        /**
         * Shares colunmAdapter with the fragment, so reloaded names appear in this dialog.
         */
        public ColumnListDialog(Context context) {
            super(context, R.style.MyTransparent);
            setCanceledOnTouchOutside(true);
            setContentView(R.layout.activity_dialog2);
            getLayoutInflater().inflate(R.layout.dialog_content_list, (ViewGroup) findViewById(R.id.content), true);
            ((TextView) findViewById(R.id.dialog_title)).setText("\u9009\u62e9\u680f\u76ee");
            findViewById(R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
            findViewById(R.id.llyt_panel).setVisibility(View.GONE);
            // Assigns this dialog's own listView field, not the fragment's attachment list.
            listView = ((ListView) findViewById(com.valteza.api.R.id.listView));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(colunmAdapter);
            setItemChecked();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Row 0 is skipped; row p selects column p-1, so row 3 selects index 2. The
                    // name field and mention list are updated before the dialog closes.
                    if (position != 0) {
                        columnNamePosition = position - 1 < 0 ? 0 : position - 1;
                        et_colunm_name.setText(columnListResult.data.get(columnNamePosition).name);
                        resetAtList(columnListResult.data.get(columnNamePosition).principalInfo);
                        dismiss();
                    }
                }
            });
        }

        ListView listView;

        /**
         * Checks row columnNamePosition + 1, the same offset the click handler uses.
         */
        public void setItemChecked() {
            if (listView != null)
                listView.setItemChecked(columnNamePosition + 1, true);
        }

        /**
         * Re-checks the current row after closing and calls setShow(false) on the adapter.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            setItemChecked();
            if (colunmAdapter != null)
                colunmAdapter.setShow(false);
        }
    }

    /**
     * Drives hold-to-record. The popup and its speaking animation are inflated on the first
     * message and reused afterwards.
     */
    Handler showRecorderDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (popupWindow == null) {
                View recorderview = getActivity().getLayoutInflater().inflate(
                        R.layout.commu_recorderdialog, null);
                animationDrawable = (AnimationDrawable) ((ImageView) recorderview.findViewById(R.id.commu_speaking)).getDrawable();
                popupWindow = new PopupWindow(recorderview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            switch (msg.what) {
                case 0:
                    // Repeated 0 messages neither reopen the popup nor start a second capture,
                    // because both steps are guarded.
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        updateRecorderDialogHandler.sendEmptyMessage(0);
                    }
                    if (audioCapture == null) {
                        // Each clip gets a file named by the current time in milliseconds, in an
                        // audioCapture folder under the external cache dir.
                        audioCapture = audioCaptureManager.getAudioCapture(getActivity().getExternalCacheDir() + File.separator + "audioCapture"
                                + File.separator + new Date().getTime() + ".3gp");
                        audioCapture.start();
                    }

                    break;
                case 1:
                    if (popupWindow.isShowing()) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Stops the amplitude loop in updateRecorderDialogHandler.
                    updateRecorderDialogHandler.removeMessages(0);

                    if (audioCapture != null) {
                        // stop returns the saved path. A null or empty path counts as a failed
                        // recording and shows a toast instead of adding an attachment.
                        String filepath = audioCapture.stop();
                        audioCapture = null;
                        if (filepath != null && !"".equals(filepath)) {
                            addAudio(filepath);
                        } else {
                            showToast("\u5f55\u97f3\u5931\u8d25");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * While recording, redraws the level every 50 ms by rescheduling itself, until message 1 above
     * removes its pending messages.
     */
    Handler updateRecorderDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (animationDrawable != null && audioCapture != null) {
                        // frame = min(n/5, 5), where i = amp/600 and n = 20*log10(i) when i > 1.
                        // For example, amp 6000 gives i 10, n 20 and frame 4; amp 60000 gives n
                        // 40, capped to frame 5; any amp below 1200 gives frame 0.
                        int i = audioCapture.getMaxAmplitude() / 600;
                        int n = 0;
                        if (i > 1) {
                            n = (int) (20 * Math.log10(i));
                        }
                        animationDrawable.selectDrawable(n / 5 > 5 ? 5 : n / 5);
                    }
                    updateRecorderDialogHandler.sendEmptyMessageDelayed(0, 50);
                    break;
            }
        }
    };
}
