/*
 * Builds a toolbar from a list of title and image resource ids: a thin gradient shadow strip
 * stacked above a horizontal row of equal-width text items, each with its image on top. Only the
 * item-data constructor builds these views, and it leaves the bar hidden. show and hide fade the
 * bar in and out, and hide tells registered listeners once the fade ends. Pressing an item clears
 * all highlights and tints that item, and lifting the finger passes the item view to the click
 * listener. A host forwards screen touches to handleTouchOutside so that a press outside the bar
 * hides it.
 */
package ru.calvino.menutoolbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MenuToolbar extends LinearLayout
{
	private static final float ITEM_TEXT_SIZE = 10;
	/**
	 * Index of the top slot in the left, top, right, bottom array returned by
	 * getCompoundDrawables.
	 */
	private static final int DRAWABLE_TOP = 1;
	private static final int GRADIENT_START_COLOR = Color.TRANSPARENT;
	private static final int GRADIENT_END_COLOR = Color.parseColor("#33603312");
	private static final int TOOLBAR_BACKGROUND_COLOR = Color.parseColor("#E0FFFFFF");
	private static final int ITEM_TEXT_COLOR = Color.parseColor("#FF6A3814");
	private static final int ITEM_SELECTION_COLOR = Color.parseColor("#7F0082ff");
	private static final int ITEM_VERTICAL_PADDING = 5; //dp
	private static final int SHADOW_HEIGHT = 4; //dp
	
	/**
	 * Parallel to mItems: entry i holds the ids used to build and later reset the view at index i.
	 */
	protected List<MenuToolbarItemData> mItemsData;
	protected Context mContext;
	protected List<TextView> mItems = new ArrayList<TextView>();
	protected List<MenuToolbarListener> mToolbarListeners = new ArrayList<MenuToolbarListener>();
	protected int mToolbarBackgroundColor;
	protected int mTextColor;
	protected int mSelectionColor;
	protected OnMenuToolbarItemClick mItemClickListener;
	protected LinearLayout mItemsLayout; 
	
	public int getToolbarBackgroundColor()
	{
		return mToolbarBackgroundColor;
	}
	
	public void setToolbarBackgroundColor(int toolbarBackgroundColor)
	{
		mToolbarBackgroundColor = toolbarBackgroundColor;
		// Needs mItemsLayout, which only the item-data constructor creates.
		mItemsLayout.setBackgroundColor(mToolbarBackgroundColor);
	}
	
	public int getTextColor()
	{
		return mTextColor;
	}
	
	/**
	 * Recolors existing items now, and this is also the color clearSelection restores.
	 */
	public void setTextColor(int textColor)
	{
		mTextColor = textColor;
		for(TextView item : mItems)
			item.setTextColor(mTextColor);
	}
	
	public int getSelectionColor()
	{
		return mSelectionColor;
	}
	
	public void setSelectionColor(int selectionColor)
	{
		// Only stored; it applies the next time tintItem highlights an item.
		mSelectionColor = selectionColor;
	}
	
	public void setOnMenuToolbarItemClick(OnMenuToolbarItemClick listener)
	{
		mItemClickListener = listener;
	}
	
	public void addMenuToolbarListener(MenuToolbarListener listener)
	{
		mToolbarListeners.add(listener);
	}
	
	/**
	 * Does nothing unless the target implements OnMenuToolbarItemClick, so an unset listener is
	 * skipped.
	 */
	public static void sendOnMenuToolbarItemClick(Object object, View sender)
	{
		if(object != null && object instanceof OnMenuToolbarItemClick)
			((OnMenuToolbarItemClick)object).onMenuToolbarItemClick(sender);
	}
	
	public MenuToolbar(Context context)
	{
		super(context);
	}

	public MenuToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MenuToolbar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MenuToolbar(Context context, ArrayList<MenuToolbarItemData> itemsData)
	{
		super(context);
		mContext = context;
		mItemsData = itemsData;
		setDefaultValues();
		initViews();
		setVisibility(GONE);
	}
	
	protected void setDefaultValues()
	{
		mToolbarBackgroundColor = TOOLBAR_BACKGROUND_COLOR;
		mTextColor = ITEM_TEXT_COLOR;
		mSelectionColor = ITEM_SELECTION_COLOR;
	}
	
	protected void initViews()
	{
		setOrientation(LinearLayout.VERTICAL);
		// Added first, so in this vertical layout the shadow sits directly above the item row.
		View shadowView = initShadowView();
		addView(shadowView);
		
		mItemsLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mItemsLayout.setLayoutParams(layoutParams);
		mItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mItemsLayout.setBackgroundColor(mToolbarBackgroundColor);
		
		for(int i = 0; i < mItemsData.size(); i++)
		{
			TextView item = new TextView(mContext);
			// The tag holds the item's index, so a click handler can map the sender view back to
			// its position.
			item.setTag(i);
			
			// Equal weight with the same width spec splits the row evenly; three items on a 300 px
			// row get 100 px each.
			layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			item.setLayoutParams(layoutParams);
			item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			item.setPadding(0, scale(ITEM_VERTICAL_PADDING), 0, scale(ITEM_VERTICAL_PADDING));
			item.setTextColor(mTextColor);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, ITEM_TEXT_SIZE);
			item.setText(mContext.getResources().getString(mItemsData.get(i).getTitleId()));
			item.setCompoundDrawablesWithIntrinsicBounds(0, mItemsData.get(i).getImageId(), 0, 0);
			
			item.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return handleItemTouch(event, v);
				}
			});
			
			mItems.add(item);
			mItemsLayout.addView(item);
		}

		addView(mItemsLayout);
	}
	
	protected View initShadowView()
	{
		View shadowView = new View(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, scale(SHADOW_HEIGHT));
		shadowView.setLayoutParams(params);
		
		RectShape rectShape = new RectShape();
		ShapeDrawable gradientDrawable = new ShapeDrawable(rectShape);
        gradientDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory(){

			@Override
			public Shader resize(int width, int height) {
				// Built on resize so the gradient spans the strip's real height, going from
				// transparent at the top to the translucent end color at the bottom.
				LinearGradient lg = new LinearGradient(0, 0, 0, height,
                        new int[]{GRADIENT_START_COLOR, GRADIENT_END_COLOR},
                        null, Shader.TileMode.REPEAT);
                return lg;
			}
        });
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {gradientDrawable});
		layerDrawable.setLayerInset(0, 0, scale(SHADOW_HEIGHT), 0, 0);
		setBackground(shadowView, gradientDrawable);
		
		return shadowView;
	}

	/**
	 * Always returns true, consuming the whole gesture so its later events keep arriving; the
	 * click is sent on ACTION_UP with no check that the finger is still on the item.
	 */
	protected boolean handleItemTouch(MotionEvent event, View view)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			clearSelection();
			tintItem((TextView)view);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			System.out.println("ACTION_UP");
			MenuToolbar.sendOnMenuToolbarItemClick(mItemClickListener, view);
		}	
		return true;
	}
	
	protected void clearSelection()
	{
		for(int i = 0; i < mItems.size(); i++)
		{
			TextView item = mItems.get(i);
			item.setBackgroundColor(Color.TRANSPARENT);
			item.setTextColor(mTextColor);
			// Reloading the image from its resource id swaps the white-tinted drawable for an
			// untinted one, which undoes tintItem.
			item.setCompoundDrawablesWithIntrinsicBounds(0, mItemsData.get(i).getImageId(), 0, 0);
		}
	}
	
	protected void tintItem(TextView textView)
	{
		textView.setBackgroundColor(mSelectionColor);
		textView.setTextColor(Color.WHITE);
		// Expects a top image; for an item with image id 0 this slot is null.
		Drawable drawableTop = textView.getCompoundDrawables()[DRAWABLE_TOP];
		tintDrawableWithWhite(drawableTop);
	}
	
	protected Drawable tintDrawableWithWhite(Drawable drawable)
	{
		// mutate gives this drawable its own state, so the white filter does not reach other
		// drawables loaded from the same resource.
		drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	protected void setBackground(View view, Drawable background)
	{
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
	        view.setBackgroundDrawable(background);
	    else
	        view.setBackground(background);
	}
	
	protected int scale(int size)
	{
		// Converts dp to pixels and rounds to nearest: 5 dp at density 1.5 gives 7.5, which rounds
		// to 8.
		float scale = getResources().getDisplayMetrics().density;
		return Math.round(size * scale);
	}
	
	/**
	 * Tests screen coordinates against the bar's on-screen rectangle; the strict comparisons count
	 * a point exactly on an edge as outside.
	 */
	protected boolean isPointInsideView(float x, float y) {
		int location[] = new int[2];
		getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];
	
		//point is inside view bounds
		if(( x > viewX && x < (viewX + getWidth())) &&
		   ( y > viewY && y < (viewY + getHeight())))
		   {
			return true;
		   }
		else
			return false;
	}
	
	public void show()
	{
		if(getVisibility() == GONE)
		{
			// Removes the highlight left from the last use before the bar reappears.
			clearSelection();
			setVisibility(VISIBLE);
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(300);
			startAnimation(anim);
		}
	}
	
	public void hide()
	{
		// Visibility becomes GONE only when the fade ends, so a show call during the 300 ms
		// fade-out sees VISIBLE and does nothing.
		if(getVisibility() == VISIBLE)
		{
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener()
			{	
				@Override
				public void onAnimationStart(Animation animation){}
				@Override
				public void onAnimationRepeat(Animation animation){}	
				@Override
				public void onAnimationEnd(Animation animation)
				{
					setVisibility(GONE);
					for(MenuToolbarListener listener : mToolbarListeners)
						listener.onHide();
				}
			});
			startAnimation(anim);	
		}
	}
	
	public void handleTouchOutside(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Raw coordinates are screen-based, which matches getLocationOnScreen in
			// isPointInsideView.
			if(!isPointInsideView(ev.getRawX(), ev.getRawY()))
				hide();
		}
	}
}
