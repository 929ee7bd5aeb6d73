/*
 * Start screen that inflates the main layout. When that layout has no menuListFragment view, it
 * places a MenuListFragment through a FragmentContainer looked up by a custom service name.
 */
package com.valteza.comm.test;

import android.os.Bundle;

import com.valteza.comm.R;
import com.valteza.comm.test.activity.BaseFragmentActivity;
import com.valteza.comm.test.activity.i.FragmentContainer;
import com.valteza.comm.test.fragment.MenuListFragment;

public class TestActivity extends BaseFragmentActivity {
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);
        // The fragment is added in code only when the inflated layout lacks the menuListFragment
        // view; the cast below requires that the service returns a FragmentContainer.
        if(findViewById(R.id.menuListFragment) == null) {
            ((FragmentContainer)getSystemService("fragmentcontainer_service")).setFragment(new MenuListFragment());
        }
	}
}
