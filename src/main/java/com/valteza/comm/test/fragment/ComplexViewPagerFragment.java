/*
 * Nests paged views two levels deep. The outer pager from the layout shows six ViewPagerFragment
 * pages, and each of those holds an inner pager of six SimpleFragment pages that show a number
 * centred. Indices flow down through argument bundles: the outer position modulo 3 becomes the
 * middle fragment's index, and that index times ten plus the inner position becomes the shown
 * number. Child fragment managers keep each level's pages owned by their parent fragment.
 */
package com.valteza.comm.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteza.comm.R;
import com.valteza.comm.test.view.DirectionalViewPager;

/**
 * 使用左右和上下滑动的ViewPager来联动切换UI
 */
public class ComplexViewPagerFragment extends Fragment {

    DirectionalViewPager directionalViewPager;
    FragmentPagerAdapter fragmentPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, and attached to the pager in onViewCreated.
        fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public Fragment getItem(int position) {
                ViewPagerFragment viewPagerFragment = new ViewPagerFragment();
                Bundle bundle = new Bundle();
                // Outer positions 0 to 5 map to indices 0,1,2,0,1,2, so pages 3 to 5 repeat the
                // content of pages 0 to 2.
                bundle.putInt("index", position % 3);
                viewPagerFragment.setArguments(bundle);
                return viewPagerFragment;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complexviewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        directionalViewPager = (DirectionalViewPager) view.findViewById(R.id.viewPager);
        directionalViewPager.setAdapter(fragmentPagerAdapter);
    }

    /**
     * 居中显示序号的页面
     */
    public static class SimpleFragment extends Fragment {
        TextView textView;

        public int getShownIndex() {
            // The default of 0 applies only when the key is absent; getArguments() itself must be
            // non-null, which holds because getItem always sets a bundle.
            return getArguments().getInt("index", 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            return textView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

        }

        @Override
        public void onResume() {
            super.onResume();
            // Set in onResume rather than in onViewCreated, so the text is rewritten each time the
            // page resumes.
            textView.setText(getShownIndex() + "");
        }
    }

    /**
     * Middle-level page: it holds its own inner pager, and the inner pages are numbered from this
     * fragment's index.
     */
    public static class ViewPagerFragment extends Fragment {

        DirectionalViewPager directionalViewPager;
        FragmentPagerAdapter fragmentPagerAdapter;

        public int getShownIndex() {
            return getArguments().getInt("index", 0);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getChildFragmentManager keeps the inner pages in this fragment's own manager, apart
            // from the outer pager's pages.
            fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() {
                    return 6;
                }

                @Override
                public Fragment getItem(int position) {
                    SimpleFragment simpleFragment = new SimpleFragment();
                    Bundle bundle = new Bundle();
                    // Index 2 and inner position 4 give 2*10+4 = 24, so the shown numbers run 0 to
                    // 5, 10 to 15 or 20 to 25.
                    bundle.putInt("index", ViewPagerFragment.this.getShownIndex() * 10 + position);
                    simpleFragment.setArguments(bundle);
                    return simpleFragment;
                }
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            directionalViewPager = new DirectionalViewPager(getActivity());
            // FragmentPagerAdapter adds and tags its pages by the container's id, so a pager built
            // in code must be given one.
            directionalViewPager.setId(R.id.viewPager);
            directionalViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return directionalViewPager;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            directionalViewPager.setAdapter(fragmentPagerAdapter);
        }
    }


}
