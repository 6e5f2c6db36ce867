package com.sellanix.database_access;

public interface IBaseURLFormatter
{
	public static final String TAG="com.sellanix.database_access.IBaseURLFormatter";
	/**
	 * Content type codes run 0 to 5 but are not declared in value order; keep existing values
	 * unchanged when adding one.
	 */
	public final static int eImageContent = 0;
	public final static int eAudioContent = 3;
	public final static int eVideoContent = 1;
	public final static int eOtherContent = 4;
	public final static int eAttachmentContent = 5;
	public final static int eVideoContentStreamed = 2; //Use video streaming
	
	/**
	 * Download check states reuse the values 0 to 2, so they must not be mixed with the content
	 * type codes.
	 */
	public final static int eCanStream = 0;
	public final static int eLimitExceeded = 1;
	public final static int eCheckFailed = 2;
	

	public static Object basePath = null;

	public IBaseURLFormatter spawnIssueFormatter(); //Spawn another IBaseURLFormatter for the issue if it is different from the current ones!

	//
	// a complete parenthetical of the methods available by the API methods
	//
	public Boolean requiresLogin();
	public String formatLoginURL(String userName, String passWord);
	public String formatListPubIssuesURL(int pubId, int issueId, String voucherCode, Boolean lightView, int rangeStart, int count);
	public String formatContentURL(String fileName, int pubId, int issueId, int contentType);
	public String ExecuteFunction(String function);
	public String formatDocumentURL(String fileName, String docPath, int pubId, int issueId);
	public void notifyDownloadState(int pubId, int issueId, Boolean deleteIssue);
	public boolean canDownloadIssue(int pubId, int issueId);

	public boolean hasPrefix(String referenceStr, String objectStr);
}
