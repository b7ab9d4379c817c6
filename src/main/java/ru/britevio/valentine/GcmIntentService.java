/*
 * Turns incoming GCM push messages into status-bar notifications. onHandleIntent passes only
 * regular messages with non-empty extras to sendNotification, then releases the wake lock.
 * sendNotification parses the string extras and drops like or comment pushes (act below 3) when no
 * auth token is stored or the subject is the stored user id. It records each remaining message in
 * GCMContainer, then builds one of two kinds of notification. Likes and comments get a counter
 * notification. Other actions get a notification with a downloaded image and a button. Every
 * notify call here uses the id 786, so a new notification replaces the one shown before.
 */
package ru.britevio.valentine;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import core.Core;
import core.GCMContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import localdata.GCMMessage;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
        public static final int NOTIFICATION_ID = 1;
        NotificationCompat.Builder builder;

        public GcmIntentService() {
                super("GcmIntentService");
        }

        private static final String TAG = "GcmIntentService";

        /**
         * Runs on the IntentService worker thread, which handles queued intents one at a time.
         * That is why the blocking image downloads in sendNotification do not run on the UI
         * thread.
         */
        @Override
        protected void onHandleIntent(Intent intent) {
                Bundle extras = intent.getExtras();
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                // The getMessageType() intent parameter must be the intent you received
                // in your BroadcastReceiver.
                String messageType = gcm.getMessageType(intent);

                if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                        /*
                         * Filter messages based on message type. Any message types
                         * that are not handled below are ignored.
                         */
                        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                                .equals(messageType)) {
                                // send errors are ignored
                        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                                .equals(messageType)) {
                                // deleted messages are ignored
                        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                                .equals(messageType)) {
                              // Post notification of received message.
                                sendNotification(extras);
                        }
                }
                // Release the wake lock provided by the WakefulBroadcastReceiver.
                GcmBroadcastReceiver.completeWakefulIntent(intent);
        }

        // Put the message into a notification and post it.
        private void sendNotification(Bundle extras) {
                // The extras arrive as strings. A missing "act" leaves action at 0, so the message
                // is treated like a like or comment (below 3) in every check that follows. A
                // non-numeric value throws NumberFormatException out of the service.
                int action  = 0;
                if(extras.getString("act")!=null)
                        action  = Integer.parseInt(extras.getString("act"));

                // A like or comment push is dropped at once while the stored auth token is null.
                // Nothing is recorded, shown or broadcast for it.
                if(action < 3 &&  	//  messages: 1 - someone liked, 2 - someone commented, 3 and above - something else happened
                        Core.getInstance().getPreferences(this).getAuthToken()==null) return;

                // Missing "obj" or "subj" leave 0. Both are parsed with the same
                // NumberFormatException risk as "act".
                int object =0, subject=0;
                if(extras.getString("obj")!=null)
                        object  = Integer.parseInt(extras.getString("obj"));
                if(extras.getString("subj")!=null)
                        subject  = Integer.parseInt(extras.getString("subj"));
                String message = "";
                if(extras.getString("msg")!=null)
                        message = extras.getString("msg");

                // A like or comment whose subject equals the stored user id is dropped here. This
                // happens before the message is pushed to GCMContainer.
                if(action<3 && subject == Core.getInstance().getPreferences(this).getUserID()) return;

                // Missing text fields become empty strings rather than null. Later isEmpty checks
                // and URL construction therefore always get a non-null value.
                String title = "";
                if(extras.getString("title")!=null)
                        title = extras.getString("title");

                String img = "";
                if(extras.getString("img")!=null)
                        img = extras.getString("img");

                String url = "";
                if(extras.getString("url")!=null)
                        url = extras.getString("url");
                String btn = "";
                if(extras.getString("btn")!=null)
                        btn = extras.getString("btn");
                String btnImg = "";
                if(extras.getString("btnimg")!=null)
                        btnImg = extras.getString("btnimg");
                
                // The message is stored in GCMContainer before any notification is built. The like
                // and comment counts read below come from that same container.
                GCMContainer.getInstance().pushMessage(new GCMMessage(action,object,subject,message,title,img, url,btn,btnImg));

                NotificationManager                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Placeholder only; every branch that posts replaces it with a built notification.
                Notification msgNotification = new Notification();

                if(action<3){
                        // Tapping a like or comment notification opens StartScreen. CLEAR_TOP
                        // closes activities above an existing StartScreen, and NEW_TASK is
                        // required when starting an activity from a service.
                        Intent notificationIntent = new Intent(this,StartScreen.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                        // strheader prefixes the ticker text; strPart1 is the title and starts as
                        // the app name.
                        String strheader = getResources().getString(R.string.app_name)+" - ";
                        String strPart1 = getResources().getString(R.string.app_name);
                        String strPart = "";
                        String strPart2 = "";
                        String strPart3 = "";

                        // Builds the like phrase from the container count. A count of 0 gives
                        // nothing, 1 gives "1 " plus notif_new_like, and e.g. 3 gives "3 " plus
                        // notif_new_likes.
                        switch (GCMContainer.getInstance().getLikesCnt()){
                                case 0:break;
                                case 1:strPart2 = "1 "+getResources().getString(R.string.notif_new_like); break;
                                default:strPart2 = Integer.toString(GCMContainer.getInstance().getLikesCnt())+ " "+getResources().getString(R.string.notif_new_likes); break;

                        }

                        // Same rule for comments, e.g. 1 gives "1 " plus notif_new_cmnt.
                        switch (GCMContainer.getInstance().getCommentsCnt()){
                                case 0:break;
                                case 1:strPart3 = "1 "+getResources().getString(R.string.notif_new_cmnt); break;
                                default:strPart3 = Integer.toString(GCMContainer.getInstance().getCommentsCnt())+ " "+getResources().getString(R.string.notif_new_cmnts); break;

                        }

                        // Combines the two phrases. With 2 likes and 1 comment, the body is "2
                        // <likes> & 1 <comment>" under the app-name title. With only comments, the
                        // comment phrase becomes the title and the push text becomes the body.
                        // With only likes, the body is the like phrase. With neither, the body is
                        // empty.
                        if(strPart2.length()>0)strPart+=strPart2;
                        if(strPart3.length()>0)
                        {
                                if(strPart2.length()>0) {strPart+=" & ";strPart+=strPart3; }
                                else{ strPart1 = strPart3; strPart = message;}

                        }


                        // This local builder shadows the field of the same name.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                        msgNotification = builder.setContentIntent(contentIntent)
                                .setContentTitle(strPart1).setContentText(strPart)
                                .setSmallIcon(R.drawable.bar_icon).setTicker(strheader+strPart).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).build();

                        // The notification is posted only for action 1 or 2, and only when the
                        // matching preference is on. Action 0 (missing act) builds the
                        // notification but posts nothing. Any exception from notify is swallowed,
                        // so a failed post is silent.
                        switch (action){
                                case 1://like
                                        if (Core.getInstance().getPreferences(this).getShowLikes())
                                           {
                                                try{
                                                        notificationManager.notify(786, msgNotification);
                                                }
                                                catch (Exception e){}
                                        }
                                 break;
                                case 2://comment
                                        if (Core.getInstance().getPreferences(this).getShowComments())
                                        {
                                                try{
                                                        notificationManager.notify(786, msgNotification);
                                                }
                                                catch (Exception e){}
                                        }
                                 break;
                        }
                }
                else {


                        // For other actions, the url decides what the tap does. An empty url opens
                        // StartScreen. Otherwise GCMActionReceiver gets the fixed id 786 and the
                        // url, so it can cancel this notification and open the link.
                        PendingIntent pIntent;
                        if(url.isEmpty()){
                                Intent intent = new Intent(this, StartScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                pIntent = PendingIntent.getActivity(this, 0, intent, 0);
                        }
                        else{

                                Intent intent = new Intent(this, GCMActionReceiver.class);
                                intent.putExtra("notificationId", 786);
                                intent.putExtra("url",url);
                                // Request code 0 and the same component match any earlier
                                // PendingIntent of this kind, because extras are not part of that
                                // match. FLAG_UPDATE_CURRENT writes the new url into it; without
                                // the flag the url from an earlier push would be kept.
                                pIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        // Downloads the large icon from img on this worker thread. An empty or
                        // malformed img throws MalformedURLException, and a network failure throws
                        // IOException; both are only logged. A stream that does not decode also
                        // leaves myBitmap null, and in all these cases the launcher icon is used.
                        Bitmap myBitmap = null;
                        try {
                                URL loadurl = new URL(img);
                                HttpURLConnection connection = (HttpURLConnection) loadurl
                                        .openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream input = connection.getInputStream();
                                myBitmap = BitmapFactory.decodeStream(input);
                                input.close();
                                connection.disconnect();
                        } catch (MalformedURLException e) {
                                e.printStackTrace();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                        if(myBitmap==null)
                                myBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
                        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this);

                        // Below API 16 only the compat builder is used: there is no button and no
                        // big text, and tapping the body fires pIntent.
                        if(Build.VERSION.SDK_INT<16)
                        {

                                msgNotification = builder.setContentIntent(pIntent)
                                        .setContentTitle(title).setContentText(message)
                                        .setSmallIcon(R.drawable.bar_icon).setTicker(title).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setLargeIcon(myBitmap).build();
                                try{
                                        notificationManager.notify(786, msgNotification);
                                }
                                catch (Exception e){}
                        }
                        else
                        {

                                // From API 16 on, tapping the body always opens StartScreen, and
                                // pIntent moves to the action button instead.
                                Intent notificationIntent = new Intent(this,StartScreen.class);
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                                Notification.Builder bldr = new Notification.Builder(this)
                                        .setContentIntent(contentIntent)
                                        .setContentTitle(title).setContentText(message)
                                        .setSmallIcon(R.drawable.bar_icon).setTicker(title).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setLargeIcon(myBitmap);


                                // Downloads the button icon from btnImg the same way, falling back
                                // to ic_stat_action_done.
                                Bitmap myIcon = null;
                                try {
                                        URL newurl = new URL(btnImg);
                                        HttpURLConnection connection = (HttpURLConnection) newurl
                                                .openConnection();
                                        connection.setDoInput(true);
                                        connection.connect();
                                        InputStream input = connection.getInputStream();
                                        myIcon = BitmapFactory.decodeStream(input);
                                        input.close();
                                        connection.disconnect();
                                } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                                if(myIcon==null)
                                        myIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_stat_action_done);

                                // Action.Builder with an Icon and Icon.createWithBitmap need API
                                // 23. Older releases use the resource-id addAction, so the
                                // downloaded button image appears only on Marshmallow and later.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                                        Notification.Action action1 = new Notification.Action.Builder(Icon.createWithBitmap(myIcon), btn, pIntent).build();

                                        bldr.addAction(action1).setAutoCancel(true);
                                }
                                else {
                                        bldr.addAction(R.drawable.ic_stat_action_done, btn, pIntent).setAutoCancel(true);
                                }

                                // BigTextStyle shows the whole message when the notification is
                                // expanded. Its build() produces the notification from bldr with
                                // that style applied.
                                Notification.BigTextStyle bNoti = new Notification.BigTextStyle(bldr).bigText(message);
                                Notification o=bNoti.build();





                                try{
                                        notificationManager.notify(786, o);
                                }
                                catch (Exception e){}

                        }
                }


                        // Sent after any notification branch, including an action 0 message that
                        // posted nothing. It is skipped only when an early return dropped the
                        // message.
                        Intent intent = new Intent("photofram.es.GCM");
                        this.sendBroadcast(intent);

        }
}
