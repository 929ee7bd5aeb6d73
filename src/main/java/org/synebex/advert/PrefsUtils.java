/*
 * Process-wide singleton over one private SharedPreferences file. It offers string and boolean
 * reads, and writes that commit at once.
 */
package org.synebex.advert;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils
{
    private static PrefsUtils instance = null;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

	private PrefsUtils(Context context) {
        sp = context.getSharedPreferences("apkplugcluodconfig.ini",
                Context.MODE_PRIVATE);
        editor = sp.edit();
	}
	
	/**
	 * The context from the first call builds the instance, and contexts passed later are not used.
	 * The method is synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized PrefsUtils getInstance(Context context)
	{
		if(instance == null)
        {
            instance = new PrefsUtils(context);
        }
		return instance;
	}

	/**
	 * Both aliases return the same singleton as getInstance.
	 */
	public static PrefsUtils getPrefs(Context context) {
		return getInstance(context);
	}

	public static PrefsUtils getPreferences(Context context) {
		return getInstance(context);
	}
	
	public boolean getBoolean(String key, boolean defaultValue)
	{
		return sp.getBoolean(key, defaultValue);
	}
    
    public String getString(String key, String defaultValue)
    {
        return sp.getString(key, defaultValue);
    }
	
	public void putBoolean(String key, boolean value)
	{
		editor.putBoolean(key, value);
		// commit writes synchronously, so each put blocks the caller until the value is saved.
		editor.commit();
	}
	
	public void putString(String key, String value)
	{
		editor.putString(key, value);
		editor.commit();
	}
}
