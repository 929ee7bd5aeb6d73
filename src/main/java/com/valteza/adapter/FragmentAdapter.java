/*
 * Pages news categories in a ViewPager. Each page is a NewsCategoryFragment built from one title
 * bar entry's id, and that entry's name is the page title. The title result must be set before
 * pages are requested; until then the count is zero.
 */
package com.valteza.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valteza.api.bean.news.TitleBarResult;
import com.valteza.fragment.NewsCategoryFragment;
import com.valteza.worklearn.R;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    private TitleBarResult titleResult;
    private Context mContext ;
    public TitleBarResult getTitleResult() {
        return titleResult;
    }


    public void setTitleResult(TitleBarResult titleResult) {
        this.titleResult = titleResult;
    }

    public FragmentAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.mContext = context ;
    }

    public Fragment getItem(int arg0) {
        // A new fragment is built on each request; the state pager adapter keeps only saved state
        // for pages it removes.
        return  NewsCategoryFragment.getInstance(titleResult.data.get(arg0).id);
    }


    public int getCount() {
        return titleResult == null || titleResult.data == null ? 0 : titleResult.data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to the unknown string when no titles are loaded.
        return titleResult == null || titleResult.data == null ? mContext.getString(R.string.unknown) : titleResult.data.get(position).name;
    }

}
