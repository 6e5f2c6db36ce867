/*
 * Plays one video in a WebView inside a full-screen activity, picked by the "VIDEOID" and "TYPE"
 * intent extras. For Vimeo and the default YouTube case it fills a raw HTML template with the id
 * and a 16:9 size and loads it as inline data. For MYMOVIES it packs slash-separated id fields
 * into a JSON query URL and loads that URL. The nested chrome client moves the WebView between
 * MainLayout and FullScreenView when the page enters or leaves full screen. The lifecycle
 * overrides pause, resume and tear down the WebView, and notify the reader statistics.
 */
package com.sellanix.viewcontrollers;

import Helpers.Helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class  YouTubeVimeo extends Activity 
{
	/**
	 * The three layouts are bound in onCreate; the chrome client hides MainLayout and Bar while
	 * the WebView sits in FullScreenView.
	 */
	public RelativeLayout FullScreenView      = null;
	public RelativeLayout MainLayout 		   = null;
	public RelativeLayout Bar 				   = null;
	
	/**
	 * Stays null unless both extras are present; finish sets it back to null, and every lifecycle
	 * method checks for null before touching it.
	 */
	public WebView mWebView = null;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tubemain);
		
		MainLayout = (RelativeLayout)findViewById(R.id.mainlayout);
		FullScreenView = (RelativeLayout)findViewById(R.id.fullscreenlayout);
		Bar = (RelativeLayout)findViewById(R.id.bar);
		
		//Read the video id and type out of the extras
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			String videoid = extras.getString("VIDEOID");
			String type = extras.getString("TYPE");
			double screenwidth = BaseGPApplication.getScreenWidth();
			BaseGPApplication.getScreenHeight();

			// If either extra is missing, the event is only logged and no WebView is created.
			if(videoid == null || type == null) Helper.oppLog(Log.DEBUG,"youtubevimeo", "error : no extras");
			else
			{
				if(videoid != null && type != null)
				{
					double newwidth = 0.0;
					// Converts the pixel width to density-independent units, since newwidth starts
					// at 0; e.g. 1080 px at density 3.0 gives 360, so the height is 202.5, cut to
					// 202 by the int casts.
					newwidth = Math.round((screenwidth - newwidth) / this.getApplicationContext().getResources().getDisplayMetrics().density);
					// 16:9 aspect ratio
					double newheight = newwidth * 0.5625;
					// Decides below between loading a remote URL and loading the built string as
					// inline HTML.
					boolean  loadAsURL = false;
					String url = "";
					if(type.equalsIgnoreCase("VIMEO"))
					{
						url = buildHTMLStringPage(readTextFromResource(R.raw.vimeo), videoid, (int)newwidth, (int)newheight);
					}
					else if(type.equalsIgnoreCase("MYMOVIES"))
					{
						loadAsURL = true;
						// Fields are positional: "a/b/c" sets fullfilenameid, movieid and
						// movietouristid and leaves the rest empty; anything past the sixth field
						// is ignored.
						String[] ids = videoid.split("/");
						String fullfilenameid	 = "";
						String movieid    = "";
						String movietouristid	  = ""; 
						String publicationid	 = "";
						String guid        	 = "";
						String description = "";
						
						if(ids.length > 0) fullfilenameid = ids[0];
						if(ids.length > 1) movieid = ids[1];
						if(ids.length > 2) movietouristid = ids[2];
						if(ids.length > 3) publicationid = ids[3];
						if(ids.length > 4) guid = ids[4];
						if(ids.length > 5) description = ids[5];
						
						url = buildHTMLStringMyMovies( fullfilenameid, movieid, movietouristid, publicationid, guid, description,(int)newwidth, (int)newheight);
						Helper.oppLog(Log.INFO, "videourl",url);
					}
					else
					{
						// Any TYPE other than VIMEO or MYMOVIES, compared case-insensitively,
						// falls through to the YouTube template.
						url = buildHTMLStringPage(readTextFromResource(R.raw.youtube), videoid, (int)newwidth, (int)newheight);
					}
					 
					mWebView = new WebView(this); 
					MainLayout.addView(mWebView);
					// Cache is cleared and a blank page loaded before the settings are applied and
					// the real content is loaded further down.
					mWebView.clearCache(true);
					mWebView.loadUrl("about:blank");
					CookieManager.getInstance().setAcceptCookie(true);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					
					mWebView.setLayoutParams(params);
					mWebView.getSettings().setJavaScriptEnabled(true); 
			        mWebView.setWebChromeClient(new MyChromeClient()); 
			        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			        mWebView.getSettings().setLoadWithOverviewMode(true);
			        mWebView.getSettings().setDomStorageEnabled(true);
			        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10");
			        mWebView.getSettings().setBuiltInZoomControls(true);
					if(loadAsURL)
					{
						mWebView.loadUrl(url);
					}
					else
					{
						// With a null base URL the template is rendered straight from the string,
						// decoded as UTF-8.
						mWebView.loadDataWithBaseURL(null, url,"text/html" ,"utf-8",null);
					}
					// Zero is a fully transparent colour, so the layout behind the WebView shows
					// through.
					mWebView.setBackgroundColor(0);
					//Wire up the close button
					Button btn = (Button)findViewById(R.id.closebtn);
					btn.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							Helper.oppLog(Log.INFO, "", "Close Button Clicked");
							finish();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Halts playback by stopping loads, blanking and clearing the WebView and turning off
	 * JavaScript, then drops the reference so that later calls in onPause skip the WebView.
	 */
	@Override
	public void finish() 
	{
		if (mWebView != null)
		{ 
			Helper.oppLog(Log.INFO, "", "Stopping playback" );
			mWebView.stopLoading();
			mWebView.loadUrl("");
			mWebView.reload();
			mWebView.clearView();
			mWebView.clearCache(true);
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView = null; 
		} 
		 super.finish(); 
	}
	
	@Override 
    protected void onPause() 
    {
		if ( BaseGPApplication.readerStats != null ) 
		{
			// Only readerStats is null-checked; readerManager is assumed to be set whenever
			// readerStats is.
			BaseGPApplication.readerStats.pause( BaseGPApplication.readerManager.issue );
		}
		if (mWebView != null) 
		{ 
			Helper.oppLog(Log.INFO, "", "Pausing playback");
	         try {
	                // WebView.onPause is looked up and invoked by reflection, and any exception is
	                // swallowed so the activity still pauses.
	                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null);
	        } catch(Exception e) {}
		} 
		super.onPause(); 
    } 
	
	@Override 
    protected void onResume() 
    { 
		if ( BaseGPApplication.readerStats != null ) 
		{
			BaseGPApplication.readerStats.resume( BaseGPApplication.readerManager.issue );
		}
		if (mWebView != null) 
		{ 
			Helper.oppLog(Log.INFO, "", "Resuming playback");
	         try {
	         		// Same reflective pattern as in onPause, calling WebView.onResume.
	         		Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWebView, (Object[]) null);
	         } catch(Exception e) {}
		} 
		super.onResume(); 
    } 
	
	@Override 
    public void onBackPressed() 
	{ 
           // Runs the WebView teardown before the default back handling closes the activity.
           finish(); 
           super.onBackPressed(); 
	} 
	
	private class MyChromeClient extends WebChromeClient
	{ 
	   
		public void onShowCustomView(View view, CustomViewCallback callback) 
		{ Log.i("","onShowCustomView called"); 
		   // Tells the page at once that its custom view is hidden, and instead shows the WebView
		   // itself alone in FullScreenView with the bar and main layout hidden.
		   callback.onCustomViewHidden();
		   removeViewFromCurrentParent();
		   Bar.setVisibility(View.GONE);
		   MainLayout.setVisibility(View.GONE);
		   FullScreenView.addView(mWebView);
		}
			
		private void removeViewFromCurrentParent()
	   	{
	   		// A view may have only one parent, so it must be detached before addView moves it to
	   		// the other layout.
	   		ViewGroup p = (ViewGroup)mWebView.getParent() ;
	   		if(p != null) p.removeView(mWebView); 
	   	}
	    
		public void onHideCustomView() 
	    {
			 Log.i("","onHideCustomView called");
			 // Undoes onShowCustomView by putting the WebView back in MainLayout and showing the
			 // bar and main layout again.
			 removeViewFromCurrentParent();
		     MainLayout.addView(mWebView);
		     Bar.setVisibility(View.VISIBLE);
		     MainLayout.setVisibility(View.VISIBLE);
	    }   
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Forces a redraw after rotation, since the activity is not recreated on this path.
		if (mWebView != null) mWebView.invalidate();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Replaces every placeholder occurrence; the id is HTML-encoded, and the sizes become plain
	 * decimals, e.g. 360 becomes "360".
	 */
	public String buildHTMLStringPage(String sInString, String ImageID, int imageWidth, int imageHeight)
	{
		sInString = sInString.replace("_IMAGEID_", TextUtils.htmlEncode(ImageID));
		sInString = sInString.replace("_IMAGEWIDTH_", imageWidth+"");
		sInString = sInString.replace("_IMAGEHEIGHT_",imageHeight+"");
		return sInString;
	}

	/**
	 * guid goes into both "fti" and "mti", and publicationid into both "pid" and "configloc". A
	 * JSONException is only printed, so the URL carries whatever keys were put before it.
	 */
	public String buildHTMLStringMyMovies(String fullfilenameid,String movieid,String movietouristid,String publicationid,String guid,String description, int imageWidth, int imageHeight)
	{
		String url;
		
		JSONObject object = new JSONObject();
		
		try 
		{
			object.put("fid", fullfilenameid);
			object.put("mid", movieid);
			object.put("mtid", movietouristid);
			object.put("fti", guid);
			
			object.put("mti", guid);
			object.put("pid", publicationid);
			object.put("share", description);
			
			object.put("width", String.format("%d", imageWidth));
			object.put("height", String.format("%d", imageHeight));
			object.put("configloc", publicationid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The JSON text is percent-encoded with Uri.encode so that it fits into a single query
		// parameter.
		url = String.format("http://mymovies.publisher.example/getmovie?json=%s", Uri.encode(object.toString()));
		
		return url;
	}
	
	private String readTextFromResource(int resourceID)
	{
	    // Copies the resource one byte at a time and decodes it with the platform default charset;
	    // if a read fails, the method returns an empty string.
	    InputStream raw = getResources().openRawResource(resourceID);
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();

	    int i;
	    String s = "";
	    	try
	    	{
	    		i = raw.read();
	    		while (i != -1)
	    		{
	    			stream.write(i);
	    			i = raw.read();
	    		}
	    		if(stream != null) s = stream.toString();
	    	}
	    	catch (IOException e)
	    	{
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		try 
	    		{
		    		if(raw != null)raw.close();
		    		if(stream != null)stream.close();
	    		} 
	    		catch (IOException e) 
	    		{
	    			e.printStackTrace();
	    		}
	    	}
	    return s;
	}
}
