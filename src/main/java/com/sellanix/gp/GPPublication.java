package com.sellanix.gp;

import Helpers.Helper;
import Helpers.MessageHelper;

import android.util.Log;

import com.sellanix.BaseGPApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GPPublication implements Serializable {
	static final long serialVersionUID = 3L;
	private int serializationVersion;
	public static String TAG = "com.sellanix.gp.GPPublication";
	public ArrayList<GPEdition> issueList;
	public String name;
	public Boolean streamVideo;
	public String picturesFolder;
	public int pubID;
	public ArrayList<GPAttachment> attachmentsList = new ArrayList<GPAttachment>();

	public GPPublication() {
		// empty constructor
	}

	public ArrayList<GPEdition> getIssueList() {
		return issueList;
	}

	public void setIssueList(ArrayList<GPEdition> issueList) {
		this.issueList = issueList;
	}

	public boolean removeIssue(GPEdition ed) {
		if (issueList != null)
			return this.issueList.remove(ed);
		else
			return false;
	}

	public Boolean getStreamVideo() {
		return streamVideo;
	}

	public void setStreamVideo(Boolean streamVideo) {
		this.streamVideo = streamVideo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPubID() {
		return pubID;
	}

	public void setPubID(int pubID) {
		this.pubID = pubID;
	}

	public String getPicturesFolder() {
		return picturesFolder;
	}

	public void setPicturesFolder(String picturesFolder) {
		this.picturesFolder = picturesFolder;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		this.serializationVersion = 3;
		out.writeObject(serializationVersion);
		out.writeObject(pubID);
		out.writeObject(name);
		out.writeObject(streamVideo);
		out.writeObject(issueList);
		if (serializationVersion > 1) {
			out.writeObject(picturesFolder);
		}
		if (serializationVersion > 2) {
			out.writeObject(attachmentsList);

		}
		if (serializationVersion > 3) {

		}
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		this.serializationVersion = (Integer) in.readObject();

		pubID = (Integer) in.readObject();
		name = (String) in.readObject();
		streamVideo = (Boolean) in.readObject();
		issueList = (ArrayList<GPEdition>) in.readObject();
		if (serializationVersion > 1) {
			picturesFolder = (String) in.readObject();
		}
		if(serializationVersion > 2) {
			attachmentsList = (ArrayList<GPAttachment>) in.readObject();
			
		}
		if (serializationVersion > 3) {
		
		}

	}

	public static ArrayList<GPPublication> fetchPublicationList(int _pubID) {
		ArrayList<GPPublication> returnArray = new ArrayList<GPPublication>();
		String urlString = null;
		urlString = BaseGPApplication.urlFormatter.formatListPubIssuesURL(
				_pubID, -1, null, true, -1, -1);
		if (urlString == null)
			return null;
		// Execute the currently overriden database operation.
		String responseStr = BaseGPApplication.urlFormatter
				.ExecuteFunction(urlString);
		if (responseStr == null) {
			Helper.oppLog(Log.DEBUG, "Response notification to GPPublication ",
					" response null");
			return null;
		} else if (BaseGPApplication.urlFormatter.hasPrefix(responseStr, "^-1^")) {
			Helper.oppLog(Log.DEBUG, "Response notification to GPPublication ",
					responseStr);
			return null;
		} else if (BaseGPApplication.urlFormatter.hasPrefix(responseStr, "^-2^")) { // too
																					// many
																					// logins...
			String reduceStr = responseStr.substring(4,
					responseStr.length() - 2); // strip the "^-2^" prefix and the last two characters
			MessageHelper.sendMaxUsersExceededMessage(reduceStr);
			return null;
		}

		String rangeToken;
		String pubStr;
		do {
			rangeToken = Tokens.pubEndToken;
			int range = responseStr.indexOf(rangeToken);
			if (range == -1)
				break;
			pubStr = responseStr.substring(0, range);
			GPPublication publication = new GPPublication();

			publication.name = GPDatabase.extractStringParamFromString("name",
					pubStr);
			publication.pubID = GPDatabase.extractIntParamFromString("id",
					pubStr);
			publication.picturesFolder = BaseGPApplication.getPicturesFolder();
			publication.streamVideo = true;
			range = pubStr.indexOf(Tokens.issueStartToken);
			if (range != -1) {
				String strIssue = pubStr.substring(range);
				publication.issueList = GPEdition.getIssueListFromXML(strIssue,
						publication);
			}

			returnArray.add(publication);
			
			String aAttachments = "<attachments>";
			String aAttachmentsEnd = "</attachments>";
			
			int range1 = pubStr.indexOf(aAttachments);
			int range2 = pubStr.indexOf(aAttachmentsEnd);
			
			if(range1 != -1 && range2 != -1)
			{
				range1 += aAttachments.length();
				String strAttach = pubStr.substring(range1,range2);
				
				publication.attachmentsList = GPAttachment.getAttachmentsListFromXML(strAttach);
			}
			
			responseStr = responseStr.substring(rangeToken.length() + pubStr.length());
		} while (responseStr.length() > 0);

		return returnArray;
	}
}
