/*
 * Holds cover and scrubber dimensions as mutable static doubles; both scrubbers size every cover
 * from the two SCRUBBER_IMAGE values.
 */
package com.sellanix.newstorelayout;

public class Constants
{
	public static double SCRUBBER_IMAGE_WIDTH_PORT = 153;
	public static double SCRUBBER_IMAGE_HEIGHT_PORT = 200;
	
	
	public static double VERTICAL_SCRUBBER_WIDTH = 300;
	public static double VERTICAL_SCRUBBER_HEIGHT = 400;
	
	public static double HORIZONTAL_SCRUBBER_WIDTH = 708;
	public static double HORIZONTAL_SCRUBBER_HEIGHT = 240;
}
