package com.sellanix.gp;

import Helpers.Helper;

import android.content.Context;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.database_access.IBaseURLFormatter;

public class GPUser
{
	private static String userName = "";
	private static String password = "";
	private static String ticketID = "";
	private static Boolean isLoggedOn = false;
	private static int userID = -1;
	public static String TAG = "com.sellanix.gp.GPUser";
	Context context;
	
	public GPUser(String userName, String password)
	{
		GPUser.userName=userName;
		GPUser.password=password;
		GPUser.isLoggedOn=false;
		this.context=BaseGPApplication.getAppContext();
		
	}
	
	public static Boolean logon(IBaseURLFormatter urlFormatter)
	{
		isLoggedOn=false;
		if(urlFormatter == null)
			return false;
		if(urlFormatter.requiresLogin())
		{
			String urlString = BaseGPApplication.getURLFormatter().formatLoginURL(userName, password);
			
			//Execute the currently overriden database operation.
			String responseStr = BaseGPApplication.urlFormatter.ExecuteFunction(urlString);
			
			if (responseStr == null)
			{
				Helper.oppLog(Log.DEBUG, "Login error:: ", " response null");
				return false;
			}
			if (responseStr.length() == 0)
			{
				Helper.oppLog(Log.DEBUG, "Login error:: ", " response length zero");
				return false;
			}
			if (BaseGPApplication.urlFormatter.hasPrefix(responseStr, "@@^-1^"))
			{
				Helper.oppLog(Log.DEBUG, "Login failed", responseStr);
				return false;
			}
			userID=GPDatabase.extractIntParamFromString("id",responseStr);
			ticketID=GPDatabase.extractStringParamFromString("ticket_id",responseStr);
			isLoggedOn=true;
		}
		else
		{
			userID=-1;
			ticketID="-1";
			isLoggedOn=true;
		}
		return true;
		
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		GPUser.userName = userName;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		GPUser.password = password;
	}

	public static String getTicketID() {
		return ticketID;
	}

	public static void setTicketID(String ticketID) {
		GPUser.ticketID = ticketID;
	}

	public static Boolean getLoggedOn() {
		return isLoggedOn;
	}

	public static void setLoggedOn(Boolean isLoggedOn) {
		GPUser.isLoggedOn = isLoggedOn;
	}

	public static int getUserID() {
		return userID;
	}

	public static void setUserID(int userID) {
		GPUser.userID = userID;
	}
	
	
}
