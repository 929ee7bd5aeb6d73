// Stand-in for the ResideMenu library's menu view; MainActivity only declares a field of this type.
package com.special.ResideMenu;

import android.content.Context;
import android.widget.FrameLayout;

public class ResideMenu extends FrameLayout {
	public ResideMenu(Context context) { super(context); }
}
