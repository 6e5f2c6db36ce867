/*
 * Mutable pair of public double coordinates set by the constructor.
 */
package Helpers;

public class MyPoint {
	public double x=0.0;
    public double y=0.0;
    
    public MyPoint(double x_val, double y_val) {
    	x =x_val;
    	y = y_val;
    
    }

}
