/*
 * Handles Firebase Cloud Messaging callbacks: a new push token is saved to the session, and each
 * incoming message runs three steps. It reloads the current ride on the home screen if one is
 * open, plays a short sound, and hands the message data to the ride screen. The data travels as a
 * HashMap extra named notiData. It goes in an app-scoped broadcast when CurrentRideActivity is
 * running, or in the intent that starts that activity.
 */
package com.dorterix.services;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorterix.userapp.CurrentRideActivity;
import com.dorterix.userapp.HomeListingActivity;
import com.dorterix.userapp.R;
import com.dorterix.utils.SessionManager;

import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds a copy of the latest message's data; it is replaced on every message, so it holds only
     * the most recent payload.
     */
    private HashMap<String, String> remoteMsg;

    /**
     * The ride screen's receiver must filter on this action for the broadcast from
     * generateNotification to reach it.
     */
    public static String BROADCAST_ACTION = "riseApp.broadcast";

    /**
     * Firebase calls this when a token is issued or rotated; the token is saved through
     * SessionManager so it can be read back from the session.
     */
    @Override
    public void onNewToken(String token) {
        Log.e("token???", "token???");
        SessionManager sessionManager = new SessionManager(this);
        sessionManager.createUserDeviceId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("remoteMessage}}", "remoteMessage}}" + remoteMessage.getData().toString());
        // Copied into a HashMap because getData returns a Map, and a HashMap is Serializable and
        // can go into an Intent extra.
        remoteMsg = new HashMap<String, String>(remoteMessage.getData());
        generateNotification(this, remoteMsg);
    }

    private void generateNotification(Context context, HashMap<String, String> remoteMsg) {
        if (HomeListingActivity.getInstance() != null) {
            try {
                HomeListingActivity.getInstance().fetchUserCurrentRide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // MediaPlayer.create returns null when the sound can't be prepared; the exception that
            // start then throws is caught, so delivery below still runs.
            MediaPlayer mp = MediaPlayer.create(context, R.raw.noti_sound1);
            mp.start();
            // Each message creates a new player, so its resources are released once the sound
            // ends.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deliver to the open ride screen by a broadcast kept inside this app, otherwise open it
        // with the data
        if (CurrentRideActivity.getInstance() != null) {
            try {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_ACTION);
                // setPackage restricts the broadcast to receivers inside this app.
                broadcastIntent.setPackage(context.getPackageName());
                broadcastIntent.putExtra("notiData", remoteMsg);
                context.sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent currentRide = new Intent(this, CurrentRideActivity.class);
            // Needed because the activity is started from a service, which has no activity task of
            // its own.
            currentRide.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                currentRide.putExtra("notiData", remoteMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(currentRide);
        }
    }

}
