package com.sellanix;

/**
*    ReaderLibraryVersion represents the release version designator.
*    
*/
public class ReaderLibraryVersion {
	      
    /**
       The version designator of the current release.       
       */
	public static final String kReaderLibVersion = "1.3.0";
	
    /**
     * Supported reader data version.
     */
	public static final int kSupportedReaderDataVersion = 13;
	
	 /**
	  * Log tag. It is not final, so other code may reassign it.
	  */
	 public static String TAG = "com.sellanix.reachability.ReaderLibraryVersion";

}
