/*
 * Handles the broadcast sent by a push notification's action button. It cancels the notification
 * whose id came in the "notificationId" extra, or id 0 if that extra is absent. Then, only if a
 * non-empty "url" extra is present, it opens that url through an ACTION_VIEW activity started in a
 * new task.
 */
package ru.britevio.valentine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GCMActionReceiver extends BroadcastReceiver{

    public GCMActionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int notificationId = intent.getIntExtra("notificationId", 0);
        String url  = intent.getStringExtra("url");

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);

        if(url!=null && url.length()>0){
            Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            // NEW_TASK is needed because the activity is started from a receiver's context, not
            // from an activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent2, 0);
            try {
                pIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

}
