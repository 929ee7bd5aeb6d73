package com.valteza.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valteza.worklearn.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 从通讯录选择收件人，确定后以extra "data"（ArrayList&lt;Data&gt;）返回RESULT_OK
 */
public class ContactsFragment extends Fragment implements View.OnClickListener {

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String number;

		public Data(String name, String number) {
			this.name = name;
			this.number = number;
		}

		@Override
		public String toString() {
			return name + "  " + number;
		}
	}

	private ListView listView;
	private ArrayList<Data> contacts = new ArrayList<Data>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container, false);
		Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contacts.add(new Data(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		listView = (ListView) view.findViewById(com.valteza.api.R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<Data>(getActivity(), android.R.layout.simple_list_item_multiple_choice, contacts));
		listView.setEmptyView(view.findViewById(R.id.tv_null_content));
		view.findViewById(R.id.btn_ensure).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		ArrayList<Data> picked = new ArrayList<Data>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				picked.add(contacts.get(checked.keyAt(i)));
			}
		}
		getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("data", picked));
		getActivity().finish();
	}
}
