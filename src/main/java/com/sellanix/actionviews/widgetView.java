/*
 * Hosts an HTML widget in a web view sized from its placement and lets the page's JavaScript reach
 * native storage and mail by navigating to colon-separated URLs. The constructor configures the
 * web view. startTheWidget then picks the landing page from the widget's folder under the app
 * files directory, installs myWebClient and loads the page. Every navigation from the page goes
 * through myWebClient to loadPList, which either reads or writes a plist dictionary, calls back
 * into the page, starts a mail intent, or loads the URL as an ordinary page.
 */
package com.sellanix.actionviews;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.widgetAction;
import com.sellanix.gp.GPDocument;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.ReaderManager;
import com.welmetix.PList;
import com.welmetix.PListHelper;

import java.io.File;
import java.util.ArrayList;

public class widgetView extends BaseView
{
	public static String	TAG				= "com.sellanix.actionview.widgetView";

	public Context		widgetViewContext;

	public widgetAction	wAction;
	/**
	 * Created in the constructor and added to this view by startTheWidget only when it has no
	 * parent, so repeated starts reuse one instance.
	 */
	public OppWebView	webview;

	public widgetView( Context viewContext, widgetAction wAct, BasePageViewController pVC, GPTabletActionPlacement tap, double scalingRatio )
	{
		super( viewContext );
		widgetViewContext = viewContext;
		wAction = wAct;
		parentController = pVC;
		placement = tap;

		webview = new OppWebView( view_context );
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			(int) ( placement.width * scalingRatio ), (int) ( placement.height * scalingRatio ) );
		webview.setLayoutParams( params );
		webview.setVerticalScrollBarEnabled( false );
		webview.setHorizontalScrollBarEnabled( false );
		webview.setBackgroundColor( Color.TRANSPARENT );
		webview.getSettings().setLoadWithOverviewMode( true );
		webview.getSettings().setUseWideViewPort( false );
		// Initial scale is a percentage, so a ratio of 0.75 gives 75, matching the page to the
		// scaled layout size.
		int r = (int) ( 100.0 * scalingRatio );
		webview.setInitialScale( r );
		webview.setPadding( 0, 0, 0, 0 );
		webview.setAllowScroll( 0 );
		// Scrolling and zoom are off by default and turned on only for widgets flagged scaleToFit.
		if( wAct.scaleToFit )
		{
			webview.setAllowScroll( 1 );
			webview.setVerticalScrollBarEnabled( true );
			webview.setHorizontalScrollBarEnabled( true );
			webview.getSettings().setBuiltInZoomControls( true );
		}

