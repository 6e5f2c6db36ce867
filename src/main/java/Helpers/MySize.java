/*
 * Holds a width, height, aspect ratio and four edge insets as public doubles, optionally
 * multiplied by a scale factor.
 */
package Helpers;

public class MySize {

    public MySize(double w, double h) {
        height = h;
        width = w;
        ratio = w / h;
    }

    public MySize(double scale_factor, double w, double h) {
        height = h * scale_factor;
        width = w * scale_factor;
        // ratio is computed from the unscaled w and h, and scaling both sides leaves it unchanged:
        // 100 by 50 at scale 2 gives 200 by 100 with ratio 2.0. An h of zero gives Infinity or NaN
        // rather than an exception.
        ratio = w / h;
    }

    public MySize(double scale_factor, double w, double h, double left,
                  double top, double right, double bottom) {
        height = h * scale_factor;
        width = w * scale_factor;
        ratio = w / h;
        this.left = left * scale_factor;
        this.top = top * scale_factor;
        this.right = right * scale_factor;
        this.bottom = bottom * scale_factor;
    }

    public double left;
    public double top;
    public double right;
    public double bottom;
    public double height;
    public double width;
    public double ratio;

}
