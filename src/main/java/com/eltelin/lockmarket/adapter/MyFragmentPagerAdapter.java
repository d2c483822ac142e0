/*
 * Serves a fixed list of fragments to a ViewPager, keeping the list it is given. Every override
 * other than getCount and getItem simply defers to FragmentPagerAdapter.
 */
package com.eltelin.lockmarket.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	
	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fgs) {
		super(fm);
		fragments = fgs;
	}

	@Override
	public int getCount() {
		// A null list reports zero pages, leaving the pager nothing to request.
		return (fragments == null ? 0 : fragments.size());
	}

	@Override
	public Fragment getItem(int index) {
		// When a list is present, an index outside it throws from ArrayList.get.
		return (fragments == null ? null : fragments.get(index));
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return super.isViewFromObject(arg0, arg1);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

}