		webview.getSettings().setJavaScriptEnabled( true );
		webview.getSettings().setPluginState( WebSettings.PluginState.ON );
		webview.getSettings().setDomStorageEnabled( true );
	}

	/**
	 * Only replaces the field; the web view keeps the layout size computed in the constructor.
	 */
	public void setNewPlacementPosition( GPTabletActionPlacement thePlacement )
	{
		placement = thePlacement;
	}

	public void startTheWidget( String path )
	{
		if( webview == null )
		{
			return;
		}

		// Prefers WIDGETS/<widgetName>/default.html; if neither that nor the Assets page exists,
		// this default path is still loaded.
		String widgetLandingPage = (BaseGPApplication.getAppContext().getFilesDir().toString() + "/WIDGETS/" + wAction.widgetName + "/default.html");

		// fall back to the page in the Assets folder when it exists
		if( !FileUtilities.fileExists( widgetLandingPage ) )
		{
			String widgetLandingPage2 = (BaseGPApplication.getAppContext().getFilesDir().toString() + "/WIDGETS/" + wAction.widgetName + "/Assets/" + wAction.widgetName + ".html");
			if( FileUtilities.fileExists( widgetLandingPage2 ) )
			{
				widgetLandingPage = widgetLandingPage2;
			}
		}

		widgetLandingPage = "file:///" + widgetLandingPage;

		showLoadedFiles( widgetLandingPage );

		// The client must be set before loadUrl so that navigations from the landing page are
		// routed through loadPList.
		webview.setWebViewClient( new myWebClient() );
		webview.loadUrl( widgetLandingPage );

		if( webview.getParent() == null )
		{
			addView( webview );
		}
	}

	/**
	 * Converts the array to path strings in the same order; a null array would throw here, so
	 * callers check first.
	 */
	public static ArrayList<String> getFiles( File[] files )
	{
		ArrayList<String> items = new ArrayList<String>();
		for( File file : files )
			items.add( file.getPath() );

		return items;
	}

	/**
	 * Debug logging of the widget folder's contents; returns early when the folder is missing or
	 * unreadable, since listFiles then yields null.
	 */
	public void showLoadedFiles( String path )
	{
		String str = BaseGPApplication.getAppContext().getFilesDir().toString() + "/WIDGETS/" + wAction.widgetName + "/";
		File f = new File( str );
		File[] filelist = f.listFiles();
		if( filelist == null )
		{
			return;
		}
		ArrayList<String> filepaths = getFiles( filelist );
		ArrayList<String> files = new ArrayList<String>();
		for( String p : filepaths )
		{
			String[] s = p.split( "/" );
			files.add( s[s.length - 1] );
			Helper.oppLog( Log.DEBUG, "loaded files", p );
		}
		Helper.oppLog( Log.DEBUG, filelist.toString(), "" );
	}

	/**
	 * Selects storage shared across the library when the command matches its global variant,
	 * otherwise storage in the current issue's folder.
	 */
	private String getPath( String val, String val2 )
	{
		ReaderManager rm = BaseGPApplication.getReaderManager();
		GPDocument doc = rm.currentDoc.l_document;
		return val.equals( val2 ) ? BaseGPApplication.getLibrary().getLibraryPath() : doc.getIssue().getIssueFolder();
	}

	private String getFile( String val, String val2 )
	{
		return val.equals( val2 ) ? "globalWebCache" : "webCache";
	}

	private static String escapeForScript( String s )
	{
		if( s == null )
		{
			return null;
		}
		StringBuilder sb = new StringBuilder( s.length() );
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if( c < 128 && Character.isLetterOrDigit( c ) )
			{
				sb.append( c );
			}
			else
			{
				sb.append( String.format( "\\u%04x", (int) c ) );
			}
		}
		return sb.toString();
	}

	/**
	 * Expects exactly four parts, for example oppolisreader:setKeyValue:score:10 stores score=10
	 * in the issue's webCache plist, while oppolisreader:getGlobalKeyValue:score:onScore calls
	 * onScore with the value from the library's globalWebCache. A value containing a colon yields
	 * more than four parts and falls through to the plain load at the end.
	 */
	public boolean loadPList( String requestURL, WebView view )
	{
		String[] components = requestURL.split( "\\:" );
		String path, file;

		// handle reads and writes to the cache
		if( components.length == 4 && components[0].equals( "oppolisreader" ) )
		{
			if( components[1].equals( "setKeyValue" ) || components[1].equals( "setGlobalKeyValue" ) )
			{
				path = getPath( components[1], "setGlobalKeyValue" );
				file = getFile( components[1], "setGlobalKeyValue" );
				PList plist = PListHelper.loadAPList( path, file );
				if( plist == null )
				{
					plist = new PList();
				}
				plist.webDict.put( components[2], components[3] );
				// A failed save is only logged; true is still returned, so the page gets no signal
				// either way.
				if( PListHelper.savePList( path, file, plist ) )
				{
					return true;
				}
				Helper.oppLog( Log.DEBUG, "WidgetView", "Failed to save dictionary" );
				return true;
			}
			else if( components[1].equals( "getKeyValue" ) || components[1].equals( "getGlobalKeyValue" ) )
			{
				path = getPath( components[1], "getGlobalKeyValue" );
				file = getFile( components[1], "getGlobalKeyValue" );
				PList plist = PListHelper.loadAPList( path, file );
				String value;
				if( plist != null )
				{
					value = plist.webDict.get( components[2] );
				}
				else
				{
					// A missing plist reports "0"; a present plist without the key gives null,
					// which concatenates as the text null.
					value = "0";
				}
				view.loadUrl( "javascript:" + components[3] + "('" + escapeForScript( value ) + "')" );
				return true;
			}
			else if( components[1].equals( "getKeyValueString" ) || components[1].equals( "getGlobalKeyValueString" ) )
			{
				path = getPath( components[1], "getGlobalKeyValueString" );
				file = getFile( components[1], "getGlobalKeyValueString" );
				PList plist = PListHelper.loadAPList( path, file );
				String value;
				if( plist != null )
				{
					value = plist.webDict.get( components[2] );
				}
				else
				{
					value = "0";
				}
				view.loadUrl( "javascript:" + components[3] + "('" + escapeForScript( value ) + "')" );
				return true;
			}
		}
		// handle ecommerce and mail
		if( components.length == 4 && components[0].equals( "ecommerce" ) )
		{
			// Ecommerce data always lives in the current issue's folder under the file name
			// ecommerce, with no global variant.
			ReaderManager rm = BaseGPApplication.getReaderManager();
			GPDocument doc = rm.currentDoc.l_document;
			if( components[1].equals( "setKeyValue" ) )
			{
				path = doc.getIssue().getIssueFolder();
				file = "ecommerce";
				PList plist = PListHelper.loadAPList( path, file );
				if( plist == null )
				{
					plist = new PList();
				}
				plist.webDict.put( components[2], components[3] );
				if( PListHelper.savePList( path, file, plist ) )
				{
					return true;
				}
				Helper.oppLog( Log.DEBUG, "WidgetView", "Failed to save dictionary" );
				return true;
			}
			else if( components[1].equals( "getKeyValue" ) )
			{
				path = doc.getIssue().getIssueFolder();
				file = "ecommerce";
				PList plist = PListHelper.loadAPList( path, file );
				String value;
				if( plist != null )
				{
					value = plist.webDict.get( components[2] );
				}
				else
				{
					value = "0";
				}
				view.loadUrl( "javascript:" + components[3] + "('" + escapeForScript( value ) + "')" );
				return true;
			}
			else if( components[1].equals( "sendMailTo" ) )
			{
				String emailTo = components[2];
				String message = components[3];
				Intent emailIntent = new Intent( Intent.ACTION_SEND );
				emailIntent.putExtra( Intent.EXTRA_TEXT, message );
				emailIntent.putExtra( Intent.EXTRA_EMAIL, new String[] { emailTo } );
				emailIntent.setType( "text/plain" );
				// The mail intent is started from the page controller's static context rather than
				// this view's context.
				BasePageViewController.basePageViewControllerContext.startActivity( emailIntent );
				return true;
			}
		}
		// Any URL not handled above is loaded into the same view; returning true keeps the WebView
		// from also handling it itself.
		try
		{
			view.loadUrl( requestURL, null );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return true;
	}

	public class myWebClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			return loadPList( url, view );
		}
	}
}
