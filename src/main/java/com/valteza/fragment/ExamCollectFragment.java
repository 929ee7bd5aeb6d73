/*
 * Shows the user's collected exams in a pull-to-refresh list, loading pages on a background thread
 * through AsyncHelper and applying each result on the UI thread. refresh loads the first page and
 * replaces the held result, more loads the next page and appends to it, and updateView draws
 * whatever is held. updateView draws only while createView is set, because a load can finish
 * before the view exists or after it is gone. The Edit entry in the title-bar menu puts the list
 * into multiple-choice mode and shows a bottom delete panel. Deleting asks for confirmation
 * through DialogActivity, cancels each checked collect in the background, then leaves edit mode
 * and reloads; tapping a row outside edit mode opens the exam.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.ExamsAdapter2;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.callback.MenuCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.net.AsyncHelper.UIRunnable;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ExamCollectFragment extends ProgressFragment implements OnRefreshListener2<ListView>, OnItemClickListener, MenuCallBack, OnClickListener {
    /**
     * Set in onActivityCreated and cleared in onDestroyView; every async callback path goes
     * through updateView, which checks this before touching views.
     */
    private boolean createView = false;
    private PullToRefreshListView pullToRefreshListView;
    private ExamsAdapter2 myAdapter;
    /**
     * Pages merged so far; null means nothing is loaded yet or the list was cleared after a
     * delete.
     */
    private ExamListResult2 examListResult;
    private View contentView;
    private AbstractExamService abstractExamService;
    private View panelView;//下面的那条删除编辑题目条
    private View rightMenu;
    private TitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by name from the activity; createMenu later overwrites it with the bar that
        // actually holds the right menu.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
        abstractExamService = AbstractExamService.newInstance_2(getActivity());
        // Built in onCreate, before any view exists, so the refresh below has an adapter to fill
        // and the adapter survives view re-creation.
        myAdapter = new ExamsAdapter2(getActivity(), R.layout.exams_list_item4) {
            @Override
            public void setTitleDeleteState(String s) {
                if (ExamCollectFragment.this.titleBar != null) {
                    ExamCollectFragment.this.titleBar.setTitle(s);
                }
            }

            @Override
            public void onclickLook(int position) {

            }
        };
        // Loading starts before onCreateView; if the result arrives first, updateView skips
        // drawing and onActivityCreated draws it instead.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.listview_examscategory, container, false);
        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(com.valteza.api.R.id.listView);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        pullToRefreshListView.setAdapter(myAdapter);
        pullToRefreshListView.setOnItemClickListener(this);
        // onItemClick tests for CHOICE_MODE_NONE to tell a normal tap from a selection in edit
        // mode.
        pullToRefreshListView.getRefreshableView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        // Inflated without a parent so createMenu can attach it to the title bar.
        rightMenu = inflater.inflate(R.layout.book_history_right_menu, null);
        rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(this);
        // Returns ProgressFragment's own container; the inflated list layout is installed later by
        // setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(contentView);
        createView = true;
        // Covers a result from the onCreate refresh that landed before the view was ready.
        if (hasData()) {
            updateView();
        }
    }

    private void clearData() {
        examListResult = null;
    }

    private boolean hasData() {
        return examListResult != null;
    }

    private boolean hasMore() {
        // pagerCount is added up by more across pages while dataCount is replaced by the latest
        // total; for example, a total of 25 with 10 + 10 loaded gives true, so pull-up stays
        // enabled.
        return examListResult != null && examListResult.dataCount > examListResult.pagerCount;
    }

    /**
     * Last page number merged into examListResult: reset to 1 by a successful refresh and raised
     * by each successful more.
     */
    int page = 1;

    @Override
    public void refresh() {
        super.refresh();
        // The loading state is shown only when nothing is held; with data present, the old list
        // stays visible while reloading.
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ExamListResult2>() {
            @Override
            public ExamListResult2 call() throws Exception {
                return abstractExamService.getCollects(1, -1);
            }
        }, new UIRunnable<ExamListResult2>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamListResult2 t) {
                // A null or failed response keeps the previous result; updateView still runs,
                // which shows the network-error state if nothing was ever loaded.
                if (t != null && t.resultCode == 0) {
                    page = 1;
                    examListResult = t;
                }
                updateView();
            }
        });
    }

    public void more() {
        if (createView && !hasData()) {
            setContentEmpty(true);
            setContentShown(false);
        }
        AsyncHelper.getInstance().async(new Callable<ExamListResult2>() {
            @Override
            public ExamListResult2 call() throws Exception {
                // Requests the page after the last one merged.
                return abstractExamService.getCollects(page + 1, -1);
            }
        }, new UIRunnable<ExamListResult2>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void run(ExamListResult2 t) {
                if (t != null && t.resultCode == 0) {
                    page++;
                    // examListResult is dereferenced here; pull-up, the only caller of more, is
                    // switched on by updateView only when hasMore, which needs a non-null result.
                    examListResult.data.addAll(t.data);
                    examListResult.pagerCount += t.pagerCount;
                    examListResult.dataCount = t.dataCount;
                }
                updateView();
            }
        });
    }

    private void updateView() {
        if (createView) {
            if (hasData()) {
                // Three outcomes: a non-empty list is shown; a loaded but empty result is replaced
                // by a "no collected exams" placeholder; no result at all gives the network-error
                // state.
                if (examListResult.data != null && examListResult.data.size() > 0) {
                    pullToRefreshListView.onRefreshComplete();

                    myAdapter.setExamList(examListResult);
                    myAdapter.notifyDataSetChanged();

                    if (hasMore()) {
                        pullToRefreshListView.setMode(Mode.BOTH);
                    } else {
                        pullToRefreshListView.setMode(Mode.PULL_FROM_START);
                    }
                } else {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_null, null);
                    TextView tv_null_content = (TextView) view.findViewById(R.id.tv_null_content);
                    tv_null_content.setText(R.string.you_have_no_any_collect_exam);
                    setContentView(view);
                }
                setContentEmpty(false);
                setContentShown(true);
            } else {
                // Empties the adapter so rows from an earlier load are not left on screen.
                myAdapter.setExamList(null);
                myAdapter.notifyDataSetChanged();
                pullToRefreshListView.setMode(Mode.PULL_FROM_START);
                setContentEmpty(true);
                setNetworkError(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops late async results from drawing into a destroyed view.
        createView = false;
    }

    /***************************** 刷新 ***************************************/
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        more();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pullToRefreshListView.getRefreshableView().getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            // The offset of one skips the header row the pull-to-refresh list puts at position 0;
            // delete uses the same offset.
            ExamListResult.Exam.Item item = myAdapter.getItem(position - 1);
            Intent intent = new Intent(getActivity(), ContainerActivity.class);
            intent.putExtra("className", ExamFragment.class.getName());
            /*根据answerbatches进行判断*/
            //最后一次作答未完成且没有待同步任务时，继续该次作答
            int[] answerbatches = abstractExamService.getAllAnswerbatches(item.examinationPaperId, item.examinationPaperNum);
            // Only the newest batch is checked: for batches [3, 7], batch 7 is resumed if its
            // record is not history and it has no sync tasks; otherwise -1 is passed to start a
            // new attempt.
            if (answerbatches.length > 0 && !abstractExamService.getAnswerRecord(answerbatches[answerbatches.length - 1]).isHistory && abstractExamService.getSyncTaskInfo(answerbatches[answerbatches.length - 1]).size() == 0) {
                intent.putExtra("bundleExtra1",
                        ExamFragment.getBundle(item.examinationPaperId, item.examinationPaperNum, answerbatches[answerbatches.length - 1]));
            } else {
                //直接进行下一次做题
                intent.putExtra("bundleExtra1",
                        ExamFragment.getBundle(item.examinationPaperId, item.examinationPaperNum, -1));
            }
            startActivity(intent);
        } else {
            String title = "";
            // indexOfValue(true) finds any checked row; with three checked, the title becomes the
            // selected text, 3, and the item text.
            if (pullToRefreshListView.getRefreshableView().getCheckedItemPositions().indexOfValue(true) != -1) {
                // panelView is non-null here, because multiple-choice mode is set only by the Edit
                // click, which inflates the panel first.
                panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
                title = getString(R.string.selected) + getItemCheckedPositions() + getString(R.string.item);
                myAdapter.setDeleteSize(getItemCheckedPositions());
            } else {
                panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
                title = getString(R.string.please_select_item);
                myAdapter.setDeleteSize(0);
            }
            titleBar.setTitle(title);
        }
    }

    /**
     * Counts only true entries, since the array can also hold positions that were unchecked with
     * the value false, so its size is not the count.
     */
    private int getItemCheckedPositions() {
        int counts = 0;
        SparseBooleanArray checkedItemPositions = pullToRefreshListView.getRefreshableView().getCheckedItemPositions();
        if (checkedItemPositions != null) {
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                if (checkedItemPositions.valueAt(i)) {
                    counts++;
                }
            }
        }
        return counts;
    }

    @Override
    public void createMenu(TitleBar titleBar) {
        // Keeps the bar passed in, so later title changes go to the bar that shows this fragment's
        // menu.
        this.titleBar = titleBar;
        titleBar.addRightMenu(rightMenu);
    }

    @Override
    public void destroyMenu(TitleBar titleBar) {
        titleBar.removeRightMenu(rightMenu);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_book_history_edit:
                String s = ((TextView) v).getText().toString();
                // The button's current text decides the mode: the edit text means enter edit mode,
                // anything else means leave it.
                if (s.equals(getString(R.string.edit))) {
                    ((TextView) v).setText(R.string.cance);
                    if (panelView == null) {//底部栏
                        ViewStub vStub = (ViewStub) contentView.findViewById(R.id.vs_bottom);
                        // A ViewStub can be inflated only once, so later toggles just change the
                        // panel's visibility.
                        panelView = vStub.inflate();
                        panelView.findViewById(R.id.tv_book_delete).setOnClickListener(this);
                    } else {
                        panelView.setVisibility(View.VISIBLE);
                    }
                    // Delete stays disabled until onItemClick sees at least one checked row.
                    panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
                    pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                } else {
                    ((TextView) v).setText(R.string.edit);
                    if (panelView != null) {
                        panelView.setVisibility(View.GONE);
                    }
                    // Clearing the choices keeps old selections from carrying into the next edit
                    // session.
                    pullToRefreshListView.getRefreshableView().clearChoices();
                    pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
                }

                // Redraws the rows so they follow the new choice mode.
                myAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_book_delete://删除按钮
                DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
                dialog.title = getString(R.string.delete_book);
                dialog.content = getString(R.string.you_want_delete_exam_really);
                // The cancel text goes in positive and the delete text in negative;
                // onActivityResult acts only on returnButton 2.
                dialog.positive = getString(R.string.cance);
                dialog.negative = getString(R.string.delete);
                Intent intent = new Intent(getActivity(), DialogActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("dialogStringBean", dialog);
                intent.putExtras(mBundle);
                // Request code 1001 is matched in onActivityResult.
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the confirmation dialog's 1001 request that came back with result 2001.
        if (1001 == requestCode && 2001 == resultCode) {
            int returnButton = data.getIntExtra("returnButton", -1);
            switch (returnButton) {
                case 2:
                    //执行真正的删除操作
                    SparseBooleanArray positions = pullToRefreshListView.getRefreshableView().getCheckedItemPositions();
                    // The checked positions are read from the list now and handed to the
                    // background deletion.
                    delete(positions);
                    break;
            }
        }
    }

    private void delete(final SparseBooleanArray positions) {
        AsyncHelper.getInstance().async(new Callable<DeleteResult>() {
            @Override
            public DeleteResult call() throws Exception {
                int deleteCount = 0;
                int successCount = 0;
                // Walks every entry, including ones stored as false, and counts only the true
                // ones.
                int count = positions.size();
                for (int i = 0; i < count; i++) {
                    if (positions.valueAt(i)) {
                        deleteCount++;
                        // Subtracting one turns a list position into an index in data, using the
                        // same header offset as onItemClick.
                        ExamListResult.Exam.Item item = examListResult.data.get(positions.keyAt(i) - 1);
                        Result result = abstractExamService.cancelCollect(item.examinationPaperId, item.examinationPaperNum);
                        if (result != null && result.resultCode == 0) {
                            successCount++;
                        }
                    }
                }
                DeleteResult deleteResult = new DeleteResult();
                deleteResult.deleteCount = deleteCount;
                deleteResult.successCount = successCount;
                deleteResult.failCount = deleteCount - successCount;
                // Fails only when nothing succeeded: with 3 checked and 1 success, deleteCount is
                // 3, successCount 1, failCount 2 and resultCode 0.
                deleteResult.resultCode = successCount == 0 ? 1 : 0;
                return deleteResult;
            }
        }, new UIRunnable<DeleteResult>() {
            // Created with the callback, shown in onPreExecute and not cancelable, so the list
            // cannot be used while deletes run.
            ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
                @Override
                public void show() {
                    setCancelable(false);
                    setMessage("删除中...");
                    super.show();
                }
            };

            @Override
            public void onPreExecute() {
                progressDialog.show();
            }

            @Override
            public void run(DeleteResult t) {
                // The button now shows the cancel text, so this click takes the edit-mode exit
                // branch: it hides the panel, clears choices and turns selection off.
                rightMenu.findViewById(R.id.tv_book_history_edit).performClick();
                progressDialog.dismiss();
                if (t.failCount > 0) {
                    Toast.makeText(getActivity(), "有" + t.failCount + "条删除失败", Toast.LENGTH_LONG).show();
                }
                if (t.successCount > 0) {
                    // Dropping the stale list empties the adapter at once; refresh then reloads
                    // from page 1.
                    clearData();
                    updateView();
                    refresh();
                }
            }
        });
    }

    /**
     * Carries the delete counts from the background call to the UI callback, with resultCode
     * inherited from Result.
     */
    class DeleteResult extends Result {
        private static final long serialVersionUID = 1L;
        public int deleteCount = 0;
        public int successCount = 0;
        public int failCount = 0;
    }
}
