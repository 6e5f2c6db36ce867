/*
 * Sorts GPEdition objects by their date strings so that the newest edition comes first.
 */
package com.sellanix.gp;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<Object> {

	public static String TAG = "com.sellanix.gp.DataComparator";
	
	public int compare(Object e1, Object e2) {
		String l1 = ((GPEdition)e1).getDate();
		String l2 = ((GPEdition)e2).getDate();

		Date d1 = new Date(l1);
		Date d2 = new Date(l2);
		// Returning 1 when d1 is earlier puts later dates ahead, which gives descending order.
		if (d1.before(d2))
			return 1; //if d1 is before from d2 
		else
			if (d2.before(d1))  
			return -1;
		
		return 0;
	}
}
