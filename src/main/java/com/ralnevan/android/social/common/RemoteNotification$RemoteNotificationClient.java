package com.ralnevan.android.social.common;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * This is a base class whose defaults do nothing. Subclasses override only the hooks they need.
 */
public class RemoteNotification$RemoteNotificationClient {
	    /** 
	     * Method to notify client registration related data has been received.  
	     * 
	     * @param context
	     * @param data 
	     * @return		true to signal that the registration C2DM message was handled by the client and should be suppressed, false otherwise 
	     */
	    public boolean handleRegistration(Context context, Intent data) {
	    	// Returning false lets the registration message take its normal path.
	    	return false;
	    }
	    
	    /**
	     * Method to notify when a C2DM message is about to be shown in Android Notification Drawer.
	     * @param context
	     * @param data 
	     * @return		true to signal that the C2DM message was handled by the client and should be suppressed, false otherwise 
	     */
	    public boolean handleMessage(Context context, Intent data) {
	    	// Returning false lets the message be shown in the notification drawer as usual.
	    	return false;
	    }
	    
	    /**
	     * Method to allow to tweak an android Notification
	     * @param _toBeNotification Android Notification object before it is shown in Android Notification Drawer
	     */
	    public void tweakNotification(Notification _toBeNotification, Context context, Intent data) {
	    	
	    }
}
