/*
 * Converts the difference of two millisecond timestamps into whole units, truncating toward zero;
 * a d2 before d1 gives negative results, and 90,000 ms is 1 minute or 90 seconds.
 */
package Helpers;

public class TimeHelper {
	
	public static int daysBetween(long d1, long d2)
	{
		return (int) ((d2 - d1) / (1000 * 60 * 60 * 24));
	}

	public static int hoursBetween(long d1, long d2)
	{
		return (int) ((d2 - d1) / (1000 * 60 * 60));
	}
	
	public static int minutessBetween(long d1, long d2)
	{
		return (int) ((d2 - d1) / (1000 * 60));
	}

	public static int secondsBetween(long d1, long d2)
	{
		return (int) ((d2 - d1) / 1000);
	}

}
