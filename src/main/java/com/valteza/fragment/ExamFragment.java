/*
 * Runs one exam paper on screen. It loads the paper in the background and pages through its topics
 * in a ViewPager. When the paper has a time limit, a Chronometer counts down the minutes once the
 * user confirms the start dialog. The screen also handles toggling the collected flag, opening the
 * answer sheet and submitting through the exam service. The view is only touched after
 * onActivityCreated has set createView, so async results that arrive earlier or after
 * onDestroyView leave the screen alone.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.Result;
import com.valteza.api.bean.exam.ExamItemBean;
import com.valteza.api.bean.exam.ExamResult;
import com.valteza.api.bean.exam.SubmitExamResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.activity.i.TitleBar;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.bean.exam.AnswerRecord;
import com.valteza.service.impl.AbstractExamService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class ExamFragment extends ProgressFragment implements View.OnClickListener {

	/**
	 * Request code for the answer sheet screen, matched again in onActivityResult.
	 */
	private static final int SHEET = 110;
	private static final String ANSWERBATCHES = "answerbatches";
	private static final String PAPERNUM = "paperNum";
	private static final String PAPERID = "paperId";
	private String examName;

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	/**
	 * Stores the same three argument keys that getBundle writes, but attaches them to a new
	 * fragment instead of returning the Bundle.
	 */
	public static Fragment newFragment(int paperId, int paperNum, int answerbatches) {
		ExamFragment examFragment = new ExamFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(ANSWERBATCHES, answerbatches);
		examFragment.setArguments(bundle);
		return examFragment;
	}

	/**
	 * 获取启动此fragment的bundle对象
	 */
	public static Bundle getBundle(int paperId, int paperNum, int answerbatches) {
		Bundle bundle = new Bundle();
		bundle.putInt(PAPERID, paperId);
		bundle.putInt(PAPERNUM, paperNum);
		bundle.putInt(ANSWERBATCHES, answerbatches);
		return bundle;
	}

	/**
	 * 试卷id
	 */
	private int getPaperId() {
		return getArguments() != null ? getArguments().getInt(PAPERID, 0) : 0;
	}

	/**
	 * 试卷号码
	 */
	private int getPaperNum() {
		return getArguments() != null ? getArguments().getInt(PAPERNUM, 0) : 0;
	}

	/**
	 * 答题批号，如果是新答卷此方法会生成并且放在arguments中
	 */
	private int getAnswerbatches() {
		// -1 marks that no answer batch has been chosen yet. The service then creates one, and the
		// value is written back into the arguments so that later calls (submit, answer sheet)
		// reuse the same batch.
		int answerbatches = getArguments() == null ? -1 : getArguments().getInt(ANSWERBATCHES, -1);
		if (answerbatches == -1) {
			answerbatches = examService.getNewAnswerbatches(getPaperId(), getPaperNum());
			getArguments().putInt(ANSWERBATCHES, answerbatches);
		}
		return answerbatches;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a ContainerActivity exposes a back button to hook. For a timed exam that has
		// loaded, back goes through overExam so the user is asked to submit or is told time is up;
		// otherwise the activity just closes.
		if (activity instanceof ContainerActivity) {
			((ContainerActivity) activity).getBackBtn().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hasData()) {
						if (examResult.info.answerTime > 0) {
							overExam();
						} else {
							getActivity().finish();
						}
					} else {
						getActivity().finish();
					}

				}
			});
		}
	}

	private TitleBar titleBar;
	private boolean createView = false;
	/**
	 * Cleared on the first page swipe; after that the swipe hint animation stops repeating.
	 */
	private boolean needAnimHint = true;
	private int animdelay = 5000;

	/**
	 * Drives the swipe hint loop. Message 0 shows the hint image and schedules a hide 10 s later;
	 * message 1 hides it and, while needAnimHint holds, schedules the next show animdelay (5 s)
	 * later. The result is a cycle of 10 s shown and 5 s hidden.
	 */
	Handler animHintHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				exam_huadong_anim.setVisibility(View.VISIBLE);
				animHintHandler.sendEmptyMessageDelayed(1, 10000);
				break;
			case 1:
				exam_huadong_anim.setVisibility(View.GONE);
				if (needAnimHint) {
					animHintHandler.sendEmptyMessageDelayed(0, animdelay);
				}
				break;
			}
		}
	};
	ImageView exam_huadong_anim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is looked up through getSystemService under a custom name; it is only used
		// to set the title in onActivityCreated.
		titleBar = (TitleBar) getActivity().getSystemService("titlebar_service");
		// examService must be assigned before getAnswerbatches runs, because that call may ask the
		// service for a new batch.
		examService = AbstractExamService.newInstance_2(getActivity());
		answerRecord = examService.getAnswerRecord(getAnswerbatches());
		// Starts loading the paper before the view exists. updateView ignores the result while
		// createView is still false.
		refresh();
	}

	View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.exam, container, false);
		ViewPager viewPager = (ViewPager) contentView.findViewById(com.valteza.api.R.id.viewPager);
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				// Reports zero pages until a successful result with topic data has arrived;
				// updateView then calls notifyDataSetChanged to show them.
				return examResult != null && examResult.resultCode == 0 && examResult.info != null && examResult.info.data != null ? examResult.info.data.size() : 0;
			}

			@Override
			public Fragment getItem(int position) {
				// Topic fragments are numbered from 1, so page index 0 becomes topic 1.
				return TopicFragment.newFragment(position + 1);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (position + 1) + "</font>" + "/" + examResult.info.data.size()));
				// Once the user has swiped, the loop is stopped: no further shows are scheduled,
				// any pending show is dropped and the hint is hidden at once.
				needAnimHint = false;
				animHintHandler.removeMessages(0);
				animHintHandler.sendEmptyMessage(1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		contentView.findViewById(R.id.iv_collect).setOnClickListener(this);
		contentView.findViewById(R.id.tv_collect).setOnClickListener(this);
		contentView.findViewById(R.id.iv_exam_sheet).setOnClickListener(this);
		contentView.findViewById(R.id.tv_exam_sheet).setOnClickListener(this);
		contentView.findViewById(R.id.btn_submit).setOnClickListener(this);

		exam_huadong_anim = (ImageView) contentView.findViewById(R.id.exam_huadong_anim);
		// The exam layout is not returned directly; ProgressFragment's own view is returned and
		// contentView is placed into it in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		if (getActivity() instanceof ContainerActivity) {
			titleBar.setTitle(getString(R.string.exam_answer));
		}
		// Set only after contentView is attached, since refresh and updateView use this flag to
		// decide whether they may touch the views.
		createView = true;
	}

	private boolean hasData() {
		return examResult != null && examResult.resultCode == 0;
	}

	@Override
	public void refresh() {
		super.refresh();

		// When the view already exists but nothing has loaded yet, the empty/progress state is
		// shown while the request runs.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().async(new Callable<ExamResult>() {
			@Override
			public ExamResult call() throws Exception {
				return examService.getExam(getPaperId(), getPaperNum());
			}
		}, new AsyncHelper.UIRunnable<ExamResult>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void run(ExamResult t) {
				// The result is stored even when it failed; hasData and updateView check
				// resultCode afterwards.
				examResult = t;
				updateView();
			}
		});
	}

	@SuppressLint("NewApi")
	private void updateView() {
		if (createView) {
			if (hasData()) {
				// 考试名称
				((TextView) contentView.findViewById(com.valteza.api.R.id.tv_title)).setText(examResult.info.name);
				setExamName(examResult.info.name);
				// 题目总数
				ViewPager viewPager = (ViewPager) contentView.findViewById(com.valteza.api.R.id.viewPager);
				viewPager.getAdapter().notifyDataSetChanged();
				((TextView) contentView.findViewById(R.id.tv_topicNo)).setText(Html.fromHtml("<font color='#0F9E59'>" + (viewPager.getCurrentItem() + 1) + "</font>" + "/" + examResult.info.data.size()));
				((TextView) contentView.findViewById(R.id.tv_collect)).setText(examResult.info.collect ? R.string.exam_cancelCollect : R.string.exam_collect);
				((TextView) contentView.findViewById(R.id.tv_time)).setText(examResult.info.answerTime > 0 ? ("距结束还有" + examResult.info.answerTime + "分钟") : "无限时");
				// 计时器
				timer = (Chronometer) contentView.findViewById(R.id.chronometer);
				timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					TextView textView = (TextView) contentView.findViewById(R.id.tv_time);
					// Makes sure overExam runs only once when the countdown reaches zero, even if
					// further ticks arrive.
					boolean hint = false;

					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// haveTime rounds elapsed minutes down, so the label stays at the full
						// time for the first minute.
						long haveTime = haveTime();
						textView.setText("距结束还有" + haveTime + "分钟");
						if (haveTime <= 0 && !hint) {
							hint = true;
							timer.stop();
							overExam();
						}
					}
				});
				// 弹出dialog提示用户开始考试
				new Dialog(getActivity(), R.style.MyTransparent) {
					View.OnClickListener onClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.dialog_top_cance:
								dismiss();

								break;
							case R.id.dialog_button_negative:
								// The countdown and the swipe hint only begin once the user
								// confirms the start; dismissing any other way leaves the timer
								// stopped.
								startTime();
								animHintHandler.sendEmptyMessageDelayed(0, animdelay);
								dismiss();
								break;
							case R.id.dialog_button_positive:
								dismiss();
								getActivity().finish();
								break;
							}
						}
					};

					// A start prompt that cannot be cancelled. The negative button starts the exam
					// and the positive button reads "back" and closes the activity.
					public void show() {
						setCancelable(false);
						setContentView(R.layout.activity_dialog);
						findViewById(R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
						findViewById(R.id.dialog_icon).setVisibility(View.GONE);
						((TextView) findViewById(R.id.dialog_content)).setText(R.string.exam_start_alert);
						Button button_positive = (Button) findViewById(R.id.dialog_button_positive);
						button_positive.setVisibility(View.VISIBLE);
						button_positive.setText(R.string.back);
						button_positive.setOnClickListener(onClickListener);
						Button button_neutral = (Button) findViewById(R.id.dialog_button_neutral);
						button_neutral.setVisibility(View.GONE);
						Button button_negative = (Button) findViewById(R.id.dialog_button_negative);
						button_negative.setVisibility(View.VISIBLE);
						button_negative.setText(R.string.exam_start);
						button_negative.setOnClickListener(onClickListener);
						super.show();
					};

				}.show();
				// The content is marked as loaded whether or not the start dialog has been
				// answered yet.
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing createView stops late async results from updating a destroyed view, and
		// removing the handler messages ends the hint loop.
		createView = false;
		animHintHandler.removeCallbacksAndMessages(null);
	}

	AbstractExamService examService;
	AnswerRecord answerRecord;
	ExamResult examResult;

	public AnswerRecord getAnswerRecord() {
		return answerRecord;
	}

	public ExamResult getExamResult() {
		return examResult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			overExam();
			break;
		case R.id.iv_collect:
		case R.id.tv_collect:
			AsyncHelper.getInstance().async(new Callable<Boolean>() {
				// The direction is read from the button label when the Callable is created on the
				// UI thread: the "collect" label means collect, anything else means cancel.
				boolean collect = ((TextView) contentView.findViewById(R.id.tv_collect)).getText().toString().equals(getString(R.string.exam_collect));

				@Override
				public Boolean call() throws Exception {
					// The result is the new collected state.
					Result result = collect ? examService.collect(getPaperId(), getPaperNum()) : examService.cancelCollect(getPaperId(), getPaperNum());
					if (result != null && result.resultCode == 0) {
						if (collect) {
							examService.saveUserOperate("EVALUATING_COLLECTING_PAPERS", getExamName());
							return true;
						}
						return false;
					}
					// On failure the previous state is returned unchanged. For example,
					// collect=true with a failed request gives false, so the item stays
					// uncollected.
					return !collect;
				}
			}, new AsyncHelper.UIRunnable<Boolean>() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void run(Boolean t) {
					// The cached flag is only updated when the exam loaded successfully, but the
					// label is updated either way.
					if (examResult != null && examResult.resultCode == 0 && examResult.info != null) {
						examResult.info.collect = t;
					}
					((TextView) contentView.findViewById(R.id.tv_collect)).setText(t.booleanValue() ? R.string.exam_cancelCollect : R.string.exam_collect);
				}
			});
			break;
		case R.id.iv_exam_sheet:
		case R.id.tv_exam_sheet:
			if (examResult != null && examResult.resultCode == 0) {
				examService.saveUserOperate("EVALUATING_ANSWER_SHEETS", getExamName());
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("className", AnswerSheetFragment.class.getName());
				if(examResult.info.answerTime > 0){
					// For a timed exam the sheet gets the remaining time in milliseconds. For
					// example, a 30-minute exam with 5 minutes elapsed gives 1,800,000 − 300,000 =
					// 1,500,000.
					intent.putExtra("bundleExtra1", AnswerSheetFragment.getBundle(examResult.info,getAnswerbatches(), (examResult.info.answerTime*60*1000-(SystemClock.elapsedRealtime() - timer.getBase()))));
				}else
					intent.putExtra("bundleExtra1", AnswerSheetFragment.getBundle(examResult.info, getAnswerbatches()));
				startActivityForResult(intent, SHEET);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SHEET:
			if (resultCode == Activity.RESULT_OK) {
				// The sheet either asks for submission, which reuses the submit button's path
				// through overExam, or returns a 1-based topic number that is turned into a page
				// index.
				if (AnswerSheetFragment.getSubmit(data)) {
					contentView.findViewById(R.id.btn_submit).performClick();
				} else {
					((ViewPager) contentView.findViewById(com.valteza.api.R.id.viewPager)).setCurrentItem(AnswerSheetFragment.getTopicNo(data) - 1);
				}
			}
			break;
		}
	}

	private Chronometer timer;

	/**
	 * 开始计时
	 */
	private void startTime() {
		if (examResult.info.answerTime > 0) {
			// Untimed exams never start the chronometer; haveTime and the sheet's remaining time
			// only read the base when answerTime > 0.
			timer.setBase(SystemClock.elapsedRealtime());
			timer.start();
		}
	}

	/**
	 * 获取剩余时间（分钟）
	 */
	private long haveTime() {
		// Remaining minutes equal answerTime minus whole elapsed minutes. For example, with 30
		// minutes and 90,500 ms elapsed, 90500/60/1000 = 1, so the result is 29. An untimed exam
		// returns Long.MAX_VALUE, so it never counts as expired.
		return examResult.info.answerTime > 0 ? examResult.info.answerTime - (SystemClock.elapsedRealtime() - timer.getBase()) / 60 / 1000 : Long.MAX_VALUE;
	}

	/**
	 * 结束考试：时间已到则提示自动提交，否则确认是否提交
	 */
	private void overExam() {
		// When time is up, submission cannot be declined. Otherwise the user is asked to confirm
		// and can back out.
		if (examResult.info.answerTime > 0 && haveTime() <= 0) {

			new OverExamDialog(getActivity(), R.style.MyTransparent) {
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_button_neutral:
							submit();
							dismiss();
							break;
						}
					}
				};

				// A dialog that cannot be cancelled and has only the "ensure" button, which
				// submits.
				public void show() {
					setCancelable(false);
					setContentView(R.layout.activity_dialog);
					findViewById(R.id.dialog_top_cance).setVisibility(View.INVISIBLE);
					findViewById(R.id.dialog_icon).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.dialog_content)).setText(R.string.exam_aoto_submit);
					Button button_positive = (Button) findViewById(R.id.dialog_button_positive);
					button_positive.setVisibility(View.GONE);
					Button button_neutral = (Button) findViewById(R.id.dialog_button_neutral);
					button_neutral.setVisibility(View.VISIBLE);
					button_neutral.setText(R.string.ensure);
					button_neutral.setOnClickListener(onClickListener);
					Button button_negative = (Button) findViewById(R.id.dialog_button_negative);
					button_negative.setVisibility(View.GONE);
					super.show();
				};

			}.show();
		} else {
			new OverExamDialog(getActivity(), R.style.MyTransparent) {
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_top_cance:
							dismiss();
							break;
						case R.id.dialog_button_negative:
							submit();
							dismiss();
							break;
						case R.id.dialog_button_positive:
							dismiss();
							break;
						}
					}
				};

				public void show() {
					setCancelable(true);
					setContentView(R.layout.activity_dialog);
					findViewById(R.id.dialog_top_cance).setOnClickListener(onClickListener);
					findViewById(R.id.dialog_top_cance).setVisibility(View.VISIBLE);
					findViewById(R.id.dialog_icon).setVisibility(View.VISIBLE);
					// Counts topics whose recorded answer is missing or blank, so the prompt can
					// say how many are still open, e.g. "还有3道题未做…".
					int no = 0;
					for (ExamItemBean.Topic topic : examResult.info.data) {
						String v = answerRecord.get(topic.id);
						if (v == null || "".equals(v.trim())) {
							no++;
						}
					}
					((TextView) findViewById(R.id.dialog_content)).setText(no > 0 ? ("还有" + no + "道题未做，是否确定提交试卷？") : "是否确定提交试卷？");
					Button button_positive = (Button) findViewById(R.id.dialog_button_positive);
					button_positive.setVisibility(View.VISIBLE);
					button_positive.setText(R.string.cance);
					button_positive.setOnClickListener(onClickListener);
					Button button_neutral = (Button) findViewById(R.id.dialog_button_neutral);
					button_neutral.setVisibility(View.GONE);
					Button button_negative = (Button) findViewById(R.id.dialog_button_negative);
					button_negative.setVisibility(View.VISIBLE);
					button_negative.setText(R.string.confirm);
					button_negative.setOnClickListener(onClickListener);
					super.show();
				};

			}.show();
		}
	}

	/**
	 * 提交试卷
	 */
	private void submit() {
		// The countdown stops first, so the tick listener cannot trigger overExam again while the
		// submission is running.
		timer.stop();
		AsyncHelper.getInstance().async(new Callable<SubmitExamResult>() {
			@Override
			public SubmitExamResult call() throws Exception {
				return examService.submitExam(getAnswerbatches());
			}
		}, new AsyncHelper.UIRunnable<SubmitExamResult>() {

			// A blocking progress dialog is shown from onPreExecute and dismissed when the result
			// arrives.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				public void show() {
					setCancelable(false);
					setMessage("提交试卷中...");
					super.show();
				};
			};

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

			@Override
			public void run(SubmitExamResult t) {
				progressDialog.dismiss();
				// On success the exam screen is closed and the result screen is opened with the
				// server's counter and createTime.
				if (t != null && t.resultCode == 0) {
					Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_LONG).show();
					getActivity().finish();
					Intent intent = new Intent(getActivity(), ContainerActivity.class);
					intent.putExtra("className", ExamResultFragment.class.getName());
					intent.putExtra("showHomeBtn",true);
					intent.putExtra("bundleExtra1", ExamResultFragment.getBundle(getPaperId(), getPaperNum(), t.counter, t.createTime, false, true));
					startActivity(intent);
				} else {
					// When the submission fails or returns nothing, it is handed to the service's
					// async submit. The result screen is then built from the locally loaded exam
					// and this answer batch.
					examService.asyncSubmitExam(getAnswerbatches());
					new Handler() {
						public void handleMessage(android.os.Message msg) {
							getActivity().finish();
							Intent intent = new Intent(getActivity(), ContainerActivity.class);
							intent.putExtra("className", ExamResultFragment.class.getName());
							intent.putExtra("bundleExtra1", ExamResultFragment.getBundle(examResult, getAnswerbatches(), false));
							startActivity(intent);
						};
					}.sendEmptyMessageDelayed(0, 100);
				}
			}

		});
	}

	/**
	 * The OverExamDialog currently showing, if any, so that opening another one replaces it
	 * instead of stacking.
	 */
	Dialog mDialog = null;

	/**
	 * Keeps at most one submit dialog open through mDialog. While one is showing, the swipe hint
	 * image is cleared, and it is restored when the dialog is dismissed.
	 */
	class OverExamDialog extends Dialog {

		public OverExamDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public void show() {
			exam_huadong_anim.setImageBitmap(null);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
			super.show();
			mDialog = this;
		}

		@Override
		public void dismiss() {
			super.dismiss();
			exam_huadong_anim.setImageResource(R.drawable.exam_huadong);
		}
	}
}
