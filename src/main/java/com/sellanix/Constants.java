/*
 * Shared constants: boxed YES and NO flags, plus two separate integer code sets, stream-check
 * outcomes 0 to 2 and content kinds 0 to 5. The codes overlap between sets, so each has meaning
 * only within its own set.
 */
package com.sellanix;

public class Constants {
	
	public final static Boolean	YES							= true;
	public final static Boolean	NO							= false;

	public static final int eCanStream = 0;
	public static final int eLimitExceeded = 1;
	public static final int eCheckFailed = 2;

	
	public static final int eImageContent = 0;
	public static final int eVideoContent = 1;
	public static final int eVideoContentStreamed = 2;
	public static final int eAudioContent = 3;
	public static final int eOtherContent = 4;
	public static final int eAttachmentContent = 5;
	
}
