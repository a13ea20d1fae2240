/*
 * Holds the two resource ids MenuToolbar needs for each item: a string id for the label and a
 * drawable id shown above it.
 */
package ru.calvino.menutoolbar;

public class MenuToolbarItemData
{
	private int mTitleId;
	private int mImageId;
	
	public int getTitleId()
	{
		return mTitleId;
	}
	public void setTitleId(int titleId)
	{
		mTitleId = titleId;
	}
	public int getImageId()
	{
		return mImageId;
	}
	public void setImageId(int imageId)
	{
		mImageId = imageId;
	}

	public MenuToolbarItemData(int titleId, int imageId)
	{
		setTitleId(titleId);
		setImageId(imageId);
	}
}
