/*
 * Collects utilities used across the app: naming the screen size and density, percent-encoding
 * strings for URLs, recoloring bitmaps to white while keeping their transparency, intersecting
 * rectangles, releasing ImageView bitmaps and logging by level. Methods that need a Context take
 * it from BaseGPApplication.getAppContext() rather than from a parameter, so they depend on that
 * application context being available. The three GetConvertedImage and three setConvertedImage
 * overloads run the same pixel loop. The first family returns the new drawable and the second
 * installs it as a view background.
 */
package Helpers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sellanix.BaseGPApplication;

import java.io.UnsupportedEncodingException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Helper {

	public static String TAG = "Helper";
	
	public static String getSizeName() {
		int screenLayout = BaseGPApplication.getAppContext().getResources().getConfiguration().screenLayout;

		// screenLayout also packs other flags, such as the long/notlong and layout-direction bits,
		// so masking keeps only the size bits; without the mask the cases would rarely match.
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenLayout) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			return "undefined";
		}
	}

	public static String getDensityName() {
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) BaseGPApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		// getMetrics fills the passed object in place with the default display's values.
		wm.getDefaultDisplay().getMetrics(metrics);

		int Density = metrics.densityDpi;
		
		// Only exact bucket values get a name; intermediate densities fall through to the last
		// branch, which still reports the raw dpi.
		if (Density == DisplayMetrics.DENSITY_XXXHIGH)
			return "DENSITY_XXX HIGH... Density is " + String.valueOf(Density);
		else
			if (Density == DisplayMetrics.DENSITY_XXHIGH)
				return "DENSITY_XX HIGH... Density is " + String.valueOf(Density);
			else
				if (Density == DisplayMetrics.DENSITY_XHIGH)
					return "DENSITY_X HIGH... Density is " + String.valueOf(Density);
				else
					if (Density == DisplayMetrics.DENSITY_HIGH)
						return "DENSITY_HIGH... Density is " + String.valueOf(Density);
					else
						if (Density == DisplayMetrics.DENSITY_MEDIUM)
							return "DENSITY_MEDIUM... Density is " + String.valueOf(Density);
						else
							if (Density == DisplayMetrics.DENSITY_LOW)
								return "DENSITY_LOW... Density is " + String.valueOf(Density);
							else
								if (Density == DisplayMetrics.DENSITY_TV)
									return "DENSITY_TV... Density is " + String.valueOf(Density);
								else
									return "Density is unclasified.  Density is " + String.valueOf(Density);

	}



	
	/**
	 * Unlike the other members this is an instance method, so callers need a Helper object.
	 */
	public String getAndroidID(){
		return Settings.Secure.getString(BaseGPApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static void PreventFlashingWebview( WebView mWebView ) {
		// Software layers exist only from Honeycomb on; on older releases the call is skipped and
		// the WebView is left as it is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);		
	}
	
	public static void ClearWebView( WebView mWebView ) {
		// Loading about:blank replaces the current page and drops its content without destroying
		// the WebView.
		mWebView.loadUrl("about:blank");
	}
	
	public static String getDeviceName() {
		return Build.MODEL;
	}
		
    public static String stringByAddingPercentEscapesUsingEncoding(String str, String encoding) throws UnsupportedEncodingException {

        // Works on the encoded bytes, so a multi-byte character yields several escapes: UTF-8 'é'
        // is bytes C3 A9 and becomes %C3%A9.
        byte[] buffer = str.getBytes(encoding);
        StringBuilder out = new StringBuilder(buffer.length);
        for (int i = 0; i < buffer.length; i++) {
        	// cast to an int so we can compare it to 0-255
        	int cvt;
        	// Java bytes are signed, so values 128 to 255 arrive as -128 to -1; adding 256 maps
        	// 0xC3 (-61) back to 195.
        	if( buffer[i] < 0) {
        		cvt = buffer[i] + 0x0100; // If it is negative add 256.
        	}
        	else {
        		cvt = buffer[i];
        	}
            // Keeps printable ASCII 33 to 126 as is, except the quote, percent, angle brackets,
            // square brackets, backslash, caret, backtick, braces and vertical bar. Reserved
            // characters such as / ? & = # stay unescaped, while space, control bytes and every
            // byte above 126 are escaped.
            if (cvt > 32 && cvt < 127 && cvt != 34 && cvt != 37 && cvt != 60 && cvt != 62 && cvt != 32 && cvt != 91 && cvt != 92 && cvt != 93 && cvt != 94 && cvt != 96 && cvt != 123 && cvt != 124 && cvt != 125)
                out.append((char) cvt);
            else {
                // %% gives a literal percent and %02X gives two uppercase hex digits, so a space
                // becomes %20.
                out.append(String.format("%%%02X", cvt));
            }
        }
        return out.toString();
    }

    public static String stringByAddingPercentEscapesUsingEncoding(String str) {
        try {
            // Defaults to UTF-8, which every Java platform must support, so the checked exception
            // is rethrown unchecked and should not occur in practice.
            return stringByAddingPercentEscapesUsingEncoding(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Java platforms are required to support UTF-8");
        }
    }
	
    @Deprecated
	public static BitmapDrawable GetConvertedImage(BitmapDrawable input) {
        Bitmap buttonImage = input.getBitmap();

        // copy with isMutable true gives a new ARGB_8888 bitmap, which setPixels needs because it
        // only writes to a mutable bitmap; the caller's drawable is left unchanged.
        buttonImage = buttonImage.copy( Bitmap.Config.ARGB_8888 , true);

        int[] pixels = new int[buttonImage.getHeight() * buttonImage.getWidth()];

        buttonImage.getPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        for (int i = 0; i < pixels.length; i++) {

            // Only the all-zero pixel (fully transparent black) is skipped. Every other pixel
            // keeps its alpha and gets white RGB, so 0x80FF0000 becomes 0x80FFFFFF, and a
            // transparent pixel with a nonzero color becomes 0x00FFFFFF.
            if (pixels[i] != 0) {
                int alpha = Color.alpha(pixels[i]);
                pixels[i] = Color.argb(alpha, 255, 255, 255);
            }

        }

 
        buttonImage.setPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        // Passing Resources lets the drawable take the app's display density.
        return new BitmapDrawable(BaseGPApplication.getAppContext().getResources(), buttonImage);
    }	
	
    @Deprecated
	public static BitmapDrawable GetConvertedImage(Bitmap input) {
        Bitmap buttonImage = input.copy( Bitmap.Config.ARGB_8888 , true);

        int[] pixels = new int[buttonImage.getHeight() * buttonImage.getWidth()];

        buttonImage.getPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        for (int i = 0; i < pixels.length; i++) {

            if (pixels[i] != 0) {
                int alpha = Color.alpha(pixels[i]);
                pixels[i] = Color.argb(alpha, 255, 255, 255);
            }

        }

 
        buttonImage.setPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        // Unlike the other overloads this builds the drawable without Resources, so its density is
        // not taken from the app's resources.
        return new BitmapDrawable( buttonImage);
    }	
	
	
    @Deprecated
	public static BitmapDrawable GetConvertedImage(Resources res, int drawableid ) {
	
    	// Decodes with the given res, but the result is wrapped using the application's resources.
    	Bitmap buttonImage = BitmapFactory.decodeResource(res, drawableid);

        buttonImage = buttonImage.copy( Bitmap.Config.ARGB_8888 , true);

        int[] pixels = new int[buttonImage.getHeight() * buttonImage.getWidth()];

        buttonImage.getPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        for (int i = 0; i < pixels.length; i++) {

            if (pixels[i] != 0) {
                int alpha = Color.alpha(pixels[i]);
                pixels[i] = Color.argb(alpha, 255, 255, 255);
            }

        }

 
        buttonImage.setPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        return new BitmapDrawable( BaseGPApplication.getAppContext().getResources(), buttonImage);
	
	}
	
	@SuppressLint("NewApi")
	public static void setConvertedImage(View v, BitmapDrawable input) {
	
        Bitmap buttonImage = input.getBitmap();

        // Runs the same recoloring as GetConvertedImage, but the result becomes the view's
        // background instead of being returned.
        buttonImage = buttonImage.copy( Bitmap.Config.ARGB_8888 , true);

        int[] pixels = new int[buttonImage.getHeight() * buttonImage.getWidth()];

        buttonImage.getPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        for (int i = 0; i < pixels.length; i++) {

            if (pixels[i] != 0) {
                int alpha = Color.alpha(pixels[i]);
                pixels[i] = Color.argb(alpha, 255, 255, 255);
            }

        }

 
        buttonImage.setPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());
		Drawable img = new BitmapDrawable( BaseGPApplication.getAppContext().getResources(), buttonImage);
	    // setBackground exists from Jelly Bean on and older releases use setBackgroundDrawable;
	    // this version check is why the NewApi lint warning is suppressed.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        v.setBackground(img);
	    else
	    	v.setBackgroundDrawable(img);		        

	}	
	
	
	
	@SuppressLint("NewApi")
	public static void setConvertedImage(View v, Bitmap input) {
	
        Bitmap buttonImage = input.copy( Bitmap.Config.ARGB_8888 , true);

        int[] pixels = new int[buttonImage.getHeight() * buttonImage.getWidth()];

        buttonImage.getPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        for (int i = 0; i < pixels.length; i++) {

            if (pixels[i] != 0) {
                int alpha = Color.alpha(pixels[i]);
                pixels[i] = Color.argb(alpha, 255, 255, 255);
            }

        }

 
        buttonImage.setPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());
		Drawable img = new BitmapDrawable( BaseGPApplication.getAppContext().getResources(), buttonImage);
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        v.setBackground(img);
	    else
	    	v.setBackgroundDrawable(img);		        

	}
	
	
	@SuppressLint("NewApi")
	public static void setConvertedImage(View v, Resources res, int drawableid ) {
	
    	Bitmap buttonImage = BitmapFactory.decodeResource(res, drawableid);

        buttonImage = buttonImage.copy( Bitmap.Config.ARGB_8888 , true);

        int[] pixels = new int[buttonImage.getHeight() * buttonImage.getWidth()];

        buttonImage.getPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());

        for (int i = 0; i < pixels.length; i++) {

            if (pixels[i] != 0) {
                int alpha = Color.alpha(pixels[i]);
                pixels[i] = Color.argb(alpha, 255, 255, 255);
            }

        }

 
        buttonImage.setPixels(pixels, 0, buttonImage.getWidth(), 0, 0, buttonImage.getWidth(), buttonImage.getHeight());
      
        Drawable img = new BitmapDrawable( BaseGPApplication.getAppContext().getResources(), buttonImage);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            v.setBackground(img);
        else
        	v.setBackgroundDrawable(img);		        
	}
	
	
	public static Rect intersection(Rect r1, Rect r2) {

		double left = Math.max(r1.left, r2.left);
	    double top = Math.max(r1.top, r2.top);
	    // Width and height run from the overlap's left and top edges to the smaller of the two
	    // right and bottom edges. For example, (0,0,10,10) and (5,5,20,20) give left 5, top 5,
	    // width 5 and height 5, so the result is Rect(5,5,10,10).
	    double width = Math.min(r1.left + r1.width(), r2.left + r2.width()) - left;
	    double height = Math.min(r1.top + r1.height(), r2.top + r2.height()) - top;
	    // Zero counts as no overlap, so rectangles that only share an edge, such as (0,0,10,10)
	    // and (10,0,20,10), also return null, and callers must check for null.
	    if (width <= 0 || height <= 0) {
	        return null; // rectangles don't overlap
	    }
	    return new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
	}	

	
	public static void deallocImageView(ImageView img)
	{
		if (img != null)
		{
			Drawable d = img.getDrawable(); 
			if (d != null)
			{
				// Assumes the drawable is a BitmapDrawable; any other type makes this cast throw
				// ClassCastException. After recycle the bitmap cannot be drawn, so the view must
				// not draw this drawable again.
				Bitmap bmp = ((BitmapDrawable)img.getDrawable()).getBitmap();
				bmp.recycle();
			}
		}	
	}

	public static void oppLog(int type, String TAG, String Message ) {
		
		// A null message is logged as an empty string.
		String msg = (Message == null ? "" : Message);
		
		{	
			// type must be one of the android.util.Log level constants; any other value, including
			// Log.ASSERT, logs nothing.
			if (type == Log.DEBUG)
				Log.d(TAG, msg);
			else 
				if (type == Log.ERROR)
					Log.e(TAG, msg);	
				else
					if (type == Log.INFO)
						Log.i(TAG, msg);
					else
						if (type == Log.WARN)
							Log.w(TAG, msg);
						else
							if (type == Log.VERBOSE)
								Log.v(TAG, msg);	
		}
		
	}

	public static void oppLogEvent(MotionEvent ev, String TAG, String Message ) {

		String msg = (Message == null ? "" : Message);

		String eventType;
		// getAction is not masked, so multi-touch actions that carry a pointer index, such as a
		// second finger going down, land in the default branch with their raw value.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				eventType = "ACTION_DOWN, x=" + ev.getX() + ", y=" + ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				eventType = "ACTION_MOVE, x=" + ev.getX() + ", y=" + ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				eventType = "ACTION_UP, x=" + ev.getX() + ", y=" + ev.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
				eventType = "ACTION_CANCEL";
				break;
			default:
				eventType = "ACTION_OTHER, type = " + ev.getAction();
				break;
		}

		// The message and event text are joined with no separator, so 'tap' yields
		// 'tapACTION_DOWN, x=...', and callers must add their own spacing. The result is logged at
		// DEBUG.
		oppLog(Log.DEBUG, TAG, msg + eventType);
	}
	
}
