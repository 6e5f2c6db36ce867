package com.bravefen;

import com.push.gcm.GCMIntentServiceProxy;

/**
 * 
 * Google Cloud to device push notification service class.
 *
 */
public class GCMIntentService extends GCMIntentServiceProxy {

}
