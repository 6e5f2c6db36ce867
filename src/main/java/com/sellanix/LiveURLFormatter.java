/*
 * Builds request URLs for the server's gpTabletReader.aspx plugin endpoint and sends them, using
 * executeCall for GET and executePost for a JSON or raw text POST. The static methods report audit
 * and statistics data, register and deregister push devices, and record purchases. For push, the
 * GCM registration id is cached in shared preferences next to the app versionCode. The instance
 * methods implement IBaseURLFormatter to format content, document and issue-list URLs, and two
 * AsyncTask inner classes send download and first-read notices off the calling thread. All of this
 * reads shared static state from BaseGPApplication (serverURLBase, pubID, device_registration_id,
 * the device id), so that state must be set before any call. Only the device model is URL-encoded
 * here; every other value goes into the query exactly as passed.
 */
package com.sellanix;

import Helpers.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.gp.GPUser;
import com.sellanix.kindlepush.KindlePush;
import com.sellanix.views.GeneralHelper;
import com.preferences.PrefsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; the only mutable field is the static gcm, so spawnIssueFormatter can
 * hand out fresh instances freely.
 */
public class LiveURLFormatter implements IBaseURLFormatter {

    public LiveURLFormatter(){
    }

    /**
     * Log tag shared by the GCM preference logging and executeCall's debug lines.
     */
    private static final String TAG = "com.sellanix.database_access.IBaseURLFormatter";

    /**
     * Key for the versionCode in force when the registration id was saved; getRegistrationId
     * compares it with the running versionCode to drop ids from older installs.
     */
    public static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
    /**
     * Key under which storeRegistrationId keeps the GCM id in the preferences file from
     * getGCMPreferences.
     */
    public static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";
    /**
     * Assigned from GoogleCloudMessaging.getInstance by registerDeviceForPush and
     * deRegisterPushDevice, then used there for register and unregister.
     */
    public static GoogleCloudMessaging gcm = null;

    /**
     * Returns a query fragment that already starts with '&', so callers append it directly. For
     * model "Pixel 7" on the non-Kindle branch it returns
     * "&device_type=android&device_model=Pixel+7", because URLEncoder turns the space into '+'. If
     * encoding fails, only device_type is sent.
     */
    public static String getAndroidModel() {
        String device_specified;
        try {
            if (!BaseGPApplication.isKindleFire())
                device_specified = "&device_type=android&device_model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
            else
                device_specified = "&device_type=kindle&device_model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (BaseGPApplication.isKindleFire())
                device_specified = "&device_type=kindle";
            else
                device_specified = "&device_type=android";
        }
        return device_specified;
    }

    /**
     * POSTs params as a JSON body to plugin_auditData, with auditdata as the command value, and
     * only logs the reply. The request runs on the calling thread, so on Android this must not be
     * called from the main thread. It returns without sending when serverURLBase is null or empty.
     */
    public static void notifySentMailData(Map<String, String> params, String auditdata){
        if (BaseGPApplication.serverURLBase == null)
            return;
        if (BaseGPApplication.serverURLBase.length() == 0)
            return;

        String urlString = String.format("%s/plugins/gpTabletReader.aspx?WCI=plugin_auditData&pub_id=%d&issue_id=-1&command=%s&device_id=%s%s",
                BaseGPApplication.serverURLBase,
                BaseGPApplication.pubID,
                auditdata,
                BaseGPApplication.getDeviceID(),
                getAndroidModel());

        Helper.oppLog(Log.INFO, "notifySentDataMail audit URL", urlString);

        // The match ignores case. The JSON is saved to the "NCEJSONString" preference before the
        // POST, so it is kept even when the request fails.
        if (auditdata.equalsIgnoreCase("NCEaudit")) {
            String jsonString = BuildJSON(params).toString();
            PrefsHelper.saveStringPref("NCEJSONString", jsonString);
        }

        final String localurl = urlString;
        final String response = executePost(localurl, params);
        if (response == null)
            Helper.oppLog(Log.INFO, "notifySentDataMail", "null response");
        else
            Helper.oppLog(Log.INFO, "notifySentDataMail", response);
    }

