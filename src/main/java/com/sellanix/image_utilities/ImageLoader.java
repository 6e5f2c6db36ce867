/*
 * Scales Android bitmaps, either by a divisor or to exact dimensions, and can keep only their top
 * rows up to a height limit. The resource-id overload decodes a drawable through the application
 * context and passes it to the bitmap overload. A null input bitmap yields null.
 */
package com.sellanix.image_utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellanix.BaseGPApplication;

public class ImageLoader {

	 public static String TAG = "com.sellanix.image_utilities.ImageLoader";
	 
	 
	public static Bitmap getBitmapScaled(Bitmap bitmapOrg, double scalefactor){
				
		Bitmap resizedBitmap;
		
		if(bitmapOrg == null){
			return null;
		}
		
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		
		// Each side is divided by scalefactor; for example, 801x600 with factor 2 gives 400.5x300,
		// which the int casts below truncate to 400x300.
		double differenceWidth = ((double)width) / scalefactor;
		double differenceHeight = ((double)height) / scalefactor;
		
		
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inPurgeable = true; // inPurgeable is used to free up memory  
		 
		
			resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, (int) differenceWidth, (int) differenceHeight, false);
		
		return resizedBitmap;
		
	}
	
	public static Bitmap getBitmapScaled(int id, int scalefactor){
		Bitmap bmp;
		
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inPurgeable = true; // inPurgeable is used to free up memory  
		 
		
			bmp = BitmapFactory.decodeResource(BaseGPApplication.getAppContext().getResources(), id);
			// If the resource fails to decode, bmp is null, and the overload above then returns
			// null.
			Bitmap scaledImage = getBitmapScaled(bmp, scalefactor);
		

		
		return scaledImage;
	}
	
	public static Bitmap getBitmapScaledAndCropped(Bitmap bmp, int newWidth, int newHeight, int maxBufferHeight) {

		Bitmap scaledBmp = null;

		if(bmp == null){
			return null;
		}
		
		BitmapFactory.Options options_scaled = new BitmapFactory.Options();  
		options_scaled.inPurgeable = true; // inPurgeable is used to free up memory  
			
		scaledBmp = scaledBmp.createScaledBitmap(bmp, newWidth, newHeight, true);
		
		// Only the top maxBufferHeight rows are copied, with a row stride equal to the width; for
		// example, scaling to 320x600 with a limit of 400 yields 320x400 holding rows 0 to 399.
		if(scaledBmp.getHeight() > maxBufferHeight){
			// copy the upper part of the scaled bitmap into a bitmap of the crop height
			Bitmap croppedBmp = Bitmap.createBitmap(scaledBmp.getWidth(),maxBufferHeight,scaledBmp.getConfig());
			int[] pixels = new int[(maxBufferHeight)*(scaledBmp.getWidth())];
			scaledBmp.getPixels(pixels, 0, scaledBmp.getWidth(), 0, 0, scaledBmp.getWidth(), maxBufferHeight);
			croppedBmp.setPixels(pixels,0,croppedBmp.getWidth(),0,0,croppedBmp.getWidth(), maxBufferHeight );
			scaledBmp = croppedBmp;
			
		}
		
		return scaledBmp;

	}
	
	
	
}
