/*
 * Lets a user text a recommendation to one or more phone numbers and then claim a coin reward for
 * it. Numbers come from the tv_receiver text or from a ContactsFragment pick. setDatas parses
 * them, send filters them, and SmsManager then sends every part to every number. Both receivers
 * listen for the shared SMS status intents. sendMessage compares its own tally with count and, on
 * the last success, posts to handler, which locks the form and starts AddCoin or a login round
 * trip.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.MyApplication;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.api.bean.coin.AddCoinResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.util.StringUtils;
import com.valteza.fragment.ContactsFragment.Data;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressLint("HandlerLeak")
public class RecommendFragment extends Fragment implements View.OnClickListener {
	private View  contentView;
	/**
	 * Parsed recipients. setDatas rebuilds them from tv_receiver on each send, and the contact
	 * pick in onActivityResult adds to them.
	 */
	private ArrayList<Data> datas;
	/**
	 * Created by send. It stays null until the first send, which is what sendMessage checks to
	 * skip early reports.
	 */
	private ProgressDialog dialog;
	/**
	 * Running total of sendTextMessage calls, one per part per recipient. It is not reset between
	 * sends, and neither is sendMessage's _count, so the two totals stay paired.
	 */
	private int count = 0;
	/**
	 * Actions of the sent and delivered PendingIntents. The receivers registered in onViewCreated
	 * filter on these same strings.
	 */
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
    /**
     * Every sent-status callback after a send dismisses the progress dialog. The result Toast only
     * appears on the callback whose tally equals count, so the status of the last callback decides
     * what the user sees.
     */
    private BroadcastReceiver sendMessage = new BroadcastReceiver(){
		// Number of sent-status callbacks seen so far, compared against count.
		int _count = 0;
		@Override
		public void onReceive(Context context, Intent intent) { 
			// A report that comes before this screen sent anything is not one of its own.
			if (dialog == null) {
				return;
			}
			dialog.dismiss();
			_count++;
            // getResultCode carries the SmsManager sent result. Any code other than RESULT_OK is
            // treated as a failure.
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                	if(count == _count){
                		Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
            			handler.sendEmptyMessage(0);
                	}
                    break;
                default:
                	if(count == _count){
                		Toast.makeText(context, "短信发送失败", Toast.LENGTH_LONG).show();
                	}
                    break;                        
            }
		}
	};
	/**
	 * Runs when the last send succeeds or btn_getGold is tapped. It disables the form and shows
	 * btn_getGold so the reward can be retried, then claims the coin or sends the user to log in.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			contentView.findViewById(R.id.btn_select_receiver).setEnabled(false);
			contentView.findViewById(R.id.tv_content).setEnabled(false);
			contentView.findViewById(R.id.tv_receiver).setEnabled(false);
			TextView send = (TextView) contentView.findViewById(R.id.btn_send);
			send.setText(R.string.sended);
			send.setEnabled(false);
			contentView.findViewById(R.id.btn_getGold).setVisibility(View.VISIBLE);
			if(coinService.getCurrentUser()!= null){
				AddCoin();
			}else{
				Toast.makeText(getActivity(), R.string.pleaseLogin, Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(getActivity(), ContainerActivity.class);
				intent.putExtra("title", getString(R.string.login));
				intent.putExtra("className", LoginFragment.class.getName());
				// The LOGIN branch of onActivityResult posts to this handler again once a user is
				// logged in.
				startActivityForResult(intent, LOGIN);
			}
		}

	};
	/**
	 * Shows the reward dialog, using msg.what as the coin count.
	 */
	Handler handler1=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showMyDialog(msg.what);
		}
	};
	private AbstractCoinService coinService;
	private AddCoinResult addCoinResult;
	/**
	 * CONTENT is the request code shared by the contact picker and the reward dialog. LOGIN marks
	 * the login screen.
	 */
	private static final int CONTENT = 1001;
	public static final int LOGIN = 1002;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coinService=AbstractCoinService.newInstance_2(getActivity());
		datas = new ArrayList<Data>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater
				.inflate(R.layout.fragment_recommend, container, false);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.btn_select_receiver).setOnClickListener(this);
		view.findViewById(R.id.btn_send).setOnClickListener(this);
		view.findViewById(R.id.btn_getGold).setOnClickListener(this);
		
		TextView title = (TextView) view.findViewById(com.valteza.api.R.id.tv_title);
		title.setText(Html.fromHtml(getString(R.string.recommendTitle)));
		
		// Both receivers stay registered until onDestroy. From Android 13 on, they take only
		// this app's broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION), Context.RECEIVER_NOT_EXPORTED);
			getActivity().registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
			getActivity().registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_send:
			
			send();
			break;
		case R.id.btn_select_receiver:
			// Parses the typed numbers first, so onActivityResult can merge the picked contacts
			// with them without adding a number twice.
			setDatas();
			intent = new Intent(getActivity(), ContainerActivity.class);
			
			intent.putExtra("title", getString(R.string.receiver));
			intent.putExtra("className", ContactsFragment.class.getName());
			
			startActivityForResult(intent, CONTENT);
			break;
		case R.id.btn_getGold:
			// Retries the reward path without sending any SMS again.
			handler.sendEmptyMessage(0);
			break;
		}
	}
	/**
	 * Splits tv_receiver on ';' into Data entries, using the same string as name and number. For
	 * example, "138 1;139" becomes "138 1;139;", which gives "138 1" and "139". Empty text clears
	 * datas and returns early.
	 */
	public void setDatas(){
		String receiver = ((TextView)contentView.findViewById(R.id.tv_receiver)).getText().toString();
		if(receiver == null || "".equals(receiver)){
			datas.clear();
			return ;
		}
		if(!receiver.endsWith(";")){
			receiver += ";";
		}
		datas.clear();
		char[] charArray = receiver.toCharArray();
		int prePosition = 0;
		for(int i = 0;i < charArray.length; i++){
			// The i > 0 test skips a ';' at index 0, so a leading separator stays inside the first
			// entry.
			if(i > 0 && charArray[i] == ';'){
				Data data =  new Data(receiver.subSequence(prePosition, i).toString(), receiver.subSequence(prePosition, i).toString());
				datas.add(data);
				prePosition = i+1;
			}
		}
	}
	/**
	 * The RECOMMENDED-AWARDS request with amount 1 runs in call. run stores the result in
	 * addCoinResult and calls add. onPreExecute is empty, so no progress is shown while the
	 * request runs.
	 */
	private void AddCoin(){
		AsyncHelper.getInstance().async(new Callable<AddCoinResult>() {
			@Override
			public AddCoinResult call() throws Exception {
				return coinService.addIntegralByUser("RECOMMENDED-AWARDS",1);
			}
		},new AsyncHelper.UIRunnable<AddCoinResult>() {
			@Override
			public void run(AddCoinResult t) {
				addCoinResult=t;
				add();
			}
			@Override
			public void onPreExecute() {
			}
		});
	}
	/**
	 * A null result means the request itself failed. After a positive addIntegral the locally
	 * stored total becomes the server's new total.
	 */
	private void add(){
		if(addCoinResult != null){
			int counts = addCoinResult.addIntegral;
			if(counts>0){
				coinService.saveCoinCounts(addCoinResult.totalIntegral);
				// The fragment may be detached by the time the result arrives, and showMyDialog
				// needs an Activity to start DialogActivity.
				if(getActivity() != null)
					showMyDialog(counts);
			}else {
				// The application context keeps these Toasts independent of whether the fragment
				// is still attached.
				Toast.makeText(MyApplication.getContext(),
						MyApplication.getContext().getString(R.string.addCoinFailure) , Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(MyApplication.getContext(), MyApplication.getContext().getString(R.string.NetworkIsErroToAddCoinFailure),
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Opens DialogActivity with the share-reward text followed by counts, plus an ensure label as
	 * the neutral button. It uses the CONTENT request code, so its result goes through the same
	 * onActivityResult branch as the contact picker.
	 */
	public void showMyDialog(int counts){
		DialogActivity.dialogStringBean dialog  = new DialogActivity.dialogStringBean();
		dialog.title = getString(R.string.addCoinDialogTitleByShare);
		dialog.content = getString(R.string.addCoinDialogContentByShare)+counts+"个";
		dialog.neutral = getString(R.string.ensure);
		dialog.positive = "";
		dialog.negative = "";
		Intent intent = new Intent(getActivity(), DialogActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("dialogStringBean", dialog);
        intent.putExtras(mBundle);
        startActivityForResult(intent, CONTENT);
	}
	private void send() {
		String sms_content = ((TextView)contentView.findViewById(R.id.tv_content)).getText().toString();
		// Content that is blank after trim stops here. The text itself is sent untrimmed.
		if("".equals(sms_content.trim())){
			Toast.makeText(getActivity(), R.string.needRecommendContent, Toast.LENGTH_LONG).show();
			return ;
		}
		// Re-parses tv_receiver so that edits typed after a contact pick are included.
		setDatas();
		if(datas == null||  datas.size() < 1){
			Toast.makeText(getActivity(), R.string.needReceiver, Toast.LENGTH_LONG).show();
			return ;
		}
		// Spaces are removed only for the isPhone check; the stored number keeps them. After a
		// removal, i-- makes the loop check the element that moved into slot i. For example, with
		// "138 1","abc","139", removing "abc" at 1 sets i to 0, and the next pass checks "139" at
		// 1.
		for(int i = 0; i < datas.size(); i++){
			boolean isPhone =StringUtils. isPhone(datas.get(i).number.replaceAll(" ", ""));
			if (!isPhone) {
				datas.remove(i);
				i--;
			}
		}
		// Reached when every entry was rejected as a phone number.
		if(datas == null||  datas.size() < 1){
			Toast.makeText(getActivity(), R.string.needReceiver2, Toast.LENGTH_LONG).show();
			return ;
		}
		// Assigned here so that sendMessage's null check passes from now on.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("发送中");
		dialog.show();
		SmsManager smsManager =SmsManager.getDefault();
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // The same action and request code 0 yield one shared PendingIntent for every message, so
        // a status callback cannot tell which message it reports. sendMessage counts callbacks
        // instead.
        PendingIntent sentPI =PendingIntent.getBroadcast(getActivity(), 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent deliverIntent =new Intent(DELIVERED_SMS_ACTION);
        PendingIntent deliverPI =PendingIntent.getBroadcast(getActivity(), 0, deliverIntent, PendingIntent.FLAG_IMMUTABLE);          
        // 70 characters is the single-message limit for UCS-2 text. Longer text is split by
        // divideMessage, and each part goes to each recipient. For example, 3 parts to 2 numbers
        // make 6 sends and add 6 to count.
        if(sms_content.length() > 70){
        	ArrayList<String> mSmsArrayList = smsManager.divideMessage(sms_content);
        	for(String sms:mSmsArrayList){
        		for(Data data:datas){
        			smsManager.sendTextMessage(data.number, null, sms, sentPI, deliverPI);
        			count++;
        		}
        	}
        }else{
        	for(Data data:datas){
    			smsManager.sendTextMessage(data.number, null, sms_content, sentPI, deliverPI);
    			count++;
    		}
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CONTENT:
			if (resultCode == getActivity().RESULT_OK) {
				// Existing entries are keyed by number, and a picked contact is added only if its
				// number is not already there with a non-empty name. Because setDatas uses the
				// number as the name, typing "139" and then picking "139" and "137" leaves
				// "139;137;".
				Map<String,String> map = new HashMap<String, String>();
				for(Data data1:datas){
					map.put(data1.number, data1.name);
				}
				@SuppressWarnings("unchecked")
				List<Data> datas1 = (ArrayList<Data>) data.getSerializableExtra("data");
				for (Data data2 : datas1) {
					String name = map.get(data2.number);
					if(name == null || "".equals(name)){
						datas.add(data2);
					}
				}
				// Rewrites tv_receiver from datas, with every number followed by ';'.
				String msg = "";
				for(Data data3 : datas){
					msg += data3.number + ";";
				}
				((TextView) contentView.findViewById(R.id.tv_receiver)).setText(msg);
			}
			break;
		case LOGIN:
			// Retries the reward only if login returned OK, an earlier success already showed
			// btn_getGold, and a user is now present.
			if (Activity.RESULT_OK==resultCode&&contentView.findViewById(R.id.btn_getGold).getVisibility() == View.VISIBLE && coinService.getCurrentUser()!=null) {
				handler.sendEmptyMessage(0);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;

		}
	}
	@Override
	public void onDestroy() {
		// Matches the two registrations in onViewCreated.
		getActivity().unregisterReceiver(sendMessage);
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}	
    /**
     * Handles delivery reports for DELIVERED_SMS_ACTION. Result codes other than RESULT_OK and
     * RESULT_CANCELED show nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
		public void onReceive(Context context, Intent intent) {
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
            		Toast.makeText(context, "对方接收成功", Toast.LENGTH_SHORT).show();
                    break;
                case Activity.RESULT_CANCELED:
            		Toast.makeText(context, "对方未接收成功", Toast.LENGTH_LONG).show();                        
                    break;                        
            }
		}
	};
}
