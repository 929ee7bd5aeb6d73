/*
 * Shows the user's wrong-answer records in a pull-to-refresh list, opens an analysis sheet when an
 * entry is tapped, and offers a multi-select delete mode. Data is fetched off the UI thread
 * through AsyncHelper and kept in examListResult: refresh() replaces it with page 1, more()
 * appends the next page, and updateView() pushes it into the adapter and picks the pull mode. The
 * createView flag is set in onActivityCreated and cleared in onDestroyView, so results that arrive
 * without a view are only stored, and they are drawn once the view exists. The title bar's edit
 * toggle switches the list between plain taps and multiple choice. Deleting goes through a confirm
 * dialog activity, then removes the checked records and reloads the list.
 */
package com.valteza.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.adapter.ExamsAdapter2;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.exam.ExamListResult;
import com.valteza.api.bean.exam.ExamListResult2;
import com.valteza.callback.MenuCallBack;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

/**
 * 错题本界面
 */
public class MyWrongTopicFragment extends ProgressFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, MenuCallBack,
        View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * True only between onActivityCreated and onDestroyView; every view update checks it first.
     */
    private boolean createView = false;
    private ExamsAdapter2 myAdapter;
    private TitleBar titleBar;
    private AbstractExamService abstractExamService;
    /**
     * Holds all loaded pages together; null means nothing is loaded yet, which hasData and
     * updateView treat as the empty or error state.
     */
    private ExamListResult2 examListResult;
    /**
     * Bottom delete panel, inflated from a ViewStub the first time edit mode is entered and
     * afterwards only shown or hidden.
     */
    private View panelView;
    private View contentView;
    /**
     * Title bar menu that holds the edit toggle; it is inflated without a parent and attached by
     * createMenu.
     */
    private View rightMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title bar looked up through the activity's system service; createMenu later replaces it
        // with the one passed in.
        titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");

        abstractExamService = AbstractExamService.newInstance_2(getActivity());
        // The adapter's title callback writes to whichever title bar is current and skips the
        // update while none is set.
        myAdapter = new ExamsAdapter2(getActivity(), R.layout.exams_list_item3) {
            @Override
            public void setTitleDeleteState(String title) {
                if (MyWrongTopicFragment.this.titleBar != null)
                    MyWrongTopicFragment.this.titleBar.setTitle(title);
            }

            @Override
            public void onclickLook(int position) {

            };
        };
        // Loading starts here, before any view exists; the result is stored and drawn by
        // onActivityCreated, or by updateView once createView is true.
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The list layout is inflated into contentView but not returned; super's progress
        // container is returned, and contentView is installed later with setContentView.
        contentView = inflater.inflate(R.layout.listview_examscategory, container,
                false);
        pullToRefreshListView = (PullToRefreshListView) contentView
                .findViewById(com.valteza.api.R.id.listView);
        pullToRefreshListView.setOnRefreshListener(this);
        // Only pull-down refresh is allowed at first; updateView turns on pull-up once more pages
        // exist.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setAdapter(myAdapter);
        pullToRefreshListView.setOnItemClickListener(this);
        // In CHOICE_MODE_NONE an item tap opens the analysis sheet; onClick switches to multiple
        // choice for deleting.
        pullToRefreshListView.getRefreshableView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        
        rightMenu = inflater
                .inflate(R.layout.book_history_right_menu, null);
        rightMenu.findViewById(R.id.tv_book_history_edit).setOnClickListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Content is installed after super.onActivityCreated and createView is set, so data that
        // arrived during onCreate can be drawn at once.
        setContentView(contentView);
        createView = true;
        if (hasData())
            updateView();
    }

    private void clearData()
    {
        examListResult = null;
    }
    
    private boolean hasData()
    {
        return examListResult != null;
    }

    /**
     * More pages remain while the total dataCount exceeds the summed pagerCount. Example:
     * dataCount 25 with pagerCount 10 gives true; after more() adds pages of 10 and 5, pagerCount
     * reaches 25 and the result is false.
     */
    private boolean hasMore()
    {
        return examListResult != null
                && examListResult.dataCount > examListResult.pagerCount;
    }
    
    /**
     * Last page number loaded: a successful refresh resets it to 1, and each successful more()
     * increments it after requesting page + 1.
     */
    int page = 1;

    @Override
    public void refresh() {
        super.refresh();
        
        // While a view exists and nothing is loaded, the loading state is shown instead of an
        // empty list.
        if (createView)
        {
            if (!hasData())
            {
                setContentEmpty(true);
                setContentShown(false);
            }
        }
        
        AsyncHelper.getInstance().async(new Callable<ExamListResult2>() {
            @Override
            public ExamListResult2 call() throws Exception {
                return abstractExamService.getErrorTopic(1, -1);
            }
        }, new AsyncHelper.UIRunnable<ExamListResult2>() {

            @Override
            public void onPreExecute() {
            }
            
            @Override
            public void run(ExamListResult2 t) {
                
                // A null or failed result leaves the previous examListResult in place, so
                // updateView keeps the old data, or shows the error state if there was none.
                if (t != null && t.resultCode == 0)
                {
                    page = 1;
                    examListResult = t;
                }
                updateView();
            }
        });
    }

    public void more() {
        
        if (createView)
        {
            if (!hasData())
            {
                setContentEmpty(true);
                setContentShown(false);
            }
        }
        
        AsyncHelper.getInstance().async(new Callable<ExamListResult2>() {
            @Override
            public ExamListResult2 call() throws Exception {
                // Requests the page after the last one loaded; page advances only on success, so a
                // failed load is retried with the same number.
                return abstractExamService.getErrorTopic(page + 1, -1);
            }
        }, new AsyncHelper.UIRunnable<ExamListResult2>() {

            @Override
            public void onPreExecute() {
                
            }
            
            @Override
            public void run(ExamListResult2 t) {
                if (t != null && t.resultCode == 0)
                {
                    page++;
                    // Appends to the stored result, so it relies on a successful refresh first;
                    // updateView only turns on pull-up after data is present.
                    examListResult.data.addAll(t.data);
                    examListResult.pagerCount += t.pagerCount;
                    // dataCount follows the newest response while pagerCount accumulates; these
                    // are the two values hasMore compares.
                    examListResult.dataCount = t.dataCount;
                }
                updateView();
                
            }
        });
    }

    private void updateView() {
        if (createView)
        {
            if (hasData())
            {
                // A successful result with an empty list swaps the content view for a
                // no-wrong-answers message rather than showing an empty list.
                if (examListResult.data != null
                        && examListResult.data.size() > 0)
                {
                    myAdapter.setExamList(examListResult);
                    myAdapter.notifyDataSetChanged();
                    // Ends the pull animation started by the user's gesture.
                    pullToRefreshListView.onRefreshComplete();
                    if (hasMore())
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    else
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    myAdapter.notifyDataSetChanged();
                }
                else
                {
                    View view = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.layout_category_null, null);
                    ((TextView) view.findViewById(R.id.tv_null_content))
                            .setText(R.string.you_have_no_any_exam_error);
                    setContentView(view);
                }
                setContentEmpty(false);
                setContentShown(true);
            }
            else
            {
                // With no stored result, the adapter is cleared, only pull-down is left for a
                // retry, and the network error state is shown.
                myAdapter.setExamList(null);
                myAdapter.notifyDataSetChanged();
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                setContentEmpty(true);
                setNetworkError(true);
            }
            
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later async callbacks then skip the views that were destroyed.
        createView = false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        more();
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        // Outside edit mode a tap opens the analysis sheet. In multiple-choice mode the ListView
        // has already toggled the row, so only the selection summary is updated.
        if (pullToRefreshListView.getRefreshableView().getChoiceMode() == ListView.CHOICE_MODE_NONE)
        {
            // Positions from the pull-to-refresh ListView count its header row, so the adapter
            // item sits at position - 1.
            com.valteza.api.bean.exam.ExamListResult.Exam.Item item = 
                    myAdapter.getItem(position - 1);
            // ContainerActivity is told which fragment class to host and receives the sheet's
            // arguments, built from the item's paper id, number, counter and creation time.
            Intent intent  = new Intent(getActivity(), ContainerActivity.class);
            intent.putExtra("className", ExamAnalysisSheetFragment.class.getName());
            intent.putExtra("showHomeBtn", true);
            intent.putExtra("bundleExtra1", ExamAnalysisSheetFragment.getBundle(item.examinationPaperId, 
                    item.examinationPaperNum, item.counter, item.createTime.time));
            startActivity(intent);
        }
        else
        {
            String title = null;
            // indexOfValue(true) tells whether any row is still checked, since unchecked rows can
            // stay in the array with the value false.
            if (pullToRefreshListView.getRefreshableView().getCheckedItemPositions()
                    .indexOfValue(true) != -1) {
                // panelView exists here because onClick inflates it before turning on multiple
                // choice.
                panelView.findViewById(R.id.tv_book_delete).setEnabled(true);
                // The title reads selected, then the count, then item, and the adapter is given
                // the same count.
                title = new StringBuilder(getString(R.string.selected)).append(getItemCheckedPositions())
                        .append(getString(R.string.item)).toString();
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
     * 得到选中的item个数
     */
    private int getItemCheckedPositions() {
        // Counts only true entries, because the array also keeps rows that were checked and then
        // unchecked; returns 0 when the ListView has no checked-state array.
        int counts = 0;
        SparseBooleanArray checkedItemPositions = pullToRefreshListView
                .getRefreshableView().getCheckedItemPositions();
        if (checkedItemPositions != null) {
            for (int i = 0; i < checkedItemPositions.size(); i++) {
                if (checkedItemPositions.valueAt(i)) {
                    counts++;
                }
            }
            return counts;
        }
        return counts;
    }

    @Override
    public void createMenu(TitleBar titleBar) {
        // Takes the title bar handed over by the host, so selection titles go to it.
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
                String text = ((TextView) v).getText().toString();
                // The edit state is read from the toggle's own text: edit means enter edit mode,
                // and any other text means leave it.
                if (text.equals(getString(R.string.edit))) {
                    ((TextView) v).setText(R.string.cance);
                    if (panelView == null) {
                        ViewStub vStub = (ViewStub) contentView.findViewById(R.id.vs_bottom);
                        panelView = vStub.inflate();
                        panelView.findViewById(R.id.tv_book_delete).setOnClickListener(this);
                    } else {
                        panelView.setVisibility(View.VISIBLE);
                    }
                    // The delete button stays disabled until onItemClick finds a checked row.
                    panelView.findViewById(R.id.tv_book_delete).setEnabled(false);
                    pullToRefreshListView.getRefreshableView().setChoiceMode(
                            ListView.CHOICE_MODE_MULTIPLE);
                    myAdapter.notifyDataSetChanged();
                } else {
                    ((TextView) v).setText(R.string.edit);
                    if (panelView != null)
                        panelView.setVisibility(View.GONE);
                    // Choices are cleared before returning to CHOICE_MODE_NONE, so the next edit
                    // session starts with nothing selected.
                    pullToRefreshListView.getRefreshableView().clearChoices();
                    pullToRefreshListView.getRefreshableView().setChoiceMode(
                            ListView.CHOICE_MODE_NONE);

                    myAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_book_delete:
                // Builds the confirm dialog's texts and starts DialogActivity for a result under
                // request code 1001, which onActivityResult matches.
                DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
                // 设置标题
                dialog.title = getString(R.string.delete_book);
                // 设置内容
                dialog.content = getString(R.string.you_want_delete_exam_really);
                // 设置取消按钮名称
                dialog.positive = getString(R.string.cance);
                // 设置删除按钮名称
                dialog.negative = getString(R.string.delete);
                Intent intent = new Intent(getActivity(), DialogActivity.class);
                Bundle mBundle = new Bundle();
                // 把dialog对话框添加到Bundle里面
                mBundle.putSerializable("dialogStringBean", dialog);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Deletion runs only when request 1001 comes back with result code 2001 and returnButton
        // 2; any other answer is ignored.
        if (1001 == requestCode && 2001 == resultCode) {
            int returnButton = data.getIntExtra("returnButton", -1);
            switch (returnButton) {
                case 2:
                    // Passes the ListView's own checked-positions array, which delete() then reads
                    // on the worker thread.
                    delete(pullToRefreshListView.getRefreshableView().getCheckedItemPositions());
                    break;
            }
        }
    }
    
    private void delete(final SparseBooleanArray positions)
    {
        AsyncHelper.getInstance().async(new Callable<DeleteResult>() {

            @Override
            public DeleteResult call() throws Exception {

                // Runs on the worker thread and deletes each checked record with its own service
                // call, counting the successes.
                int deleteCount = 0;
                int successCount = 0;
                
                int count = positions.size();

                for (int i = 0; i < count; i++)
                {
                    SparseBooleanArray positions_ = positions;

                    if (positions_.valueAt(i))
                    {
                        deleteCount++;
                        // keyAt gives the list position, which counts the header row, so minus one
                        // indexes the loaded data.
                        ExamListResult.Exam.Item item = examListResult.data.get(positions_.keyAt(i) - 1);
                        Result result = abstractExamService.deleteExamRecord(item.examinationPaperId, 
                                item.examinationPaperNum, item.counter, item.createTime.time);
                        if (result != null && result.resultCode == 0)
                            successCount++;
                    }
                }

                DeleteResult deleteResult = new DeleteResult();

                deleteResult.deleteCount = deleteCount;
                deleteResult.successCount = successCount;
                deleteResult.failCount = deleteCount - successCount;

                // The overall code is 0 when at least one record was deleted, else 1. Example: 3
                // checked with 2 successes gives failCount 1 and resultCode 0.
                deleteResult.resultCode = (successCount != 0) ? 0 : 1;

                return deleteResult;
            }
        }, new AsyncHelper.UIRunnable<DeleteResult>() {

            // Non-cancelable progress dialog shown while the deletions run.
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
            public void run(DeleteResult deleteResult) {
                // The toggle's text is cancel at this point, so clicking it leaves edit mode,
                // hides the panel and clears the choices.
                rightMenu.findViewById(R.id.tv_book_history_edit).performClick(); // 取消编辑状态
                progressDialog.dismiss();
                if (deleteResult.failCount > 0)
                    Toast.makeText(getActivity(),
                            "有" + deleteResult.failCount + "条删除失败", Toast.LENGTH_LONG)
                            .show();
                if (deleteResult.successCount > 0) {
                    // After any success the stored result is dropped, so updateView clears the
                    // adapter before refresh reloads page 1.
                    clearData();
                    updateView();
                    refresh();
                }
            }
        });
    }

    /**
     * Counts from one delete pass; resultCode comes from Result.
     */
    class DeleteResult extends Result {
        private static final long serialVersionUID = 1L;
        public int deleteCount = 0;
        public int successCount = 0;
        public int failCount = 0;

    }
}
