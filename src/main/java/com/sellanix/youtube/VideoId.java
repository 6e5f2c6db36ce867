/*
 * Marks a YouTubeId string as a video id.
 */
package com.sellanix.youtube;

public class VideoId extends YouTubeId
{
	public static String TAG = "com.sellanix.youtube.VideoId";

	public VideoId(String pId)
	{
		super(pId);
	}
}
