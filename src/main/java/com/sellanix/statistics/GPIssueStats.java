/*
 * Records the reading time of one issue and holds a list of per-document stats for the pages read
 * in it. start, tick, pause, resume and stop time the whole read. Each one also forwards to the
 * stats of the current page, found by mCurrentDocID. pageChanged ends one page's visit and starts
 * the next, creating its entry if needed. The dirty flag marks unsent changes. The totals, the
 * flag and the page list are serialized and can be exported as JSON with nested page stats.
 */
package com.sellanix.statistics;

import android.os.SystemClock;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPIssueStats implements Serializable {

	private static final int SERIALIZATION_VERSION = 1;
	private int serializationVersion;
	
	/**
	 * Fields are written in a fixed order that readObject must mirror. The page list is written as
	 * one object, so each GPDocumentStats goes through its own writeObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		serializationVersion = 1;
		out.writeInt(serializationVersion);
		out.writeLong(issueID);
		out.writeObject(issueName);
		out.writeLong(numberOfReads);
		out.writeLong(lastTimeInIssue);
		out.writeLong(totalTimeInIssue);
		out.writeLong(longestTimeInIssue);
		out.writeLong(shortestTimeInIssue);
		out.writeBoolean(dirty);
		out.writeObject(docStatsList);
		
		if (serializationVersion > 1){
		}
	}  

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		
		serializationVersion = in.readInt();
		issueID = in.readLong();
		issueName = (String) in.readObject();
		numberOfReads = in.readLong();
		lastTimeInIssue = in.readLong();
		totalTimeInIssue = in.readLong();
		longestTimeInIssue = in.readLong();
		shortestTimeInIssue = in.readLong();
		dirty = in.readBoolean();
		docStatsList = (ArrayList<GPDocumentStats>) in.readObject();
		
		if (serializationVersion > 1){
		}
	}  
	
	
	
	static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.statistics";
		
	public long issueID;
	public String issueName;
	public long numberOfReads;
	public long lastTimeInIssue; // in milliseconds
	public long totalTimeInIssue; // in milliseconds
	public long longestTimeInIssue; // in milliseconds
	public long shortestTimeInIssue; // in milliseconds
	/**
	 * Set by tick and stop and cleared by the caller after a successful send. It is persisted, so
	 * unsent changes survive a reload.
	 */
	public boolean dirty;
	/**
	 * True only between start and stop. tick does nothing while it is false. It is not serialized,
	 * so an issue read back from a stream is not collecting.
	 */
	public boolean mIsCollectingData;
	public ArrayList<GPDocumentStats> docStatsList = new ArrayList();
	
	/**
	 * -1 means no current page. After deserialization it holds 0, since the constructor does not
	 * run then.
	 */
	private long mCurrentDocID;
	private long mStartTime;
	private long mTickTime;
	private long mPauseMS;
	private boolean mIsPaused;
	
	public GPIssueStats(long issue_id) {
		super();

		this.issueID = issue_id;
		numberOfReads = 0;
		lastTimeInIssue = 0;
		totalTimeInIssue = 0;
		longestTimeInIssue = 0;
		shortestTimeInIssue = -1;
		mCurrentDocID = -1;
		mStartTime = 0;
		mTickTime = 0;
		mIsPaused = false;
		mIsCollectingData = false;
	}

	public void start() {
		// this should only be called at start of the edition read
		if (mStartTime == 0) {
			numberOfReads++;
			mStartTime = SystemClock.uptimeMillis();
			mTickTime = 0;
			mPauseMS = 0;
			mIsPaused = false;
			mIsCollectingData = true;
			GPDocumentStats docStat = findDocStat(mCurrentDocID);
			if (docStat != null) {
				docStat.startVisit();
			}
		}
	}

	public void stop() {
		
		mIsCollectingData = false;
		
		// While paused, the span since the pause is left out. Example: start at 1000, pause at
		// 4000 (3000 banked), then stop while still paused gives 0 + 3000 + 0 = 3000.
		long ms =  (mIsPaused ? 0 : SystemClock.uptimeMillis() - mStartTime) + mPauseMS + mTickTime;
		lastTimeInIssue = ms;
		
		// Ticks already added their spans to the total, so only the remainder since the last tick
		// is added here.
		totalTimeInIssue += (ms - mTickTime);
		
		if (ms > longestTimeInIssue) {
			longestTimeInIssue = ms;
		}

		if (shortestTimeInIssue == -1) {
			shortestTimeInIssue = ms;
		} else if (shortestTimeInIssue > ms) {
			shortestTimeInIssue = ms;
		}
	
		// The shortest time is updated only here. tick updates just the latest and longest times.
		GPDocumentStats docStat = findDocStat(mCurrentDocID);
		if (docStat != null) {
			docStat.endVisit();
		}
		dirty = true;
		mStartTime = 0;
		mIsPaused = false;
	}

	public void tick() {
		// if tick is called and dirty is set, a send to the server may occur
		
		if (mIsCollectingData && !mIsPaused){ //skip update if paused
		
			// Elapsed time since the last start, tick or resume, plus the time banked before a
			// pause, is added to the issue. The clock then restarts so the span is counted once.
			long ms =  SystemClock.uptimeMillis() - mStartTime + mPauseMS;
			
			mTickTime += ms;
			lastTimeInIssue = mTickTime;
			totalTimeInIssue += ms;

			if (mTickTime > longestTimeInIssue) {
				longestTimeInIssue = mTickTime;
			}

			GPDocumentStats docStat = findDocStat(mCurrentDocID);
			if (docStat != null) {
				docStat.tick();
			}
			
			dirty = true;
			mPauseMS = 0;// reset pause to continue
			mStartTime = SystemClock.uptimeMillis();
		}
	
	}


	public void pause() {
		// pause time on the clock
		
		mIsPaused = true;
		// Assumes the clock is running. A second pause without resume would bank the same span
		// again.
		mPauseMS += SystemClock.uptimeMillis() - mStartTime;
		GPDocumentStats docStat = findDocStat(mCurrentDocID);
		if (docStat != null) {
			docStat.pause();
		}
	}

	public void resume() {
		// continue from pause where we left off
		mIsPaused = false;
		mStartTime = SystemClock.uptimeMillis();
		GPDocumentStats docStat = findDocStat(mCurrentDocID);
		if (docStat != null) {
			docStat.resume();
		}
	}

	/**
	 * Does nothing when the same page is reported again. The first change tries to end page -1,
	 * which normally matches no entry.
	 */
	public void pageChanged(long doc_id) {
		if (mCurrentDocID != doc_id) {
			endPage(mCurrentDocID);
			startPage(doc_id);
			mCurrentDocID = doc_id;
		}
	}

	public void startPage(long docID) {
		GPDocumentStats docStat = findDocStat(docID);

		if (docStat == null) {
			docStat = new GPDocumentStats(docID);
			docStatsList.add(docStat);
		}

		// The page's own clock starts here, separately from the issue clock, and its visit count
		// goes up by one.
		docStat.startVisit();
	}

	public void endPage(long docID) {
		GPDocumentStats docStat = findDocStat(docID);
		if (docStat != null) {
			docStat.endVisit();
		}
	}

	/**
	 * Linear scan that returns the first entry with this id, or null if there is none.
	 */
	public GPDocumentStats findDocStat(long docID) {
		GPDocumentStats ret = null;
		for (GPDocumentStats st : docStatsList) {
			if (st.docID == docID) {
				ret = st;
				break;
			}

		}

		return ret;
	}

	public String getJSONString() {
		String ret = "";
		JSONObject js;
		try {
			js = getJSONObj();
			// The pageStats array is added only when at least one page has stats. An empty string
			// is returned if building the JSON throws.
			if (docStatsList.size() > 0) {
				JSONArray pagesArray = new JSONArray();
				for (GPDocumentStats st : docStatsList) {
					pagesArray.put(st.getJSONObj());
				}
				js.put("pageStats", pagesArray);
			}
			ret = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public JSONObject getJSONObj() {

		JSONObject js = new JSONObject();

		try {
			js.put("version", SERIALIZATION_VERSION);
			js.put("issueID", issueID);
			js.put("issueName", issueName);
			js.put("numberOfReads", numberOfReads);
			js.put("lastTimeInIssue", lastTimeInIssue);
			js.put("totalTimeInIssue", totalTimeInIssue);
			js.put("longestTimeInIssue", longestTimeInIssue);
			js.put("shortestTimeInIssue", shortestTimeInIssue);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js;
	}


}
