package com.sellanix.actions;

/**
 * Placement box in page units.
 */
public class myRect {

	public int x;
	public int y;
	public int width;
	public int height;

	public myRect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * True when the point (screen pixels) lies inside the box scaled by the given factors.
	 */
	public boolean contains(int px, int py, double wScale, double hScale)
	{
		return px >= x * wScale && px <= (x + width) * wScale && py >= y * hScale && py <= (y + height) * hScale;
	}
}
