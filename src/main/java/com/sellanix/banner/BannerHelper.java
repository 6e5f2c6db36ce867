/*
 * Loads banner settings and turns them into Bannerdata lists. LoadBannerSettings returns
 * banner.json from the attachments folder as text, or null when the file is absent or zero bytes.
 * buildbannerArrays clears the caller's list and fills it from the JSON array named by type,
 * copying order, url and attachmentID into each entry.
 */
package com.sellanix.banner;

import Helpers.FileUtilities;
import Helpers.Helper;

import JSON.JSONUtils;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class BannerHelper
	{
		public static String LoadBannerSettings(  )
		{
			String bannerjsonpath = BaseGPApplication.AttachmentsFolderPath + "/banner.json";
			if( FileUtilities.fileExistsAndIsNotZeroBytes( bannerjsonpath, Constants.NO ) )
			{
				return FileUtilities.getXMLFile( bannerjsonpath );
			}
			else
			{
				return null;
			}
		}
		
		public static void buildbannerArrays( JSONObject jsonObj , ArrayList<Bannerdata> bd, String type)
		{

			try
			{
				// Clearing first means a parse failure leaves only the entries added before the
				// error, or none if the array itself is missing.
				bd.clear();
				JSONArray banners = jsonObj.getJSONArray( type );
				for( int i = 0; i < banners.length(); i++ )
				{
					
					Bannerdata data = new Bannerdata();
				
					data.order = JSONUtils.getJSONInteger( (JSONObject) banners.get( i ), "order" );
					data.linkurl = JSONUtils.getJSONString( (JSONObject) banners.get( i ), "url" );
					data.attachement_id = JSONUtils.getJSONInteger( (JSONObject) banners.get( i ), "attachmentID" );
					
					bd.add( data );
					
				}
			}
			catch( JSONException e )
			{
				// Errors are only logged, so callers cannot tell a failed parse from an empty
				// array.
				Helper.oppLog( Log.ERROR, "BaseStoreViewController", "Error parsing portrait banners json" );
			}
		}
	}
