/*
 * Shows the details of one gift, identified by an id in the fragment arguments, inside a
 * ProgressFragment container, and lets the user exchange the gift or dial a service phone. The
 * request starts in onCreate, before the view exists, so the result may arrive before or after the
 * views are built. The flags resultArrived and createView let whichever of run and
 * onActivityCreated happens last call updateView. updateView touches views only while createView
 * is true and treats a null result as a network error.
 */
package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valteza.activity.ContainerActivity;
import com.valteza.api.bean.coin.GiftDetailResult;
import com.valteza.comm.net.AsyncHelper;
import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.bean.user.UserBean;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.service.impl.AbstractUserService;
import com.valteza.tools.OpenActivityHelper;
import com.valteza.worklearn.R;

import java.util.concurrent.Callable;

public class GiftDetailFragment extends ProgressFragment implements
		android.view.View.OnClickListener {
	public static final String GIFTID = "giftId";
	private boolean createView = false;
	/**
	 * Both an empty URI and a failed load fall back to the courseware drawable. Images are cached
	 * in memory and on disc.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.courseware)
			.showImageOnFail(R.drawable.courseware).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(false)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	private View view;
	private ImageView iv_photo;
	private TextView tv_name;
	private TextView tv_cost;
	private TextView tv_weight;
	private TextView tv_productSize;
	private TextView tv_material;
	private TextView tv_overview;
	private TextView tv_remark;
	/**
	 * Stays null until the request returns, and also stays null if the request yields null.
	 * hasData decides the shown state only from this field.
	 */
	private GiftDetailResult giftDetailResult;
	private AbstractCoinService coinService;
	/**
	 * Records that run has fired, so a view built afterwards can still apply the stored result.
	 */
	private boolean resultArrived = false;

	/**
	 * Storing the id in the arguments bundle means getResId reads it back later, including from
	 * the background call.
	 */
	public static Fragment newInstance(int giftId) {
		Fragment f = new GiftDetailFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt(GIFTID, giftId);
		f.setArguments(mBundle);
		return f;
	}

	private int getResId() {
		// Falls back to 0 when the arguments carry no gift id.
		return getArguments().getInt(GIFTID, 0);
	}

	public static interface RefreshActivity {
		public void refreshActivity();
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coinService = AbstractCoinService.newInstance_2(getActivity());
		// Starts the request before onCreateView, so the fetch overlaps with view creation.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The gift layout is kept in a field and bound here, but super's view is returned. The
		// layout is only placed into that container later by setContentView in onActivityCreated.
		view = inflater.inflate(R.layout.fragment_gift_detail, container, false);
		tv_name = (TextView) view.findViewById(R.id.tv_giftdetail_name);
		tv_cost = (TextView) view.findViewById(R.id.tv_giftdetail_cost);
		tv_weight = (TextView) view.findViewById(R.id.tv_giftdetail_weight);
		tv_productSize = (TextView) view
				.findViewById(R.id.tv_giftdetail_productSize);
		tv_overview = (TextView) view.findViewById(R.id.tv_giftdetail_overview);
		tv_remark = (TextView) view.findViewById(R.id.tv_giftdetail_remark);
		tv_material = (TextView) view.findViewById(R.id.tv_giftdetail_material);
		view.findViewById(R.id.tv_giftdetail_callCustomerService)
				.setOnClickListener(this);
		view.findViewById(R.id.tv_giftdetail_exchange_button)
				.setOnClickListener(this);
		iv_photo = (ImageView) view.findViewById(R.id.iv_giftdetail_photo);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		createView = true;
		// Covers the case where run finished before the view was ready: its call to updateView did
		// nothing then, so the stored result is applied now.
		if (resultArrived) {
			updateView();
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// On a later refresh with views present and no data yet, the container is put into its
		// empty, not-shown state while the new request runs.
		if (createView && !hasData()) {
			setContentEmpty(true);
			setContentShown(false);
		}
		AsyncHelper.getInstance().<GiftDetailResult> async(
				new Callable<GiftDetailResult>() {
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
						// Stored even when null, so that updateView switches to the network-error
						// state.
						giftDetailResult = result;
						resultArrived = true;
						updateView();
					}
				});
	}

	private void updateView() {
		// Does nothing while no view exists. The stored result is applied later from
		// onActivityCreated.
		if (createView) {
			if (hasData()) {
				// A result without data still counts as data: the name becomes blank and every
				// other field shows the nowIsNull text.
				GiftDetailResult.Data giftDetailBean = giftDetailResult.data;
				tv_name.setText(giftDetailBean == null ? ""
						: giftDetailBean.name);
				if (giftDetailBean == null) {
					setTextContent(tv_cost, getString(R.string.nowIsNull));
					setTextContent(tv_weight, getString(R.string.nowIsNull));
					setTextContent(tv_productSize, getString(R.string.nowIsNull));
					setTextContent(tv_material, getString(R.string.nowIsNull));
					setTextContent(tv_overview, getString(R.string.nowIsNull));
					setTextContent(tv_remark, getString(R.string.nowIsNull));
				} else {
					int cost = giftDetailBean.integral;
					String weight = giftDetailBean.weight;
					String productSize = giftDetailBean.productSize;
					String material = giftDetailBean.texture;
					String overview = giftDetailBean.overview;
					String remark = giftDetailBean.memo;
					// A cost of 0 is shown as the nowIsNull text. For example, 150 is shown as
					// "150" followed by the coin suffix.
					if (cost == 0) {
						setTextContent(tv_cost, getString(R.string.nowIsNull));
					} else {
						setTextContent(tv_cost, String.valueOf(cost) + "金币");
					}
					if (weight == null || "".equals(weight)) {
						setTextContent(tv_weight, getString(R.string.nowIsNull));
					} else {
						setTextContent(tv_weight, weight);
					}
					if (productSize == null || "".equals(productSize)) {
						setTextContent(tv_productSize,
								getString(R.string.nowIsNull));
					} else {
						setTextContent(tv_productSize, productSize);
					}
					if (material == null || "".equals(material)) {
						setTextContent(tv_material,
								getString(R.string.nowIsNull));
					} else {
						setTextContent(tv_material, material);
					}
					if (overview == null || "".equals(overview)) {
						setTextContent(tv_overview,
								getString(R.string.nowIsNull));
					} else {
						setTextContent(tv_overview, overview);
					}
					if (remark == null || "".equals(remark)) {
						setTextContent(tv_remark, getString(R.string.nowIsNull));
					} else {
						setTextContent(tv_remark, remark);
					}
				}
				// With no data, the URI is empty, so the configured empty-URI drawable is shown.
				imageLoader
						.displayImage(giftDetailBean == null ? ""
								: giftDetailBean.photoUrl, iv_photo, options);
				setContentEmpty(false);
				setContentShown(true);
			} else {
				// Reached only when the request gave a null result.
				setContentEmpty(true);
				setNetworkError(true);
			}
		}
	}
	
	void setTextContent(TextView tv,String content){
		tv.setText(content);
	}

	private boolean hasData() {
		return giftDetailResult != null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_giftdetail_exchange_button:
			// Opens OrderFragment inside ContainerActivity and passes the same gift id under
			// GIFTID in the "bundleExtra1" bundle.
			Intent intent = new Intent(getActivity(), ContainerActivity.class);
			intent.putExtra("showHomeBtn", true);
			intent.putExtra("title", getString(R.string.order));
			intent.putExtra("className",
					OrderFragment.class.getName());
			Bundle mBundle = new Bundle();
			mBundle.putInt(GiftDetailFragment.GIFTID, getResId());
			intent.putExtra("bundleExtra1", mBundle);
			startActivity(intent);
			break;
		case R.id.tv_giftdetail_callCustomerService:
			UserBean userBean = AbstractUserService.newInstance(getActivity())
					.getCurrentUser();
			// With no current user the number is null, and both it and the dial intent are passed
			// to OpenActivityHelper unchanged.
			String number = userBean == null ? null : userBean.servicePhone;
			Uri uri = Uri.parse("tel:" + number);
			Intent call = new Intent(Intent.ACTION_DIAL, uri);
			OpenActivityHelper.callServicePhone(number, call, getActivity());
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that a result arriving after the view is gone does not touch the old views.
		// resultArrived stays true, so a rebuilt view reapplies the stored result.
		createView = false;
	}
}
