/*
 * Draws the path held by a PathMeasure as a trail of blue dots, one dot for each whole unit of its
 * length. The measure comes from outside through setMeasure; SVGPath.loadpath sets it and then
 * invalidates this view. Nothing is drawn until a measure is set, and setShowpath turns the dots
 * on or off and redraws.
 */
package com.sellanix.actions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

public class PathView extends View {

    /**
     * Stays null until setMeasure is called, and onDraw draws nothing while it is null. setMeasure
     * does not redraw, so the caller must invalidate.
     */
    private PathMeasure measure;

    private boolean showpath = true;

    private Paint paint = new Paint();

    public PathView(Context context) {
        super(context);
        paint = new Paint();
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
    }

    public PathMeasure getMeasure() {
        return measure;
    }

    public void setMeasure(PathMeasure measure) {
        this.measure = measure;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(5);

        if (measure != null) {
            float pos[] = new float[2];
            float tan[] = new float[2];
            if(showpath){
                // Draw the path point by point along its length
                for (int n = 0; n < measure.getLength(); n++) {
                    // Samples are taken at whole distances only. A path 100.5 long is sampled at 0
                    // to 100, which gives 101 dots, and each position is cut to whole pixels.
                    measure.getPosTan(n, pos, tan);
                    int x = (int) pos[0];
                    int y = (int) pos[1];

                    canvas.drawPoint(x, y, paint);
                }
            }
            super.onDraw(canvas);
        }
    }

    public boolean isShowpath() {
        return showpath;
    }

    public void setShowpath(boolean showpath) {
        this.showpath = showpath;
        // Redraws so the change shows without waiting for another invalidate.
        invalidate();
    }
}
