package Helpers;

/**
 * Result of a storage request: timeouts, missing file and bytes read.
 */
public class StorageReturnValues {
	
	/**
	 * The file was not found
	 */
	public boolean m_fileNotFound = false;
	
	/**
	 * Request timed out
	 */
	public boolean m_timedOut = false;
	
	/** 
	 * Total bytes read in this attempt, on success/fail.
	 */
	public long mBytesInThisAttempt = 0;
	
	/**
	 * Package-private, so only classes in Helpers create it; it resets the defaults the field
	 * initializers already set.
	 */
	StorageReturnValues()
	{
		m_fileNotFound = false;
		m_timedOut	   = false;
		mBytesInThisAttempt = 0;
	}
}
