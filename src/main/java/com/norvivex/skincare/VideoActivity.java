/*
 * Plays one video, whose address comes from the video_url extra, in an ExoPlayer view with a
 * progress bar while loading. initPlayer builds the player and releasePlayer tears it down, at
 * lifecycle points that depend on the Android version. Each release copies window, position and
 * play-when-ready into fields. Those fields seed the next player and are written to the
 * saved-instance Bundle, so playback resumes after recreation.
 */
package com.norvivex.skincare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;
import com.rakoon.skincare.R;

public class VideoActivity extends AppCompatActivity {

    private SimpleExoPlayer player;
    /**
     * The value given to the next player; it starts from the saved value and is refreshed from the
     * old player on release.
     */
    private boolean playWhenReady;
    private DefaultTrackSelector trackSelector;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    /**
     * The last known playback state: written by onCreate and updatePlaybackState, and read by
     * initPlayer and onSaveInstanceState.
     */
    private boolean savedPlayWhenReady;
    private int savedWindow;
    private long savedPosition;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // A fresh start uses window 0 at position 0 and plays at once; a recreation takes the
        // three values the Bundle received in onSaveInstanceState.
        if (savedInstanceState == null) {
            savedPlayWhenReady = true;
            savedWindow = 0;
            savedPosition = 0;
        } else {
            savedPlayWhenReady = savedInstanceState.getBoolean("play_when_ready");
            savedWindow = savedInstanceState.getInt("window");
            savedPosition = savedInstanceState.getLong("position");
        }
        playWhenReady = savedPlayWhenReady;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter is passed as the transfer listener so it sees the data read through
        // this factory.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void initPlayer() {
        PlayerView playerView = findViewById(R.id.video_view);
        playerView.requestFocus();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();

        playerView.setPlayer(player);
        player.addListener(new PlaybackStateListener());
        player.setPlayWhenReady(playWhenReady);

        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(getIntent().getStringExtra("video_url")));

        // C.INDEX_UNSET marks that no window was saved. onCreate sets window 0 at least, so the
        // saved position is normally applied, e.g. window 0 at 42000 ms seeks there before
        // prepare.
        boolean haveSavedWindow = savedWindow != C.INDEX_UNSET;
        if (haveSavedWindow) {
            player.seekTo(savedWindow, savedPosition);
        }
        // resetPosition is false when a seek was made, so prepare keeps that position instead of
        // starting over.
        player.prepare(videoSource, !haveSavedWindow, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // The state is captured while the player still exists, since the field is nulled right
            // after the release.
            updatePlaybackState();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            // A null player tells onResume and onSaveInstanceState that no player is live.
            player = null;
            trackSelector = null;
        }
    }

    private class PlaybackStateListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The progress bar shows while idle or buffering and hides once ready or ended.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    break;
                case Player.STATE_ENDED:
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above M, onStart pairs with onStop; up to M, onResume pairs with onPause. So each cycle
        // builds and releases exactly one player.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above M, this builds a player only if none exists, so none is created on top of the one
        // from onStart.
        if ((Util.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
            initPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: up to M, the player lives only between resume and pause.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // a released player has already stored its state
        if (player != null) {
            updatePlaybackState();
        }
        // These fields are current, either from the update above or from the last release.
        outState.putBoolean("play_when_ready", savedPlayWhenReady);
        outState.putInt("window", savedWindow);
        outState.putLong("position", savedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Must only be called with a live player; both callers check for null first.
     */
    private void updatePlaybackState() {
        savedPosition = player.getCurrentPosition();
        savedWindow = player.getCurrentWindowIndex();
        savedPlayWhenReady = player.getPlayWhenReady();
    }

    public static Intent createIntent(Activity activity, String videoUrl) {
        Intent intent = new Intent(activity, VideoActivity.class);
        // This key must match the one initPlayer reads.
        intent.putExtra("video_url", videoUrl);
        return intent;
    }
}
