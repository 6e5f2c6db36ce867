/*
 * Draws a scratch-off reveal: an image is hidden under an opaque black mask bitmap, and the finger
 * path is stroked into that mask with a blurred DST_IN eraser that clears it where the user drags.
 * init must run before the view draws or gets touches, because it loads and scales the image,
 * creates the mask and its Canvas, and builds both paints. Touch events extend the path and
 * invalidate, and onDraw stamps the path into the mask and then composites mask and image. Lifting
 * a finger starts a one-shot timer that switches to the fully shown state, after which only the
 * plain image is drawn.
 */
package com.sellanix.actionviews;

import Helpers.FileUtilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sellanix.actions.revealAction;
import com.sellanix.image_utilities.SimpleImageInfo;

public class RevealerView extends View
{
	
    /**
     * Shared by every instance: true from a finger going down on any RevealerView until it lifts.
     */
    public static boolean RevealerViewTouched = false;
	
	
	private revealAction revealAction;
	SimpleImageInfo revealImageInfo = null;
	private Path drawPath;
	private Paint erasorPaint = null;
	private Bitmap revealSurface = null;
	private Bitmap mask = null;
	private Canvas maskCanvas = null;
	Paint maskPaint = new Paint();
	private int viewheight = 0;
	private int viewwidth = 0;
	private float brushWidth = 0f;
	
	/**
	 * Holds one of the two REVEAL_STATE constants; it starts hidden, and only clearMask moves it
	 * to shown.
	 */
	private int RevealState = 1;
    public static final int REVEAL_STATE_FULLY_HIDDEN = 1;
    public static final int REVEAL_STATE_FULLY_SHOWN = 2;
    
    /**
     * Latches on the first finger lift, so the reveal timer is posted once per view instance; init
     * does not clear it.
     */
    private boolean timerstarted = false;
    
	public RevealerView(Context context) {
		super(context);
	}
	
	public RevealerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RevealerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(SimpleImageInfo imageInfo, int height, int width, revealAction action)
	{
		this.revealAction = action;
		this.RevealState = 1;
		this.brushWidth = action.brushRadius;
		this.revealImageInfo = imageInfo; 
		this.viewwidth = width;
		this.viewheight = height;
		
		makeSurfaces();
		this.initBrushes();
	}
	
	
	private void startAutoTimer()
	{
        if(!timerstarted)
        {
        	timerstarted = true;
        	
        	// This Handler binds to the looper of the thread that delivers touches, so clearMask
        	// runs there; revealAfterThisTime is in seconds, so 3 becomes 3000 ms.
        	Handler handler = new Handler();
        	handler.postDelayed(new Runnable() {
        	    public void run() {            	    	
	        	    clearMask();
        	    }
        	}, (long)revealAction.revealAfterThisTime * 1000L);
        }
	}
	
	private void clearMask()
	{
		this.RevealState = 2;
		this.invalidate();
	}
	
    private void makeSurfaces()
	{
        Bitmap bitmapOrg = FileUtilities.loadFromDisc(this.revealImageInfo.folder, this.revealImageInfo.filename);
        
        // The image is scaled to exactly the view size without filtering, so it and the mask line
        // up pixel for pixel.
        this.revealSurface = Bitmap.createScaledBitmap(bitmapOrg, this.viewwidth, this.viewheight, false);
    	
    	this.mask = Bitmap.createBitmap(this.viewwidth, this.viewheight, Bitmap.Config.ARGB_8888);
    	this.maskCanvas= new Canvas(mask);

    	// The mask starts fully opaque black, so nothing is cleared before the first stroke.
    	this.maskCanvas.drawARGB(0xff,0,0,0);
	}
	
	private void initBrushes()
	{
		drawPath = new Path();
		
        erasorPaint = new Paint();
        erasorPaint.setAlpha(0x64);
        // setColor replaces the alpha set just above with zero. Under DST_IN, each stroked mask
        // pixel is multiplied by that zero alpha and cleared, and the blur softens the stroke
        // edges.
        erasorPaint.setColor(0x00000000);
        erasorPaint.setStrokeWidth(this.brushWidth);
        erasorPaint.setStyle(Paint.Style.STROKE);
        erasorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        erasorPaint.setAntiAlias(true);
        erasorPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
	}
	
	@Override
    protected void onDraw(Canvas canvas)
	{
        switch (RevealState)
        {       	
	        case REVEAL_STATE_FULLY_HIDDEN:        	
	        	// The path is stamped on every redraw while hidden. The mask keeps earlier
	        	// strokes, so cleared areas build up even after the path is reset on lift.
	        	this.maskCanvas.drawPath(drawPath, erasorPaint);
	        	
	        	canvas.drawBitmap(this.mask, getMatrix(), maskPaint);
	        	
	    		canvas.drawBitmap(this.revealSurface, getMatrix(), maskPaint);
	    		
	    		break;
	        case REVEAL_STATE_FULLY_SHOWN:
	        	canvas.drawBitmap(this.revealSurface, getMatrix(), null);
	        	
	        	break;
        }
    	
    	super.onDraw(canvas);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
	{
		Log.d("RevealerView", "touched");
		
		float touchX = event.getX();
		float touchY = event.getY();
		
		switch (event.getAction())
		{
			// Returning true for ACTION_DOWN keeps the rest of the gesture coming to this view.
			case MotionEvent.ACTION_DOWN:
				drawPath.moveTo(touchX, touchY);
                RevealerViewTouched = true;
                break;
			case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(touchX, touchY);
                break;
			case MotionEvent.ACTION_UP:
                // Only the path is cleared; whatever it already erased stays in the mask.
                drawPath.reset();
                RevealerViewTouched = false;
                
                //Now start a timer that will fully reveal the image after the configured time
                
                startAutoTimer();
                
                break;
            // Other actions, such as cancel, are declined and skip the redraw.
            default:
                return false;
        }
        
        this.invalidate();
        return true;
	}
}
