/*
 * Keeps per-user session values such as the login flag, ids, email, image, and event and user
 * coordinates in two app-private SharedPreferences files. One file holds the session and the other
 * holds only the device id. Each setter writes a single key through a shared editor and commits at
 * once, and each getter reads that key back with a fixed default. Because clearAllData empties
 * only the session file, the device id outlives a logout.
 */
package com.dorterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static  final String COMPANYID= "CompanyId";
    private static final String EVENDID= "EventId";
    private static final String DESTLAT = "destLat";
    private static final String DESTLONG = "destLong";
    private static final String USERRIDEID = "UserRideId";
    private static final String USER_LATITUDE = "sourceLatitude";
    private static final String USER_LONGITUDE = "sourceLongitude";
    private static final String USER_DEVICE_ID= "deviceid";
    private static final String USERID = "UserId";
    private static final String USERIMAGE = "UserImg";
    private static final String EVENTDESTINATION = "EventDestination";


    /**
     * The editors are made once in the constructor and reused by every setter; since each setter
     * commits right after its one put, no pending edit from one setter carries over into another.
     */
    SharedPreferences pref;
    SharedPreferences deviceIdPref;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor deviceIdEditor;
    Context _context;
    /**
     * Only this app can read these files.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "RISEAppSession";
    private static final String DEVICE_ID_PREF_NAME = "DeviceIdPreference";
    private static final String IS_LOGGEDIN = "IsLoggedIn";
    private static final String USEREMAIL = "UserEmail";
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        deviceIdPref = _context.getSharedPreferences(DEVICE_ID_PREF_NAME, PRIVATE_MODE);
        deviceIdEditor = deviceIdPref.edit();
    }


    public void setUserId(String userId){
        editor.putString(USERID, userId);
        editor.commit();
    }

    public String getUserId(){
        return pref.getString(USERID, "");
    }


    public void setUserImage(String userImage){
        editor.putString(USERIMAGE, userImage);
        editor.commit();
    }

    public String getUserImage(){
        return pref.getString(USERIMAGE, "");
    }

    public void setEventDestination(String eventDestination){
        editor.putString(EVENTDESTINATION, eventDestination);
        editor.commit();
    }

    public String getEventDestination(){
        return pref.getString(EVENTDESTINATION, "");
    }

    public void setCompanyId(String companyId){
        editor.putString(COMPANYID, companyId);
        editor.commit();
    }

    public String getCompanyId(){
        return pref.getString(COMPANYID, "");
    }

    public void setEventId(String eventId){
        editor.putString(EVENDID, eventId);
        editor.commit();
    }

    public String getEventId(){
        return pref.getString(EVENDID, "");
    }

    /**
     * Coordinates are stored as strings, and an unset value reads back as an empty string, which
     * Double.parseDouble would reject, so callers should check for empty before parsing.
     */
    public void setEventDestLat(String latitude){
        editor.putString(DESTLAT, latitude);
        editor.commit();
    }

    public String getEventDestLat(){
        return pref.getString(DESTLAT, "");
    }

    public void setEventDestLong(String longitude){
        editor.putString(DESTLONG, longitude);
        editor.commit();
    }

    public String getEventDestLong(){
        return pref.getString(DESTLONG, "");
    }

    public void setUserRideId(String rideId){
        editor.putString(USERRIDEID, rideId);
        editor.commit();
    }

    public String getUserRideId(){
        return pref.getString(USERRIDEID, "");
    }

    public void setUserLatitude(String userLatitude){
        editor.putString(USER_LATITUDE, userLatitude);
        editor.commit();
    }

    public String getUserLatitude(){
        return pref.getString(USER_LATITUDE, "");
    }

    public void setUserLongitude(String userLongitude){
        editor.putString(USER_LONGITUDE, userLongitude);
        editor.commit();
    }

    public String getUserLongitude(){
        return pref.getString(USER_LONGITUDE, "");
    }


    public void setUserEmail(String userEmail){
        editor.putString(USEREMAIL, userEmail);
        editor.commit();
    }

    public String getUserEmail(){
        return pref.getString(USEREMAIL, "");
    }

    /**
     * Written to the separate device-id file, so clearAllData leaves it in place.
     */
    public void createUserDeviceId(String deviceId){
        deviceIdEditor.putString(USER_DEVICE_ID, deviceId);
        deviceIdEditor.commit();
    }

    public String getUserDeviceId(){
       // Returns null, not an empty string, when no id was ever stored, so callers can tell a
       // missing id from a set one.
       return deviceIdPref.getString(USER_DEVICE_ID, null);
    }


    public void setUserLoginStatus(boolean isLoggedIn){
        editor.putBoolean(IS_LOGGEDIN, isLoggedIn);
        editor.commit();
    }

    public boolean isUserLoggedIn(){
       // Defaults to false, so a fresh install or a cleared session counts as logged out.
       return pref.getBoolean(IS_LOGGEDIN, false);
    }

    /**
     * Removes every key in the session file, including the login flag and all ids and coordinates,
     * but not the device id; commit blocks until the file is written.
     */
    public void clearAllData(){
        editor.clear().commit();
    }
}