    /**
     * Posts data as-is to plugin_customStatisticsData and returns the reply only when it looks
     * like a JSON object. In every other case it returns "", never null. For example "{\"a\":1}"
     * is returned, while "^-1^denied", "ok", an empty body or a failed request (null) all give "".
     * A missing server base also gives "" with no request made.
     */
    public static String sendCustomStatisticsData(String statsName, String data){
        String response = "";
        if (BaseGPApplication.serverURLBase == null)
            return response;
        if (BaseGPApplication.serverURLBase.length() == 0)
            return response;

        String urlString = String.format(
                "%s/plugins/gpTabletReader.aspx?WCI=plugin_customStatisticsData&pub_id=%d&issue_id=-1&command=%s&device_id=%s%s",
                BaseGPApplication.serverURLBase,
                BaseGPApplication.pubID,
                statsName,
                BaseGPApplication.getDeviceID(),
                getAndroidModel());

        Helper.oppLog(Log.INFO, "sendCustomStatisticsData URL", urlString);

        final String localurl = urlString;
        response = executePost(localurl, data);
        if (response == null) {
            Helper.oppLog(Log.INFO, "sendCustomStatisticsData", "null response");
            return "";
        }
        if (response.length() == 0) {
            Helper.oppLog(Log.INFO, "sendCustomStatisticsData", "empty response");
            return "";
        }
        // A reply starting with "^-1^" is the server's error form. It would fail the "{" test
        // below anyway, but it is logged on its own here.
        if (beginsWith(response, "^-1^")) {
            Helper.oppLog(Log.INFO, "sendCustomStatisticsData", "invalid response:" + response);
            return "";
        }
        if (!beginsWith(response, "{")) {
            Helper.oppLog(Log.INFO, "sendCustomStatisticsData", "invalid response:" + response);
            return "";
        }

        Helper.oppLog(Log.INFO, "sendCustomStatisticsData", response);
        return response;
    }

    /**
     * Auto-unboxes its argument, so passing a null Boolean throws NullPointerException; callers
     * must pass true or false.
     */
    private static int BoolAsInt(Boolean bool)
    {
        return (bool ? 1 : 0);
    }

    /**
     * Only starts KindlePush registration; no server request is made here.
     */
    public static void registerDeviceForPushKindle(){
        if (BaseGPApplication.PUSH_ENABLED)
            KindlePush.register();
    }

    /**
     * Calls KindlePush.unregister before any of the checks below, so the local unregistration
     * happens even when the server details are missing. The server is then sent a remove=1 request
     * for device_registration_id.
     */
    public static void deRegisterDeviceForPushKindle(){
        if (BaseGPApplication.PUSH_ENABLED == false)
            return;

        KindlePush.unregister();

        if (BaseGPApplication.pubID == null) {
            Helper.oppLog(Log.INFO, "deRegisterPushDevice", "pubid not set");
            return;
        }
        if (BaseGPApplication.serverURLBase == null) {
            Helper.oppLog(Log.INFO, "deRegisterPushDevice", "published server not set");
            return;
        }
        if (BaseGPApplication.serverURLBase.length() == 0) {
            Helper.oppLog(Log.INFO, "deRegisterPushDevice", "published server not set");
            return;
        }

        String devicePushIdentifier = BaseGPApplication.device_registration_id;
        if (devicePushIdentifier == null) {
            Helper.oppLog(Log.INFO, "deRegisterPushDevice", "device push identifier not set");
            return;
        }

        if (devicePushIdentifier.length() == 0) {
            Helper.oppLog(Log.INFO, "deRegisterPushDevice", "device push identifier not set");
            return;
        }

        String urlString = String.format("%s/plugins/gpTabletReader.aspx?WCI=plugin_createNSDevice&pub_id=%d&ns_device_key=%s&remove=1",
                BaseGPApplication.serverURLBase,
                BaseGPApplication.pubID,
                devicePushIdentifier);

        Helper.oppLog(Log.INFO, "deRegisterPushDevice", urlString);

        final String localurl = urlString;
        final String response = executeCall(localurl);
        if (response == null)
            Helper.oppLog(Log.INFO, "deRegisterPushDevice", "null response");
        else
            Helper.oppLog(Log.INFO, "deRegisterPushDevice", response);
    }

