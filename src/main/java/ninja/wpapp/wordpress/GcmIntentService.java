/*
 * Turns incoming GCM data messages into system notifications. onHandleIntent drops messages whose
 * "silent" category is listed in the "EXCLUDE_CAT" preference or that lack any of seven extras,
 * then sendNotification picks the activity to open from the "id" extra and builds the
 * notification. Vibration and sound come from the "vibreur" and "sonnerie" preferences. An image
 * URL other than a single space is downloaded on the service's worker thread and shown as a big
 * picture. The wakeful broadcast receiver's wake lock is released after each intent, whatever
 * branch was taken.
 */
package ninja.wpapp.wordpress;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ninja.wpapp.actusoins.R;

public class GcmIntentService extends IntentService {
    /**
     * The name passed to IntentService labels its single worker thread, which handles intents one
     * at a time.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Blocking HTTP fetch; it runs on the worker thread, not the main one. An IOException gives
     * null, and BitmapFactory also gives null for data it cannot decode, so callers can receive no
     * bitmap.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void sendNotification(String url, String id, String titre, String info, String msg, String image, String couleur) {
        Intent intent;

        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean isIntent = false;

        // Routing by id: "-1" opens StartActivity, "0" opens SecretActivity, and any other value
        // opens ReadActivity for that article with its title and image passed ahead for
        // preloading.
        if (id.equals("-1")) {
            intent = new Intent(this, StartActivity.class);
        } else if (!id.equals("0")) {
            intent = new Intent(this, ReadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ID", id);
            intent.putExtra("preloadTitre", titre);
            intent.putExtra("preloadImage", image);
            intent.putExtra("isIntent", "1");

            isIntent = true;
        } else {
            intent = new Intent(this, SecretActivity.class);
        }

        // Intent equality ignores extras, so a fixed request code with FLAG_UPDATE_CURRENT would
        // rewrite the extras of earlier pending ReadActivity intents; the time-based code keeps
        // each notification's own article.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder;
        int notifIco;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notifIco = R.drawable.icon_notif;
        } else {
            notifIco = R.mipmap.ic_launcher;
        }

        // A missing setting reads as 0, which turns vibration off below.
        int vib = this.getSharedPreferences("vibreur", MODE_PRIVATE).getInt("vibreur", 0);

        Uri defaulturi = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        SharedPreferences mSharedPreferences = this.getSharedPreferences("sonnerie", MODE_PRIVATE);
        // The stored ringtone is a URI string; when unset the device's default notification sound
        // is used.
        Uri ringURI = Uri.parse(mSharedPreferences.getString("sonnerie", defaulturi.toString()));

        // Waits 20 ms then vibrates 500 ms; the all-zero pattern keeps the call in place but
        // produces no vibration.
        long[] v1 = {20, 500, 0, 0, 0};
        if (vib == 0) {
            v1 = new long[]{0, 0, 0, 0, 0};
        }

        // couleur must be a "#RRGGBB" or "#AARRGGBB" string; any other value, "" too, leaves the
        // system's default colour.
        int color = NotificationCompat.COLOR_DEFAULT;
        try {
            color = Color.parseColor(couleur);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException ignored) {
        }

        // A single space marks "no image": then the expanded view shows msg as big text, while an
        // image shows the picture with info as its summary.
        if (!image.equals(" ")) {
            Bitmap remote_picture = getBitmapFromURL(image);
            mBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(remote_picture)
                    .setVibrate(v1)
                    .setSound(ringURI)
                    .setSmallIcon(notifIco)
                    .setAutoCancel(true)
                    .setGroup(getString(R.string.app_uri))
                    .setContentTitle(titre)
                    .setContentText(info)
                    .setColor(color)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(remote_picture)
                            .setSummaryText(info));

        } else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setVibrate(v1)
                    .setSound(ringURI)
                    .setSmallIcon(notifIco)
                    .setAutoCancel(true)
                    .setGroup(getString(R.string.app_uri))
                    .setContentTitle(titre)
                    .setContentText(info)
                    .setColor(color)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg));
        }

        // Only article notifications (id neither "-1" nor "0") get a share button.
        if (isIntent) {

            /////// INTENT SHARE

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, titre + " " + url);
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.to_read));

            Intent chooser = Intent.createChooser(shareIntent, this.getString(R.string.partager));
            PendingIntent pendingPartager = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), chooser, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.addAction(android.R.drawable.ic_menu_share, this.getString(R.string.partager), pendingPartager);

            /////// INTENT SHARE
        }

        // notifID is created by the current time
        // I try to have an unique ID
        // But maybe they can overlap
        int notifID = (int) System.currentTimeMillis();

        // Tapping the notification fires the activity intent chosen by id, and auto-cancel then
        // removes it.
        mBuilder.setContentIntent(pendingIntent);
        mNM.notify(notifID, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // Excluded categories are stored as one string of "!"-wrapped names, e.g. "!news!!sport!";
        // a "silent" value of "sport" matches "!sport!" and the message is dropped, while a
        // missing "silent" is checked as "!null!".
        SharedPreferences Exclude = this.getSharedPreferences("EXCLUDE_CAT", MODE_PRIVATE);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (Exclude.getString("EXCLUDE_CAT", "").contains("!" + extras.getString("silent") + "!")) {
            } else {
                // If any of the seven keys is absent the message is dropped without a
                // notification.
                if ((!extras.containsKey("url")) || (!extras.containsKey("id")) || (!extras.containsKey("title")) || (!extras.containsKey("info")) || (!extras.containsKey("msg")) || (!extras.containsKey("image")) || (!extras.containsKey("color")))
                        ;
                else {

                    // Only plain data messages notify; deleted-message and send-error types fall
                    // through to the wake-lock release.
                    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                        String url = extras.getString("url");
                        String id = extras.getString("id");
                        String titre = extras.getString("title");
                        String info = extras.getString("info");
                        String msg = extras.getString("msg");
                        String image = extras.getString("image");
                        String couleur = extras.getString("color");

                        sendNotification(url, id, titre, info, msg, image, couleur);
                    }

                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
