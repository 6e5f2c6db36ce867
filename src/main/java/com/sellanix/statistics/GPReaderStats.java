/*
 * Keeps per-issue reading stats for the app, saves them as a serialized list in a GPLib folder,
 * and sends changed entries to a server on a timer. The constructor sets the folder, loads the
 * saved list and starts a Timer. Each timer run checks canSendStats, then ticks the issues that
 * are collecting and sends dirty ones. The server's reply can change how often sends happen.
 * Reader events (start, stop, pause, resume, page change) are passed to the GPIssueStats matching
 * the edition's issue id. stop also saves the list to disk.
 */
package com.sellanix.statistics;

import Helpers.FileUtilities;
import Helpers.Helper;

import JSON.JSONUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.LiveURLFormatter;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GPReaderStats {

	public static String TAG = "com.sellanix.statistics";
	/**
	 * Static and reassigned by each constructor, so every instance saves to and loads from the
	 * most recently created folder.
	 */
	public static String statsPath ="";
	public static String statsFileName = "GPStats";

    public long statsUpdateInterval;
    /**
     * Counts timer runs since the last allowed send. It is used only when statsUpdateInterval is
     * zero or more.
     */
    public long intervalsSinceLastSend;
  
	public Timer updateStatsTimer = null;
		
	public ArrayList<GPIssueStats> issueStatsList = new ArrayList();
	
	/**
	 * True only when there is an active network and it reports being connected. Any connected
	 * network counts, without checking that the server can be reached.
	 */
	public static boolean isInternetReachable()
	{
	  ConnectivityManager connectivityManager = 
	        (ConnectivityManager) BaseGPApplication.
	        getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	  return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	

	public GPReaderStats(){
		
		statsPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(), "GPLib");
		loadStats(statsPath,statsFileName);
	
		startTimerTask();
	}
	
	public void startTimerTask(){
		
		// A second call keeps the existing timer and leaves the interval and counter untouched.
		if (updateStatsTimer == null){
	        //set a new Timer
			statsUpdateInterval = -1;
        	intervalsSinceLastSend = 0;
        	
        	updateStatsTimer = new Timer();
        	//schedule the timer, after the first 6000ms the TimerTask will run every 60000ms
        	updateStatsTimer.schedule(new TimerTask()
        	{
        		@Override
        		public void run() {
        			Helper.oppLog(Log.DEBUG, TAG, "statsUpdateTick" );
        			
        			// Runs on the Timer's own thread. tick and sendStatsToServer are synchronized,
        			// so they share this object's lock with start and saveStats.
        			if (canSendStats()){ 
        				tick();
        				sendStatsToServer();
        			}
        			
        		}
        	}, 1000*60*1/10, 1000*60*1);// update once a minute interval starting after 1/10 minute
        	
		}
		
	}
	
	/**
	 * Creates the issue entry on first use. Issue start ignores repeat calls until stop.
	 */
	public synchronized void start(GPEdition ed){
		Helper.oppLog(Log.DEBUG,TAG,"start:"+ed.name);
		GPIssueStats issueStat = findIssueStat(ed.issueID);
		
		if (issueStat == null) {
			issueStat = new GPIssueStats(ed.issueID);
			issueStatsList.add(issueStat);
		}
		
		issueStat.start();
	}
	
	public void stop(GPEdition ed){
		
		Helper.oppLog(Log.DEBUG,TAG,"stop:"+ed.name);
		GPIssueStats issueStat = findIssueStat(ed.issueID);
		
		if (issueStat != null){
		    issueStat.stop();
		}
		// Saves even when no entry matched, writing the current list as it is.
		saveStats(statsPath, statsFileName);
	}
	
	public void pause(GPEdition ed){
		Helper.oppLog(Log.DEBUG,TAG,"pause:"+ed.name);
		GPIssueStats issueStat = findIssueStat(ed.issueID);
		
		if (issueStat != null){
		    issueStat.pause();
		}
		
	}
	
	public void resume(GPEdition ed){
		Helper.oppLog(Log.DEBUG,TAG,"resume:"+ed.name);
		GPIssueStats issueStat = findIssueStat(ed.issueID);
		
		if (issueStat != null){
		    issueStat.resume();
		}
		
	}
	
	public void changePage(GPDocument doc) {

		
		Helper.oppLog(Log.DEBUG,TAG,"changepage:"+doc.docName);
		
		GPIssueStats issueStat = findIssueStat(doc.issue.issueID);
		
		if (issueStat != null){
			
		    // doc.docID must be a decimal integer string, or parseInt throws
		    // NumberFormatException. Events for issues that were never started are ignored.
		    issueStat.pageChanged(Integer.parseInt(doc.docID));
		}
		
	}
	
	public GPIssueStats findIssueStat(long issueID){
		
		GPIssueStats ret= null;
		
		for(GPIssueStats st:issueStatsList){
			
			if (st.issueID == issueID){
				ret = st;
				break;
			}
		
		}
		
		return ret;
	}
	
	
	public synchronized void tick(){
		
		// skip if none, save time on loops
		// also if no internet access, skip updates
		if (issueStatsList.size() > 0  && isInternetReachable())
		{
		
			for(GPIssueStats st:issueStatsList){
				
				if (st.mIsCollectingData){
                    st.tick();
                }
			}
		
		}

	}
	

	
	/**
	 * Changes the counter, so it must be called once per timer run. Example with interval 5: runs
	 * 1 to 4 return false, and run 5 returns true and resets the counter. An interval of 0 returns
	 * true on every run.
	 */
	public boolean canSendStats(){
		
		boolean ret = false;
		
		//-2 = absolute end
		//-1 = always
		//0 or more minute intervals
		if (statsUpdateInterval != -2){
		    if (statsUpdateInterval == -1){
		    	ret = true;
		    }
		    else {
		    	this.intervalsSinceLastSend++;
		    	if (this.intervalsSinceLastSend >= this.statsUpdateInterval){
				    this.intervalsSinceLastSend = 0;
					ret = true;
				}
			}
		    
		}
		
		return ret;
	}
	
	
	public void updateStatsInterval(String json){
		
		//set internal data for update interval
		JSONObject jsonObj = JSONUtils.getJSONObject(json);
		
		if (jsonObj != null){
			
			int value = JSONUtils.getJSONInteger(jsonObj, "updateMinutes");
			
			// A -1 result leaves the interval unchanged, so a reply can switch to a minute count
			// or to -2 (stop sending) but not back to -1 (always).
			if (value != -1){
				statsUpdateInterval = value;
			}
		}
		
	}

	
	public synchronized void sendStatsToServer()
	{
		Helper.oppLog(Log.DEBUG, TAG, "sendStatsToServer:begins ");
	
		if (issueStatsList.size() > 0){
			
			if (isInternetReachable()){
			
				boolean didSomething = false;
				
				for(GPIssueStats st:issueStatsList){
					if (st.dirty){
						Helper.oppLog(Log.DEBUG, TAG, "sendStatsToServer:dirtystatsfound");
						// Any non-empty reply counts as success. An empty reply leaves the entry
						// dirty, so the next allowed run sends it again.
						String json = LiveURLFormatter.sendCustomStatisticsData("ReaderStats", st.getJSONString());
						if (json.length()>0){
							st.dirty = false;
							didSomething=true;
							updateStatsInterval(json);
							Helper.oppLog(Log.DEBUG, TAG, "statsUpdateSuccess: " + st.getJSONString() + " ["+json+"]");
						}
						else {
							Helper.oppLog(Log.DEBUG, TAG, "statsUpdateFails: "  + st.getJSONString());
						}
					}
				}
				
				// Only successful sends cleared flags, so the file is rewritten only then.
				if (didSomething){
					saveStats(statsPath, statsFileName);
				}
			}
			else {
				Helper.oppLog(Log.DEBUG, TAG, "sendStatsToServer: noInternet, skipping updates");
			}
		}
		else {
			Helper.oppLog(Log.DEBUG, TAG, "sendStatsToServer:nothing to send ");
		}
		
		Helper.oppLog(Log.DEBUG, TAG, "sendStatsToServer:ends ");
	}
	


	public synchronized Boolean saveStats(String appPath, String filename){
		Boolean ret = false;
		FileOutputStream fos = null;
		ObjectOutputStream oo = null;

		try {
			// delete the file if it exists, then save
			FileUtilities.deleteFileFromDisc(appPath, filename);
			// make a new empty file
			File file = new File(appPath, filename);
			// then save the list
			fos = new FileOutputStream(file);
			oo = new ObjectOutputStream(fos);
			// ret becomes true only after the whole list has been written. Failures in flush or
			// close are printed but do not change the result.
			oo.writeObject(issueStatsList);
			ret = true;
		} catch (IOException ex) {
			Helper.oppLog(Log.ERROR, TAG + " : saveStats ", ex.toString());
		} finally {
			try {
				if (oo != null) {
					oo.flush();
					oo.close();
				}
				if (fos != null) {
					fos.close();
				}

			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		return ret;
	}

	
	public Boolean loadStats(String appPath, String filename){
		Boolean retval = true;
		FileInputStream fis = null;
		ObjectInputStream oi = null;
		try {
			File file = new File(appPath, filename);
			// a missing file is not an error
			if (file.exists()) {
				fis = new FileInputStream(file);
				oi = new ObjectInputStream(fis);
				// The list is replaced only after a full read succeeds. A missing file or a failed
				// read leaves the current list unchanged.
				issueStatsList = (ArrayList<GPIssueStats>) oi.readObject();
			}

		} catch (Exception ex) {
			// Any failure, including a class or format mismatch in the file, returns false rather
			// than throwing.
			retval = false;
			Helper.oppLog(Log.ERROR, TAG + " : loadStats ", ex.toString());
		} finally {
			try {
				if (oi != null) {
					oi.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		return retval;
	}

	
	
	
	
}