    /**
     * Skips isKindleFire devices, when push is disabled, and when Play Services are unsupported.
     * Otherwise it reuses a cached id that matches the current versionCode, and a cached id is not
     * sent to the backend again. When no such id is cached, it registers with GCM, reports the new
     * id through sendRegistrationIdToBackend, and caches it only if the server answered.
     */
    public static void registerDeviceForPush(){
        if (BaseGPApplication.isKindleFire())
            return;

        if (BaseGPApplication.PUSH_ENABLED == false)
            return;

        if (BaseGPApplication.supportsGooglePlayServices) {
            gcm = GoogleCloudMessaging.getInstance(BaseGPApplication.context);
            // getRegistrationId returns "" rather than null when no usable id is stored, so the
            // isEmpty test below cannot throw.
            BaseGPApplication.device_registration_id = getRegistrationId(BaseGPApplication.context);

            if (BaseGPApplication.device_registration_id.isEmpty()) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(BaseGPApplication.context);
                    }
                    // gcm.register is a blocking network call. It may throw, and the catch below
                    // then logs the exception without storing anything.
                    BaseGPApplication.device_registration_id = gcm.register(BaseGPApplication.GCM_SENDER_ID);

                    if (BaseGPApplication.device_registration_id.equals("")) {
                        Helper.oppLog(Log.INFO, "registerDeviceForPush", "not registered");
                    } else {
                        Helper.oppLog(Log.INFO, "registerDeviceForPush", "registered");
                    }

                    // If register throws or the backend call fails, the id is not stored, and the
                    // next call registers again.
                    if (sendRegistrationIdToBackend())
                        storeRegistrationId(BaseGPApplication.context, BaseGPApplication.device_registration_id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Saves regId together with the running versionCode. commit() writes synchronously before
     * returning. deRegisterPushDevice stores "" here, so a later getRegistrationId reports no
     * registration.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Returns "" when no id is stored or when the stored versionCode differs from the installed
     * one. For example, an id saved under version 12 read by version 13 gives "", which makes
     * registerDeviceForPush register again.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration id is discarded
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Uses a private preferences file named after BaseGPApplication's simple class name; the store
     * and read paths both go through here, so they share one file.
     */
    private static SharedPreferences getGCMPreferences(Context context) {

        return context.getSharedPreferences(BaseGPApplication.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Looks up this app's own package. A NameNotFoundException is rethrown unchecked, so callers
     * receive a RuntimeException rather than a checked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Sends site_id 0. Exactly one of the Google and Kindle flags is set, depending on the device.
     * Returns whether the server answered.
     */
    private static boolean sendRegistrationIdToBackend() {
        boolean isKindle = BaseGPApplication.isKindleFire();

        Helper.oppLog(Log.INFO, "push device id = ", BaseGPApplication.device_registration_id );

        // Exactly one of the two flags is true. On a non-Kindle device the request carries
        // google_standard_notification=1 and kindle_standard_notification=0.
        return notifyPushDevice(BaseGPApplication.pubID,
                0,
                BaseGPApplication.device_registration_id,
                !isKindle,
                isKindle);
    }

    /**
     * Does nothing on isKindleFire devices, when push is disabled, when pubID or the server base
     * is missing, or when Play Services are unsupported. Otherwise it unregisters from GCM, clears
     * the cached id, and asks the server to remove the device.
     */
    public static void deRegisterPushDevice(){
        if (BaseGPApplication.isKindleFire())
            return;

        if (BaseGPApplication.PUSH_ENABLED == false)
            return;

        if (BaseGPApplication.pubID == null)
            return;

        if (BaseGPApplication.serverURLBase == null )
            return;

        if (BaseGPApplication.serverURLBase.isEmpty())
            return;

        if (BaseGPApplication.supportsGooglePlayServices) {
            gcm = GoogleCloudMessaging.getInstance(BaseGPApplication.context);
            BaseGPApplication.device_registration_id = getRegistrationId(BaseGPApplication.context);

            if (BaseGPApplication.device_registration_id.isEmpty()) {
                Helper.oppLog(Log.INFO, "deRegisterPushDevice", "device push identifier not set");
                return;
            }

            // The id is copied before the local value is cleared, because the server removal
            // request below still needs it.
            String devicePushIdentifier = BaseGPApplication.device_registration_id;
            // If unregister throws IOException, the cached id is kept, but the server removal
            // request is still sent.
            try {
                gcm.unregister();
                BaseGPApplication.device_registration_id = "";
                storeRegistrationId(BaseGPApplication.context, BaseGPApplication.device_registration_id);
            } catch (IOException e) {
                e.printStackTrace();
            }

            String urlString = String.format(
                    "%s/plugins/gpTabletReader.aspx?WCI=plugin_createNSDevice&pub_id=%d&ns_device_key=%s&remove=1",
                    BaseGPApplication.serverURLBase,
                    BaseGPApplication.pubID,
                    devicePushIdentifier);

            Helper.oppLog(Log.INFO, "deRegisterPushDevice", urlString);

            final String localurl = urlString;
            final String response = executeCall(localurl);
            if (response == null)
                Helper.oppLog(Log.INFO, "deRegisterPushDevice", "null response");
            else
                Helper.oppLog(Log.INFO, "deRegisterPushDevice", response);
        }
    }

    /**
     * Requires BaseGPApplication.pubID, a server base and a non-empty push identifier, and
     * otherwise only logs and returns false. Each Boolean flag is sent as 1 or 0. Returns whether
     * the server answered with a non-empty body.
     */
    public static boolean notifyPushDevice(int pub_id, int site_id, String devicePushIdentifier, Boolean googlePush, Boolean kindlePush){
        // The pub_id value in the query is read from BaseGPApplication.pubID. site_id is sent as
        // company_id, and ticket_id is the fixed 8899.
        if (BaseGPApplication.pubID == null) {
            Helper.oppLog(Log.INFO, "notifyPushDevice", "pubid not set");
            return false;
        }

        if (BaseGPApplication.serverURLBase == null) {
            Helper.oppLog(Log.INFO, "notifyPushDevice", "published server not set");
            return false;
        }

        if (BaseGPApplication.serverURLBase.length() == 0) {
            Helper.oppLog(Log.INFO, "notifyPushDevice", "published server not set");
            return false;
        }

        if (devicePushIdentifier == null) {
            Helper.oppLog(Log.INFO, "notifyPushDevice", "devicePushIdentifier not set");
            return false;
        }

        if (devicePushIdentifier.length() == 0) {
            Helper.oppLog(Log.INFO, "notifyPushDevice", "devicePushIdentifier not set");
            return false;
        }

        // With site_id 0, googlePush true and kindlePush false, the query gets company_id=0,
        // google_standard_notification=1 and kindle_standard_notification=0. Both non-Google
        // notification flags are always 0.
        String urlString = String.format(
                "%s/plugins/gpTabletReader.aspx?WCI=plugin_createNSDevice&pub_id=%d&ns_device_key=%s&company_id=%d&standard_notification=0&newsstand_notification=0&google_standard_notification=%d&kindle_standard_notification=%d&ticket_id=%s&device_uid=%s",
                BaseGPApplication.serverURLBase,
                BaseGPApplication.pubID,
                devicePushIdentifier,
                site_id,
                BoolAsInt(googlePush),
                BoolAsInt(kindlePush),
                "8899",
                String.valueOf(BaseGPApplication.getDeviceID()));

        Helper.oppLog(Log.INFO, "notifyPushDevice", "URL:= "+ urlString);

        final String localurl = urlString;
        final String response = executeCall(localurl);
        if (response == null)
            Helper.oppLog(Log.INFO, "notifyPushDevice", "null response");
        else
            Helper.oppLog(Log.INFO, "notifyPushDevice", response);
        // executeCall returns "" for a non-200 status or an empty body and null on an exception,
        // so every one of those cases reports false.
        return response != null && response.length() > 0;
    }

    /**
     * Sends the user identifier and metadata as given to plugin_insertPurchase. Unlike
     * notifyPushDevice, any non-null reply counts as success, including the "" that executeCall
     * returns for a non-200 status.
     */
    public static boolean notifySubsPurchase(String userIdentifier, String metaData){
        if (BaseGPApplication.pubID == null) {
            Helper.oppLog(Log.INFO, "notifySubsPurchase", "pubid not set");
            return false;
        }

        if (BaseGPApplication.serverURLBase == null) {
            Helper.oppLog(Log.INFO, "notifySubsPurchase", "published server not set");
            return false;
        }

        if (BaseGPApplication.serverURLBase.length() == 0) {
            Helper.oppLog(Log.INFO, "notifySubsPurchase", "published server not set");
            return false;
        }

        String urlString = String.format(
                "%s/plugins/gpTabletReader.aspx?WCI=plugin_insertPurchase&pub_id=%d&username=%s&metadata=%s&ticket_id=%s&device_uid=%s",
                BaseGPApplication.serverURLBase,
                BaseGPApplication.pubID,
                userIdentifier,
                metaData,
                "8899",
                String.valueOf(BaseGPApplication.getDeviceID()));

        final String response = executeCall(urlString);
        if (response == null) {
            Helper.oppLog(Log.INFO, "notifySubsPurchase", "null response");
            return false;
        }

        Helper.oppLog(Log.INFO, "notifySubsPurchase", response);
        return true;
    }

    /*
    * executeCall(String)
    * executes the supplied String as a URL - returns string representation of the responseBody,
    * or null if the request failed with an exception
    */
    public static String executeCall(String URLString) {
        // Every call gets "&android&" and the device fragment appended. "...&pub_id=3" becomes
        // "...&pub_id=3&android&&device_type=android&device_model=Pixel+7".
        String finalEndPoint = URLString + "&android&" + getAndroidModel();

        String result = "";

        if (finalEndPoint == null) {
            Helper.oppLog(Log.DEBUG, TAG, "No urlString");
            return result;
        }
        if (finalEndPoint.equals("")) {
            Helper.oppLog(Log.DEBUG, TAG, "No urlString");
            return result;
        }

        final StringBuilder builder = new StringBuilder(1024);

        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        InputStream in = null;
        HttpURLConnection urlConnection = null;

        try {
            // A malformed URL makes uRLify return null, and this path returns "" rather than null.
            // Callers therefore see "" for a bad URL, a non-200 status or an empty body, and null
            // only when an exception was thrown.
            URL url = uRLify(finalEndPoint.toString());
            if (url == null) {
                Helper.oppLog(Log.DEBUG, TAG, "url cannot be formatted");
                return result;
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect timeout is 10 s and read timeout 30 s. Hitting either throws, and the catch
            // below turns that into a null result.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(30000);
            // getResponseCode performs the request. Any status other than 200 leaves the builder
            // empty, so the result is "".
            if (urlConnection.getResponseCode() == 200) {
                in = urlConnection.getInputStream();
                // No charset is named, so the platform default is used; on Android that is UTF-8.
                streamReader = new InputStreamReader(in);
                reader = new BufferedReader(streamReader, 1024);
                String strLine = null;

                // readLine drops line terminators, so a multi-line body is joined with no
                // separator: "a\nb" becomes "ab".
                while ((strLine = reader.readLine()) != null) {
                    builder.append(strLine);
                }
                builder.trimToSize();
            }

            result = builder.toString();

        }
        catch (Exception e) {
            Log.d("LiveURLFormatter:ExecuteFunction Exception ", e.toString());
            e.printStackTrace();
            result = null;
        }

        finally {
            // Reader, stream reader and input stream are closed from the outer wrapper inward, and
            // then the connection is disconnected. This runs on success, on early return and after
            // an exception.
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
                if (streamReader != null) {
                    streamReader.close();
                    streamReader = null;
                }
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Copies each entry as a string value in the map's iteration order. An entry whose put throws
     * JSONException is logged and left out, and the rest are still added.
     */
    public static JSONObject BuildJSON(Map<String, String> params)
    {
        JSONObject msg = new JSONObject();

        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = (Map.Entry)it.next();

            try {
                msg.put(pair.getKey(), pair.getValue());
            } catch (JSONException ex) {
                Helper.oppLog(Log.INFO, "BuildJSON:json error", ex.getMessage());
            }
        }
        return msg;
    }

    /**
     * Serializes params with BuildJSON and posts the JSON text through the String overload.
     */
    public static String executePost(String urlString, Map<String, String> params) {
        JSONObject msg = BuildJSON(params);
        String data = msg.toString();
        return executePost(urlString, data);
    }

    /**
     * Sends data as a UTF-8 body under a form-urlencoded content-type header. The HTTP status is
     * not checked, so any response body is returned. The result is null on an exception and ""
     * when the response has no entity.
     */
    public static String executePost(String urlString, String data) {
        HttpClient Client = new DefaultHttpClient();
        HttpPost httpPost;
        HttpResponse response = null;

        StringEntity se;

        String responseString = null;

        try {
            httpPost = new HttpPost(urlString);
            se = new StringEntity(data, "UTF-8");
            httpPost.addHeader("content-type", "application/x-www-form-urlencoded");
            httpPost.setEntity(se);
            response = Client.execute(httpPost);

            if (response == null)
                return null;

            // read the response body before the connection manager is shut down
            responseString = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";
        }
        catch (Exception e) {
            responseString = null;
        } finally {
            // Each call makes its own client. This finally block shuts its connection manager down
            // on every exit, including the early null return above.
            Client.getConnectionManager().shutdown();
        }

        return responseString;
    }

    /**
     * Chooses by fileType. Type 5 builds an attachment URL that reuses issueid as attachment_id.
     * Type 2 makes a blocking GET on the calling thread to get a streamed location, and can return
     * null. Any other type is formatted with the pubid parameter and GPUser.getTicketID(). Types 5
     * and 2 take pub_id from BaseGPApplication.pubID instead of the parameter.
     */
    @Override
    public String formatContentURL(String fileName, int pubid, int issueid, int fileType) {
        String contentURL = "";

        if (fileType == 5) {
            StringBuilder urlString = new StringBuilder();
            urlString.append(BaseGPApplication.serverURLBase);
            urlString.append("/plugins/gpTabletReader.aspx?WCI=plugin_getMediaFile");
            // fileName is appended without encoding, so any reserved characters in it reach the
            // query unchanged.
            urlString.append("&file=" + fileName);
            urlString.append("&pub_id=" + BaseGPApplication.pubID);
            urlString.append("&issue_id=" + String.valueOf(issueid));
            urlString.append("&issue_type_id=2");
            urlString.append("&is_attachment=1");
            urlString.append("&attachment_id=" + String.valueOf(issueid));
            urlString.append("&ticket_id=8899");
            urlString.append("&device_uid=" + BaseGPApplication.getDeviceID());
            urlString.append("&reader_version=13");
            contentURL = urlString.toString();
        } else if (fileType == 2) {
            StringBuilder urlString = new StringBuilder();
            urlString.append(BaseGPApplication.serverURLBase);
            urlString.append("/plugins/gpTabletReader.aspx?WCI=plugin_getMediaFile");
            urlString.append("&file=" + fileName);
            urlString.append("&pub_id=" + BaseGPApplication.pubID);
            urlString.append("&issue_id=" + String.valueOf(issueid));
            urlString.append("&issue_type_id=2");
            urlString.append("&ticket_id=8899");
            urlString.append("&device_uid=" + BaseGPApplication.getDeviceID());
            urlString.append("&reader_version=13");

            // Mark the request so the server returns the streamed url
            urlString.append("&streaming=1");

            Log.d("Fetching streamed content location, %@", urlString.toString());

            String responseString = ExecuteFunction(urlString.toString());

            if (null == responseString) {
                Log.d("last response string = ", "streamedResponseError 1");
                return null;
            }

            // Replies shorter than two characters cannot be checked for the "-1" prefix and are
            // treated as errors, returning null.
            if (responseString.length() < 2 ) {
                Log.d("last response string = ", "streamedResponseError 2");
                return null;
            }

            String reponseIdentifier = responseString.substring(0,2);

            // A reply such as "-1^not found" is the server's error form and makes the method
            // return null.
            if(reponseIdentifier.equals("-1")){
                Log.d("last response string = ", "Streamed Server error");
                return null;
            }

            // The reply is split on '^', and the second piece is the document path.
            // "1^/pub/3/v.mp4^" splits into "1" and "/pub/3/v.mp4", because split drops trailing
            // empty strings. That gives serverURLBase + "/documents/pub/3/v.mp4".
            String[] splitString = responseString.split("\\^");
            if (splitString.length > 1)
            {
                // Build URL for location and set issueLocation
                StringBuilder url = new StringBuilder();
                url.append(BaseGPApplication.serverURLBase);
                url.append("/documents");
                // remove the ^ from the path
                String path = splitString[1];
                char[] chars = new char[1];
                chars[0] = '^';

                path = GeneralHelper.removeChars(path, chars);

                url.append(path);
                Log.d("Streamed location is: - %s", url.toString());
                contentURL = url.toString();
            } else {
                // A reply with no '^' falls back to the plain non-streaming media-file URL.
                contentURL = BaseGPApplication.serverURLBase
                        + "/plugins/gpTabletReader.aspx?WCI=plugin_getMediaFile"
                        + "&file=" + fileName
                        + "&pub_id=" + BaseGPApplication.pubID
                        + "&issue_id=" + String.valueOf(issueid)
                        + "&issue_type_id=2"
                        + "&ticket_id=" + String.valueOf(8899)
                        + "&device_uid=" + BaseGPApplication.getDeviceID()
                        + "&reader_version=13";
            }
        } else {
            contentURL =  String.format("%s/plugins/gpTabletReader.aspx?WCI=plugin_getMediaFile&file=%s&pub_id=%d&issue_id=%d&issue_type_id=2&ticket_id=%s&device_uid=%s&reader_version=%d",
                    BaseGPApplication.serverURLBase,
                    fileName,
                    pubid,
                    issueid,
                    GPUser.getTicketID(),
                    BaseGPApplication.getDeviceID(),
                    13);
        }

        return contentURL;
    }

    @Override
    public String formatDocumentURL(String fileName, String docPath, int pubid, int issueid) {
        String documentUrl = BaseGPApplication.serverURLBase
                + "/plugins/gpTabletReader.aspx?WCI=plugin_getMediaFile"
                + "&file=" + fileName
                + "&pub_id=" + pubid
                + "&issue_id=" + String.valueOf(issueid)
                + "&ticket_id=" + String.valueOf(8899)
                + "&device_uid=" + BaseGPApplication.getDeviceID()
                + "&issue_type_id=2"
                + "&reader_version=13";
        return documentUrl;
    }

    @Override
    public String formatListPubIssuesURL(int pubid, int issueid, String voucherCode, Boolean lightView, int rangeStart, int count) {
        String rangeStartString = "";
        if (rangeStart != -1)
            rangeStartString = "&range_start=" + rangeStart;

        String countString = "";
        if (count > 0)
            countString = "&range_count=" + count;

        String baseEndPoint = String.format("%s%s%s",
                lightView ? "&is_lite=1" : "",
                rangeStartString,
                countString);

        StringBuilder urlString = new StringBuilder();
        if (voucherCode != null) {
            urlString.append(BaseGPApplication.serverURLBase);
            urlString.append("/plugins/gpTabletReader.aspx?WCI=plugin_ListIssuesForPub");
            urlString.append("&pub_id=" + pubid);
            urlString.append("&issue_id=" + issueid);
            urlString.append("&voucher=" + voucherCode);
            urlString.append("&ticket_id=-1");
            urlString.append("&device_uid=" + BaseGPApplication.getDeviceID());
            urlString.append("&issue_type_id=2");
            urlString.append("&reader_version=13");
            urlString.append(baseEndPoint);

        } else {
            urlString.append(BaseGPApplication.serverURLBase);
            urlString.append("/plugins/gpTabletReader.aspx?WCI=plugin_ListIssuesForPub");
            urlString.append("&pub_id=" + pubid);
            urlString.append("&issue_id=" + issueid);
            urlString.append("&issue_type_id=2");
            urlString.append("&reader_version=13");
            urlString.append("&ticket_id=-1");
            urlString.append("&device_uid=" + BaseGPApplication.getDeviceID());
            urlString.append(baseEndPoint);

        }

        Log.d("formatListPubIssuesURL", urlString.toString());
        return urlString.toString();
    }

    /**
     * Resources.getSystem() holds only framework resources, so stringName must be an android.R
     * string id.
     */
    public String getResourceString(int stringName){
        android.content.res.Resources res = android.content.res.Resources.getSystem();
        return res.getString(stringName);
    }

    public int canStreamVideo(int mediatype, int viewingLevel, String sVideoURL) {
        return 0;
    }

    /**
     * Fixed answers: downloads are always allowed, no login is required, formatLoginURL returns
     * null, and canStreamVideo returns 0.
     */
    @Override
    public boolean canDownloadIssue(int pubID, int issueID) {
        return true;
    }

    @Override
    public String formatLoginURL(String username, String password) {
        return null;
    }

    @Override
    public Boolean requiresLogin() {
        return false;
    }

    @Override
    public void notifyDownloadState(int pubID, int issueID, Boolean deleteIssue) {
        // Fire-and-forget: the server reply is only logged. Android requires AsyncTask.execute to
        // be called from the main thread.
        NotifyDownloadTask task = new NotifyDownloadTask(pubID, issueID, deleteIssue);
        task.execute();
    }

    public void notifyFirstReadState(int pubid, int issueid){
        NotifyReadTask task = new NotifyReadTask(pubid, issueid);
        task.execute();
    }

    /**
     * The URL is built in the constructor, so serverURLBase, pubID and the device id are read when
     * the task is created, not when it runs. was_delete is 1 for a delete and 0 otherwise.
     */
    public class NotifyDownloadTask extends AsyncTask<Void, Void, String> {
        StringBuilder urlString = null;
        boolean deleteIssue = false;

        public NotifyDownloadTask(int pubID, int issueID, Boolean delete) {
            deleteIssue = delete;

            urlString = new StringBuilder();
            urlString.append(BaseGPApplication.serverURLBase);
            urlString.append("/plugins/gpTabletReader.aspx?WCI=plugin_auditDownloadIssue");
            urlString.append("&pub_id=" + BaseGPApplication.pubID);
            urlString.append("&issue_id=" + String.valueOf(issueID));
            urlString.append("&was_delete=" + String.valueOf(delete ? 1 : 0));
            urlString.append("&ticket_id=" + String.valueOf(8899));
            urlString.append("&device_uid=" + BaseGPApplication.getDeviceID());
            urlString.append(getAndroidModel());
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread. The result is "" or null on failure and is passed on to
            // onPostExecute.
            return ExecuteFunction(urlString.toString());
        }

        // Run on UI thread so can still update UI elements, etc
        @Override
        protected void onPostExecute(String result) {
            // result may be null here, since executeCall returns null after an exception; it is
            // only logged.
            Helper.oppLog(Log.DEBUG, "NotifyDownloadTask Result = ", result);

            if (deleteIssue == false)
                Helper.oppLog(Log.INFO, TAG, "NOTIFY DOWNLOAD STATE CALLED");
            else
                Helper.oppLog(Log.INFO, TAG, "NOTIFY DOWNLOAD STATE CALLED - DELETE ISSUE");

            super.onPostExecute(result);
        }
    }

    /*
     * Notifies the server in a background thread that an issue is being read for the first time.
     */
    public class NotifyReadTask extends AsyncTask<Void, Void, String> {
        StringBuilder urlString = null;

        /**
         * Uses the same audit endpoint as NotifyDownloadTask with was_delete fixed at 0, plus
         * firstread=true to mark the first read.
         */
        public NotifyReadTask(int pubID, int issueID) {
            urlString = new StringBuilder();
            urlString.append(BaseGPApplication.serverURLBase);
            urlString.append("/plugins/gpTabletReader.aspx?WCI=plugin_auditDownloadIssue");
            urlString.append("&pub_id=" + BaseGPApplication.pubID);
            urlString.append("&issue_id=" + String.valueOf(issueID));
            urlString.append("&was_delete=" + "0");
            urlString.append("&ticket_id=" + String.valueOf(8899));
            urlString.append("&device_uid=" + BaseGPApplication.getDeviceID());
            urlString.append("&firstread=true"); // notify just before first read article
            urlString.append(getAndroidModel());
        }

        @Override
        protected String doInBackground(Void... params) {
            return ExecuteFunction(urlString.toString());
        }

        // Run on UI thread so can still update UI elements, etc
        @Override
        protected void onPostExecute(String result) {
            Helper.oppLog(Log.DEBUG, "NotifyReadTask Result = ", result);
            Helper.oppLog(Log.INFO, TAG, "NOTIFY FIRST READ STATE CALLED");

            super.onPostExecute(result);
        }
    }

    /*
     * Take a String and check if it starts with another String.
     * @param String response
     * @param String prefix
     * @return true if response starts with prefix
     */
    @Override
    public boolean hasPrefix(String response, String prefix) {
        return beginsWith(response, prefix);
    }

    /**
     * Returns false for a null response or one shorter than the prefix. A null prefix throws
     * NullPointerException. For example, beginsWith("^-1^x", "^-1^") is true and beginsWith("",
     * "{") is false.
     */
    public static boolean beginsWith(String response, String prefix) {
        if (response == null)
            return false;
        if (response.length() < prefix.length() )
            return false;

        String stringSection = response.substring(0,prefix.length());
        if(stringSection.equals(prefix)){
            return true;
        } else {
            return false;
        }
    }

    /*
    * ExecuteFunction(String)
    * Use GET to send the passed URL String to the server, then read the response String from the server.
    * @param String urlString
    * @return the response String, or null if the request failed
     */
    @Override
    public String ExecuteFunction(String urlString) {
        // Delegates to executeCall, so the device fragment is appended here as well.
        return executeCall(urlString);
    }


    /**
     * Returns null instead of throwing on a malformed string, and logs the exception; executeCall
     * maps that null to "".
     */
    public static URL uRLify(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException ex) {
            Log.d("urlify " + urlString, ex.toString());
        }

        return url;
    }

    @Override
    public IBaseURLFormatter spawnIssueFormatter(){
        return new LiveURLFormatter();
    }
}
