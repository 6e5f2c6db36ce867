/*
 * Marks a YouTubeId string as a playlist id.
 */
package com.sellanix.youtube;

public class PlaylistId extends YouTubeId
{
	public static String TAG = "com.sellanix.youtube.PlayListId";

	public PlaylistId(String pId)
	{
		super(pId);
	}
}
