/*
 * Turns a data push into a system notification for one post. The push must carry title, body and
 * post_id, and the post is fetched through the API first. A notification is built only when that
 * fetch returns a post, and it is built on a new thread because the post image is downloaded over
 * HTTP before posting. Tapping the notification opens the splash screen with a view intent whose
 * URL carries the post id.
 */
package com.norvivex.skincare.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.norvivex.skincare.SplashActivity;
import com.norvivex.skincare.api.ApiClient;
import com.norvivex.skincare.d.Post;
import com.norvivex.skincare.d.PushPayload;
import com.norvivex.skincare.e.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rakoon.skincare.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmigrantFireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final PushPayload payload = new PushPayload();
        payload.title = remoteMessage.getData().get("title");
        payload.body = remoteMessage.getData().get("body");
        String postId = remoteMessage.getData().get("post_id");

        // Integer.valueOf throws if post_id is missing or is not a decimal number.
        ApiClient.getService(this).getPost(Integer.valueOf(postId)).enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                final Post post = response.body();

                // A null body, as from an error status, ends here without a notification; a failed
                // request ends the same way in onFailure.
                if (post != null) {
                    payload.post = post;

                    // The Retrofit callback runs on the main thread, where network reads are not
                    // allowed, so the image download and the notification move to their own
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {
                            showNotification(payload);
                        }
                    }.start();
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
            }
        });
    }

    private void showNotification(final PushPayload payload) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://blog.example?p=" + payload.post.id));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "M_CH_ID");

        if (payload.post != null) {
            String url = AppUtils.identity(payload.post.image);
            // downloadBitmap returns null on any failure, and that null is passed on to bigPicture
            // as it is.
            Bitmap bitmap = downloadBitmap(url);

            builder.setStyle((new NotificationCompat.BigPictureStyle()).bigPicture(bitmap));
        }
        // Using the current time as the request code gives each notification its own
        // PendingIntent, instead of reusing one that matches an earlier intent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);

        builder.setContentTitle(payload.title);
        builder.setContentText(payload.body);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);

        String CHANNEL_ID = "emigrant_channel_01";
        // This channel id replaces the one given to the builder's constructor.
        builder.setChannelId(CHANNEL_ID);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A time-based id keeps each new notification from replacing an earlier one.
        int notificationId = (int) System.currentTimeMillis();
        // Channels exist from Android O onward. Creating a channel that already exists does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Opens a connection, decodes the whole response stream as a bitmap and returns it. It returns
     * null when the URL is malformed, the connection fails or any other exception is thrown, and
     * decodeStream itself gives null for data it cannot decode. The connection is disconnected in
     * every case.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bmp = null;
        HttpURLConnection con = null;
        try {
            URL imageUrl = new URL(url);
            con = (HttpURLConnection) imageUrl.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream is = con.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
