/*
 * Holds a float width/height pair and derives scaled sizes from a bitmap's pixel dimensions, with
 * each static helper multiplying both dimensions and returning a new CGSize.
 */
package com.sellanix.comms;

import android.graphics.Bitmap;

public class CGSize
{
	public static String TAG="com.sellanix.comms.CGSize";
	private float width; 
	private float height; 
	
	/**
	 * Leaves width and height at 0.
	 */
	public CGSize()
	{	
	}
	
	public CGSize(float w, float h)
	{
		width = w;
		height = h;
	}

	/**
	 * Scales each axis on its own, so the aspect ratio can change: a 200x100 bitmap with xScale
	 * 0.5 and yScale 2 gives 100x200.
	 */
	public static CGSize getScaledSize(Bitmap img, float xScale, float yScale)
	{
		int originalWidth = img.getWidth();
		int originalHeight = img.getHeight();

		float scaleWidth = xScale*originalWidth;
		float scaleHeight = yScale*originalHeight;
		CGSize retSize = new CGSize(scaleWidth, scaleHeight);
		
		return retSize;
	}

	/**
	 * Applies yScale to both axes, which keeps the aspect ratio: 200x100 at 0.5 gives 100x50.
	 */
	public static CGSize getScaledSizeByHeight(Bitmap img, float yScale)
	{
		int originalWidth = img.getWidth();
		int originalHeight = img.getHeight();

		float scaleWidth = yScale*originalWidth;
		float scaleHeight = yScale*originalHeight;
		CGSize retSize = new CGSize(scaleWidth, scaleHeight);
		
		return retSize;
	}
	
	/**
	 * Same as by height, but with xScale driving both axes.
	 */
	public static CGSize getScaledSizeByWidth(Bitmap img, float xScale)
	{
		int originalWidth = img.getWidth();
		int originalHeight = img.getHeight();

		float scaleWidth = xScale*originalWidth;
		float scaleHeight = xScale*originalHeight;
		CGSize retSize = new CGSize(scaleWidth, scaleHeight);
		
		return retSize;
	}
	
	public float getWidth()
	{
		return width;
	}
	
	public void setWidth(float width)
	{
		this.width = width;
	}
	
	public float getHeight()
	{
		return height;
	}
	
	public void setHeight(float height)
	{
		this.height = height;
	}
}
