/*
 * Test screen that counts its launches in private preferences, shows the count in a toast, and
 * saves one default SimpleBean through SimpleDB.
 */
package com.valteza.comm.test;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.valteza.comm.config.Config;
import com.valteza.comm.db.SimpleBean;
import com.valteza.comm.db.SimpleDB;

public class DBActivity extends Activity {

	SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(new TextView(this));
		// Preferences from getPreferences belong to this activity, so the counter is kept apart
		// from other screens.
		sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // After commit, the stored value is already updated, so the toast shows the new count; the
        // first launch stores and shows 1.
        sharedPreferences.edit().putInt("key", sharedPreferences.getInt("key", 0) + 1).commit();
        Toast.makeText(this, sharedPreferences.getInt("key", 1) + "", Toast.LENGTH_LONG).show();
        
        Config.getInstance().getDatabaseDir();
        
        SimpleDB<SimpleBean> sdb = new SimpleDB<SimpleBean>(this, SimpleBean.class);
        sdb.saveForDB(new SimpleBean());
	}
}
