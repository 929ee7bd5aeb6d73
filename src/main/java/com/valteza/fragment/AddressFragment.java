/*
 * Shows a form for a delivery address, contact name and contact number, hosted in a
 * ProgressFragment. The form is inflated in onCreateView, kept in contentView and attached as
 * visible content in onActivityCreated. On save, all three fields must be non-empty. The service
 * stores the values only if the checkbox is ticked, and they are always returned to the calling
 * activity before it finishes.
 */
package com.valteza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valteza.comm.test.fragment.ProgressFragment;
import com.valteza.service.impl.AbstractCoinService;
import com.valteza.worklearn.R;

public class AddressFragment extends ProgressFragment implements View.OnClickListener {
	/**
	 * Extra keys under which the entered values come back. Callers must match the custom result
	 * code 1100, not Activity.RESULT_OK, which is -1.
	 */
	public static final String ADDRESS = "address";
	public static final String LINKMAN = "linkman";
	public static final String NUMBER = "number";
	public static final int ADDRESS_RESULT_OK = 1100;

	private View contentView;
	private EditText et_address;
	private EditText et_linkman;
	private EditText et_contactNumber;
	private CheckBox checkBox;

	private AbstractCoinService coinService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coinService = AbstractCoinService.newInstance_2(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_address, container, false);

		et_address = (EditText) contentView.findViewById(R.id.et_address);
		et_linkman = (EditText) contentView.findViewById(R.id.et_linkman);
		et_contactNumber = (EditText) contentView.findViewById(R.id.et_contactNumber);

		// Hints are wrapped in a font tag so they render in light grey.
		et_address.setHint(Html.fromHtml("<font color='#CCCCCC'>" + getString(R.string.please_enter_address)
				+ "</font>"));
		et_linkman.setHint(Html.fromHtml("<font color='#CCCCCC'>" + getString(R.string.please_enter_name) + "</font>"));
		et_contactNumber.setHint(Html.fromHtml("<font color='#CCCCCC'>"
				+ getString(R.string.please_enter_contact_number) + "</font>"));

		contentView.findViewById(R.id.btn_address_save).setOnClickListener(this);
		checkBox = (CheckBox) contentView.findViewById(R.id.cb_address);

		// The form is not returned here: ProgressFragment builds its own view, and contentView is
		// attached as its content in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(contentView);
		setContentEmpty(false);
		setContentShown(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_address_save:
			String address = et_address.getText().toString();
			String linkman = et_linkman.getText().toString();
			String number = et_contactNumber.getText().toString();

			// Text is not trimmed, so a field of spaces passes the check.
			if (address == null || "".equals(address) || linkman == null || "".equals(linkman) || number == null
					|| "".equals(number)) {
				Toast.makeText(getActivity(), getString(R.string.fillCanNotNull), Toast.LENGTH_SHORT).show();
				return;
			}
			boolean checked = checkBox.isChecked();
			if (checked) {
				coinService.saveAddressInfo(address, linkman, number);
			}
			// The activity's launch intent is reused as result data, so any extras it already
			// carried return along with the three values.
			Intent intent = getActivity().getIntent();
			intent.putExtra(ADDRESS, address);
			intent.putExtra(LINKMAN, linkman);
			intent.putExtra(NUMBER, number);
			getActivity().setResult(ADDRESS_RESULT_OK, intent);
			getActivity().finish();
			break;
		}
	}
}
