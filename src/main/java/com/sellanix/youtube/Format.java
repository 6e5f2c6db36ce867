/*
 * Wraps an integer format id, given directly or parsed from a string.
 */
package com.sellanix.youtube;

public class Format
{
	public static String TAG = "com.sellanix.youtube.Format";

	protected int mId;

	public Format(String pFormatString)
	{
		// Takes only the text before the first slash: "37/x" gives 37, and text that is not an
		// integer throws NumberFormatException.
		mId = Integer.parseInt(pFormatString.split("/")[0]);
	}

	public Format(int pId)
	{
		mId = pId;
	}

	public int getId()
	{
		return mId;
	}

	@Override
	public boolean equals(Object pObject)
	{
		// Two formats are equal when their ids match.
		return pObject instanceof Format && ((Format)pObject).mId == mId;
	}
}
