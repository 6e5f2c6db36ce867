/*
 * Records how long and how often one document is viewed: the visit count, the length of the latest
 * visit, a running total, and the longest and shortest visits, all timed with the uptime clock.
 * startVisit starts the clock. tick adds elapsed time to the totals during a visit. pause and
 * resume keep a paused gap out of the count. endVisit closes the visit. Only the id, name and
 * totals are serialized and exported to JSON; the clock fields are not.
 */
package com.sellanix.statistics;

import android.os.SystemClock;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GPDocumentStats implements Serializable {

	private static final int SERIALIZATION_VERSION = 1;
	/**
	 * Set to the stream's version by readObject and to 1 by writeObject; nothing branches on it
	 * yet.
	 */
	private int serializationVersion;
	
	/**
	 * Writes the version, then the seven persisted fields in an order readObject must match
	 * exactly. The clock fields are not written, so a restored object holds zero in them until
	 * startVisit runs.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		serializationVersion = 1;
		out.writeInt(serializationVersion);
		out.writeLong(docID);
		out.writeObject(docName);
		out.writeLong(numberOfVisits);
		out.writeLong(lastVisitTime);
		out.writeLong(totalTimeInFeature);
		out.writeLong(longestTimeInFeature);
		out.writeLong(shortestTimeInFeature);
		if (serializationVersion > 1){
		}
	}  

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		serializationVersion = in.readInt();
		docID = in.readLong();
		docName = (String) in.readObject();
		numberOfVisits = in.readLong();
		lastVisitTime = in.readLong();;
		totalTimeInFeature = in.readLong();;
		longestTimeInFeature = in.readLong();;
		shortestTimeInFeature = in.readLong();
		if (serializationVersion > 1){
		}
	}  
	
	
	static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.statistics";

	public long docID;
	public String docName;
	public long numberOfVisits;
	public long lastVisitTime; // in milliseconds
	public long totalTimeInFeature; // in milliseconds
	public long longestTimeInFeature; // in milliseconds
	public long shortestTimeInFeature; // in milliseconds

	private long mStartTime;
	private long mTickTime;
	private long mPauseMS;

	public GPDocumentStats(long feature_id) {
		super();

		this.docID = feature_id;
		numberOfVisits = 0;
		lastVisitTime = 0;
		totalTimeInFeature = 0;
		longestTimeInFeature = 0;
		// -1 means no visit has ended yet, so the first endVisit always sets the shortest time.
		shortestTimeInFeature = -1;
		mStartTime = -1;
		mTickTime = 0;
		mPauseMS = 0;
	}

	public void startVisit() {
		mStartTime = SystemClock.uptimeMillis();
		mTickTime = 0;
		mPauseMS = 0;
		numberOfVisits++;
	}

	public void endVisit() {
		// in milliseconds

		long ms = SystemClock.uptimeMillis() - mStartTime + mPauseMS + mTickTime;
		lastVisitTime = ms;

		// Earlier ticks already added their share, so only the span since the last tick goes into
		// the total. In the example that is 69000 - 60000 = 9000.
		totalTimeInFeature += (ms - mTickTime);

		if (ms > longestTimeInFeature) {
			longestTimeInFeature = ms;
		}
		if (shortestTimeInFeature == -1) {
			shortestTimeInFeature = ms;
		} else if (shortestTimeInFeature > ms) {
			shortestTimeInFeature = ms;
		}
	}

	public void tick() {
		// Time since the last start or tick, plus any time banked by pause, is added to both the
		// visit's running time and the total. Restarting the clock below keeps the next tick or
		// endVisit from counting the same span again.
		long ms =  SystemClock.uptimeMillis() - mStartTime + mPauseMS;

		mTickTime += ms;
		lastVisitTime = mTickTime;
		totalTimeInFeature += ms;

		if (mTickTime > longestTimeInFeature) {
			longestTimeInFeature = mTickTime;
		}

		mPauseMS = 0;// reset pause to continue
		mStartTime = SystemClock.uptimeMillis();

	}

	public void pause() {
		// pause time on the clock
		mPauseMS += SystemClock.uptimeMillis() - mStartTime;
	}

	public void resume() {
		// continue from pause where we left off
		mStartTime = SystemClock.uptimeMillis();
	}

	public JSONObject getJSONObj() {

		JSONObject js = new JSONObject();

		try {
			js.put("version", SERIALIZATION_VERSION);
			js.put("docID", docID);
			js.put("docName", docName);
			js.put("numberOfVisits", numberOfVisits);
			js.put("lastVisitTime", lastVisitTime);
			js.put("totalTimeInFeature", totalTimeInFeature);
			js.put("longestTimeInFeature", longestTimeInFeature);
			js.put("shortestTimeInFeature", shortestTimeInFeature);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js;
	}

}
