/*
 * Serves a fixed list of prebuilt page views to a ViewPager. Each page's view is added on demand,
 * removed when destroyed and used as its own key, so isViewFromObject compares by identity. The
 * list is kept by reference, so the count follows the caller's list.
 */
package ru.elsatec.tsa2016lite.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

import mediarium.utils.LogUtils;

public final class ViewPagerAdapter extends PagerAdapter {
	private final List<View> mPages;
	private final Context mContext;
	private static final String TAG = ViewPagerAdapter.class.getSimpleName();
	
	
	public ViewPagerAdapter(Context context, List<View> pages) {
		mContext = context;
		mPages = pages;
	}
	
	@Override
	public int getCount() {
		return mPages.size();
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {		
		View view = null;
		
		if(collection instanceof ViewPager) {
			try {
				view = mPages.get(position);
				
				// Positions past the current child count are appended, others inserted at that
				// index; a position outside the list is logged and null is returned.
				if ( position > ((ViewPager)collection).getChildCount() ) { 
					((ViewPager)collection).addView(view); 
				} else {
					((ViewPager)collection).addView(view, position); 
				}
			} catch (IndexOutOfBoundsException e) {
				LogUtils.e(TAG, e);
			}
		}
		
		return view;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		if(collection instanceof ViewPager) {
			((ViewPager)collection).removeView((View)view);
		}
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
}
