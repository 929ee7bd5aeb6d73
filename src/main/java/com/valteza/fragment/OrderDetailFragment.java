/*
 * Loads one order's details in the background and shows them as read-only title/content rows, with
 * buttons to open the gift's detail screen or dial customer service. onCreate starts the fetch
 * through AsyncHelper, and the callback stores the result in orderDetailResult and calls
 * updateView. Because the result may arrive before or after the view exists, the createView flag
 * (true from onActivityCreated until onDestroyView) decides when the rows may be written.
 * Whichever of the callback and onActivityCreated runs last fills the rows.
 */
package com.valteza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.coin.OrderDetailResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

@SuppressLint("SimpleDateFormat")
public class OrderDetailFragment extends ProgressFragment implements View.OnClickListener {
	/**
	 * Arguments key for the id given to newInstance; onClick reuses it as the key of the bundle
	 * passed on to the gift detail screen.
	 */
	public static final String GIFTID = "giftId";
	private AbstractCoinService coinService;
	private View view;
	/**
	 * True only while the inflated rows are installed; updateView writes nothing while it is
	 * false.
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

	private View ly_orderNo;
	private TextView tv_orderNo_title;
	private TextView tv_orderNo_content;

	private View ly_timeOfTrade;
	private TextView tv_timeOfTrade_title;
	private TextView tv_timeOfTrade_content;

	private View ly_expressCompany;
	private TextView tv_expressCompany_title;
	private TextView tv_expressCompany_content;

	private View ly_waybillNumber;
	private TextView tv_waybillNumber_title;
	private TextView tv_waybillNumber_content;

	private OrderDetailResult orderDetailResult;
	/**
	 * Used only inside updateView to render the order time.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");

	public static Fragment newInstance(int giftId) {
		Fragment fragment = new OrderDetailFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(GIFTID, giftId);
		fragment.setArguments(mBundle);
		return fragment;
	}

	private int getResId() {
		// Reads the id stored by newInstance, falling back to 0 when the key is absent.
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
		// The fetch starts before any view exists. If the result arrives before onActivityCreated,
		// updateView skips it because createView is false, and onActivityCreated draws it.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept in view and installed later through setContentView in
		// onActivityCreated; this method returns what the superclass builds.
		view = inflater.inflate(R.layout.fragment_order_detail, container, false);
		// This screen only displays an existing order, so the quantity row and the confirm and
		// edit buttons are hidden.
		view.findViewById(R.id.llyt_counts).setVisibility(View.GONE);
		view.findViewById(R.id.btn_order_ensure).setVisibility(View.GONE);
		view.findViewById(R.id.btn_order_edit).setVisibility(View.GONE);

		ly_order_productName = view.findViewById(R.id.ly_order_productName);
		// Every row carries the same child ids, so each lookup is scoped to its own row view to
		// get the right title/content pair.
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

		ly_orderNo = view.findViewById(R.id.ly_order_orderNo);
		// The order number and trade time rows are forced visible here.
		ly_orderNo.setVisibility(View.VISIBLE);
		tv_orderNo_title = (TextView) ly_orderNo.findViewById(R.id.tv_order_item_title);
		tv_orderNo_content = (TextView) ly_orderNo.findViewById(R.id.tv_order_item_content);

		ly_timeOfTrade = view.findViewById(R.id.ly_order_timeOfTrade);
		ly_timeOfTrade.setVisibility(View.VISIBLE);
		tv_timeOfTrade_title = (TextView) ly_timeOfTrade.findViewById(R.id.tv_order_item_title);
		tv_timeOfTrade_content = (TextView) ly_timeOfTrade.findViewById(R.id.tv_order_item_content);

		ly_expressCompany = view.findViewById(R.id.ly_order_expressCompany);
		tv_expressCompany_title = (TextView) ly_expressCompany.findViewById(R.id.tv_order_item_title);
		tv_expressCompany_content = (TextView) ly_expressCompany.findViewById(R.id.tv_order_item_content);

		ly_waybillNumber = view.findViewById(R.id.ly_order_waybillNumber);
		tv_waybillNumber_title = (TextView) ly_waybillNumber.findViewById(R.id.tv_order_item_title);
		tv_waybillNumber_content = (TextView) ly_waybillNumber.findViewById(R.id.tv_order_item_content);

		view.findViewById(R.id.btn_order_gift_detail).setOnClickListener(this);
		view.findViewById(R.id.btn_order_callCustomerService).setOnClickListener(this);

		tv_productName_title.setText(getString(R.string.productName));
		tv_volumeOfTrade_title.setText(getString(R.string.moneyOfTrade));
		tv_address_title.setText(getString(R.string.address));
		tv_linkman_title.setText(getString(R.string.linkman));
		tv_contactNumber_title.setText(getString(R.string.contactNumber));
		// Set to 1 even though its row is hidden.
		tv_counts_content.setText(String.valueOf(1));
		tv_orderNo_title.setText(getString(R.string.orderNo));
		tv_timeOfTrade_title.setText(getString(R.string.timeOfTrade));
		tv_expressCompany_title.setText(getString(R.string.expressCompany));
		tv_waybillNumber_title.setText(getString(R.string.waybillNumber));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		createView = true;
		// A result that arrived while createView was still false was skipped by updateView, so it
		// is drawn here.
		if (hasData()) {
			updateView();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// On a later refresh with the view up but no result yet, the empty state is shown and the
		// content hidden while the fetch runs.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}

		AsyncHelper.getInstance().async(new Callable<OrderDetailResult>() {

			@Override
			public OrderDetailResult call() throws Exception {
				return coinService.getOrderDetail(getResId());
			}

		}, new AsyncHelper.UIRunnable<OrderDetailResult>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void run(OrderDetailResult result) {
				// A null result is stored as well, so updateView then takes its network-error
				// branch.
				orderDetailResult = result;
				updateView();
			}

		});
	}

	private void updateView() {
		if (createView) {
			if (hasData()) {
				OrderDetailResult.Data data = orderDetailResult.data;
				if (data != null) {
					tv_productName_content.setText(data.name);
					// Total is unit price times quantity, e.g. integral 50 and quantity 3 give
					// "150金币".
					tv_volumeOfTrade_content
							.setText(new StringBuilder(String.valueOf(data.integral * data.quantity)).append("金币").toString());
					tv_orderNo_content.setText(String.valueOf(data.orderNo));
					// The Date constructor takes data.time as milliseconds since the epoch.
					tv_timeOfTrade_content.setText(simpleDateFormat.format(new Date(data.time)));
					tv_address_content.setText(data.address);
					tv_linkman_content.setText(data.addressee);
					tv_contactNumber_content.setText(String.valueOf(data.addresseePhone));
					tv_expressCompany_content.setText(data.express);
					tv_waybillNumber_content.setText(data.expressNo);
				}
				// Content is shown even when data is null; in that case the rows keep whatever
				// text they already had.
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// No result at all: content is marked empty and flagged as a network error.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}

	private boolean hasData() {
		return orderDetailResult != null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order_gift_detail:
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("className", GiftDetailFragment.class.getName());
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("title", getString(R.string.giftDetail));
			Bundle mBundle = new Bundle();
			// Needs loaded data. Nothing opens until a result with data has arrived.
			if (orderDetailResult == null || orderDetailResult.data == null) {
				break;
			}
			// The gift id travels in a nested bundle under "bundleExtra1", keyed by GIFTID.
			mBundle.putInt(GIFTID, orderDetailResult.data.id);
			intent.putExtra("bundleExtra1", mBundle);
			startActivity(intent);
			break;
		case R.id.btn_order_callCustomerService:
			UserBean currentUser = AbstractUserService.newInstance(getActivity()).getCurrentUser();
			// With no current user, servicePhone stays null, so the dial URI becomes "tel:null";
			// both the raw number and the intent go to OpenActivityHelper.
			String servicePhone = currentUser == null ? null : currentUser.servicePhone;
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
			OpenActivityHelper.callServicePhone(servicePhone, intent, getActivity());
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a late fetch result from touching views that no longer exist; onActivityCreated
		// sets the flag again when a new view is made.
		createView = false;
	}

}
