/*
 * Runs the order form for one gift. onCreate fetches the gift's name and unit price in the
 * background and fills the delivery rows from the coin service's defaults. Plus and minus change
 * the quantity shown in tv_counts_content, and plus is refused when the new total would exceed the
 * user's coin balance. Edit opens an address screen whose result overwrites the delivery rows.
 * Confirm checks the balance, copies the quantity and delivery text into fields, and opens a
 * confirmation dialog; when that dialog returns button 0, onActivityResult submits those saved
 * values and stores the new coin balance from the reply.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.MyApplication;
import com.valteza.activity.ContainerActivity;
import com.valteza.activity.DialogActivity;
import com.valteza.api.bean.coin.GiftDetailResult;
import com.valteza.api.bean.coin.SubmitOrderResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class OrderFragment extends ProgressFragment implements View.OnClickListener {

	public static final String GIFTID = "giftId";
	private AbstractCoinService coinService;
	private View view;
	/**
	 * True from onActivityCreated until onDestroyView; updateView writes to the rows only while it
	 * is set.
	 */
	private boolean createView = false;
	private View ly_order_productName;
	private TextView tv_productName_title;
	private TextView tv_productName_content;

	private View ly_order_volumeOfTrade;
	private TextView tv_volumeOfTrade_title;
	private TextView tv_volumeOfTrade_content;

	private View ly_order_address;
	private TextView tv_address_title;
	private TextView tv_address_content;

	private View ly_order_linkman;
	private TextView tv_linkman_title;
	private TextView tv_linkman_content;

	private View ly_order_contactNumber;
	private TextView tv_contactNumber_title;
	private TextView tv_contactNumber_content;

	private TextView tv_counts_content;
	private GiftDetailResult giftDetailResult;
	/**
	 * These four fields hold the values captured by sunmit and are read back in onActivityResult
	 * once the confirmation dialog answers.
	 */
	private String address;
	private String linkman;
	private String number;
	private int giftCounts;
	/**
	 * Sent as the request code to the address screen and also expected back as its result code.
	 */
	private final int ADDRESS_REQUEST_CODE = 1100;

	public static Fragment newInstance(int giftId) {
		Fragment fragment = new OrderFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(GIFTID, giftId);
		fragment.setArguments(mBundle);
		return fragment;
	}

	private int getResId() {
		return getArguments().getInt(GIFTID, 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coinService = AbstractCoinService.newInstance_2(getActivity());
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order, container, false);

		ly_order_productName = view.findViewById(R.id.ly_order_productName);
		tv_productName_title = (TextView) ly_order_productName.findViewById(R.id.tv_order_item_title);
		tv_productName_content = (TextView) ly_order_productName.findViewById(R.id.tv_order_item_content);

		ly_order_volumeOfTrade = view.findViewById(R.id.ly_order_volumeOfTrade);
		tv_volumeOfTrade_title = (TextView) ly_order_volumeOfTrade.findViewById(R.id.tv_order_item_title);
		tv_volumeOfTrade_content = (TextView) ly_order_volumeOfTrade.findViewById(R.id.tv_order_item_content);

		ly_order_address = view.findViewById(R.id.ly_order_address);
		tv_address_title = (TextView) ly_order_address.findViewById(R.id.tv_order_item_title);
		tv_address_content = (TextView) ly_order_address.findViewById(R.id.tv_order_item_content);

		ly_order_linkman = view.findViewById(R.id.ly_order_linkman);
		tv_linkman_title = (TextView) ly_order_linkman.findViewById(R.id.tv_order_item_title);
		tv_linkman_content = (TextView) ly_order_linkman.findViewById(R.id.tv_order_item_content);

		ly_order_contactNumber = view.findViewById(R.id.ly_order_contactNumber);
		tv_contactNumber_title = (TextView) ly_order_contactNumber.findViewById(R.id.tv_order_item_title);
		tv_contactNumber_content = (TextView) ly_order_contactNumber.findViewById(R.id.tv_order_item_content);

		tv_counts_content = (TextView) view.findViewById(R.id.tv_order_item_counts);

		view.findViewById(R.id.btn_order_ensure).setOnClickListener(this);
		view.findViewById(R.id.btn_order_edit).setOnClickListener(this);
		view.findViewById(R.id.btn_gift_minus).setOnClickListener(this);
		view.findViewById(R.id.btn_gift_plus).setOnClickListener(this);

		tv_productName_title.setText(getString(R.string.productName));
		tv_volumeOfTrade_title.setText(getString(R.string.volumeOfTrade));
		tv_address_title.setText(getString(R.string.address));
		tv_linkman_title.setText(getString(R.string.linkman));
		tv_contactNumber_title.setText(getString(R.string.contactNumber));
		tv_counts_content.setText(String.valueOf(1));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		// updateView is not called here, so the rows are filled only by the fetch callback once
		// this flag is set.
		createView = true;
	}

	@Override
	public void refresh() {
		super.refresh();
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}

		AsyncHelper.getInstance().async(new Callable<GiftDetailResult>() {

			@Override
			public GiftDetailResult call() throws Exception {
				return coinService.getGiftDetail(getResId());
			}

		}, new AsyncHelper.UIRunnable<GiftDetailResult>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(GiftDetailResult result) {
				giftDetailResult = result;
				updateView();
			}

		});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				GiftDetailResult.Data data = giftDetailResult.data;
				if (data != null) {
					tv_productName_content.setText(data.name);
					// Shows the unit price only; the total is checked later in SubmitOrPlus and
					// never displayed.
					tv_volumeOfTrade_content.setText(new StringBuilder(String.valueOf(data.integral)).append("金币").toString());
				}
				// The delivery rows are taken from the service defaults even when data is null.
				tv_address_content.setText(coinService.getDefaultAddress());
				tv_linkman_content.setText(coinService.getDefaultLinkname());
				tv_contactNumber_content.setText(coinService.getDefaultNumber());
				setContentEmpty(false);
				setContentShown(true);
			} else {
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	private boolean hasData() {
		return giftDetailResult != null;
	}

	@Override
	public void onClick(View v) {
		// The count is parsed from the displayed text, which this class only ever sets to decimal
		// integers.
		String countsString = tv_counts_content.getText().toString();
		int counts = Integer.parseInt(countsString);
		switch (v.getId()) {
		case R.id.btn_gift_plus:
			SubmitOrPlus(counts, false);
			break;
		case R.id.btn_gift_minus:
			// The quantity never goes below 1; minus at 1 does nothing, and minus needs no coin
			// check.
			if (counts <= 1) {
				break;
			}
			counts = counts - 1;
			tv_counts_content.setText(String.valueOf(counts));
			break;
		case R.id.btn_order_edit:
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("title", getString(R.string.deliveryAddress));
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("className", AddressFragment.class.getName());
			startActivityForResult(intent, ADDRESS_REQUEST_CODE);
			break;
		case R.id.btn_order_ensure:
			SubmitOrPlus(counts, true);
			break;
		}
	}

	/**
	 * Checks the coin cost of a quantity. For plus it tests counts + 1, for submit it tests counts
	 * as is. Example with integral 20 and a balance of 70: plus from 3 tests 4 × 20 = 80 > 70 and
	 * shows the shortage toast; submit at 3 tests 60 ≤ 70 and calls sunmit(3). Nothing happens
	 * when there is no result, no data, or an integral of 0 or less.
	 */
	public void SubmitOrPlus(int counts, boolean isSubmit) {
		if (hasData()) {
			GiftDetailResult.Data data = giftDetailResult.data;
			if (data != null) {
				int commoditiesCounts = data.integral;
				if (commoditiesCounts > 0) {
					int plus = isSubmit ? counts : ++counts;
					int totalMoney = plus * commoditiesCounts;// 所需金币
					if (totalMoney > coinService.getTotalCountsOfCoin()) {// 金币不足
						Toast.makeText(getActivity(), getString(R.string.no_has_coin), Toast.LENGTH_SHORT).show();
					} else {// 金币足够
						if (isSubmit) {
							// counts was not incremented on the submit path, so the displayed
							// quantity is submitted.
							sunmit(counts);
						} else {
							tv_counts_content.setText(String.valueOf(plus));
						}
					}
				}
			}
		}
	}

	private void sunmit(int counts) {
		giftCounts = counts;
		address = tv_address_content.getText().toString();
		linkman = tv_linkman_content.getText().toString();
		number = tv_contactNumber_content.getText().toString();
		// If any delivery field is empty, a toast is shown and no dialog opens.
		if (address == null || "".equals(address) || linkman == null || "".equals(linkman) || number == null || "".equals(number)) {
			Toast.makeText(getActivity(), getString(R.string.addressCanNotNull), Toast.LENGTH_SHORT).show();
			return;
		}
		DialogActivity.dialogStringBean dialog = new DialogActivity.dialogStringBean();
		dialog.title = getString(R.string.order_dialog_title);
		dialog.content = getString(R.string.order_dialog_content);
		dialog.positive = getString(R.string.ensure);
		dialog.negative = getString(R.string.cance);
		Intent intent = new Intent(getActivity(), DialogActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("dialogStringBean", dialog);
		intent.putExtras(mBundle);
		// Request code 1001 is matched in onActivityResult, together with result code 2001 from
		// the dialog.
		startActivityForResult(intent, 1001);
	}

	public void orderEnsureSubmit(final int counts, final String address, final String linkman, final String number) {
		AsyncHelper.getInstance().async(new Callable<SubmitOrderResult>() {

			@Override
			public SubmitOrderResult call() throws Exception {
				return coinService.submitOrder(getResId(), linkman, address, number, counts);
			}

		}, new AsyncHelper.UIRunnable<SubmitOrderResult>() {

			// The dialog is built when this runnable is constructed; the overridden show makes it
			// non-cancelable and sets its message each time before displaying.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()) {
				@Override
				public void show() {
					setCancelable(false);
					setMessage(getString(R.string.order_submit_ing));
					super.show();
				}
			};

			@Override
			public void run(SubmitOrderResult result) {
				// The dialog is dismissed only while the fragment is still attached; the toasts
				// use the application context, so they appear either way.
				if (getActivity() != null)
					progressDialog.dismiss();
				// A resultCode of 0 counts as success, and the returned totalIntegral is saved as
				// the new coin balance.
				if (result != null && result.resultCode == 0) {
					coinService.saveCoinCounts(result.totalIntegral);
					Toast.makeText(MyApplication.getContext(), R.string.order_submitSuccess, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MyApplication.getContext(), R.string.order_submitFailure, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onPreExecute() {
				progressDialog.show();
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address rows are overwritten only when both codes equal 1100 and extras came back.
		if (ADDRESS_REQUEST_CODE == requestCode && ADDRESS_REQUEST_CODE == resultCode && data != null) {
			tv_address_content.setText(data.getStringExtra("address"));
			tv_linkman_content.setText(data.getStringExtra("linkman"));
			tv_contactNumber_content.setText(data.getStringExtra("number"));
		}

		// Only button 0 submits, using the values saved by sunmit; a missing extra reads as -1 and
		// is ignored.
		if (1001 == requestCode && 2001 == resultCode) {
			int returnButton = data.getIntExtra("returnButton", -1);
			switch (returnButton) {
			case 0:
				orderEnsureSubmit(giftCounts, address, linkman, number);
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Keeps a late gift-detail result from writing to views that no longer exist.
		createView = false;
	}

}
