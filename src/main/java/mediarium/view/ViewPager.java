/*
 * Support-library ViewPager with an on/off switch for swiping. While mPagingEnabled is false, both
 * touch handlers return false without calling the pager, so a swipe can neither start nor continue
 * a page change.
 */
package mediarium.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
	private boolean mPagingEnabled = true;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Short-circuit: with paging off, the parent's handler is never called, so it sees none of
		// the gesture.
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
