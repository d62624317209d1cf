package com.norvivex.skincare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ac;
import com.google.android.exoplayer2.b.c;
import com.google.android.exoplayer2.source.f;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.k;
import com.google.android.exoplayer2.upstream.o;
import com.google.android.exoplayer2.util.x;
import com.google.android.exoplayer2.v;
import com.rakoon.skincare.R;

public class VideoActivity extends e {

    private ac player;
    private boolean playWhenReady;
    private c trackSelector;
    private com.google.android.exoplayer2.upstream.c bandwidthMeter;
    private com.google.android.exoplayer2.upstream.e.a dataSourceFactory;
    private boolean savedPlayWhenReady;
    private int savedWindow;
    private long savedPosition;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // A first launch starts at window 0, position 0. On recreation the values come from the
        // keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            savedPlayWhenReady = true;
            savedWindow = 0;
            savedPosition = 0;
        } else {
            savedPlayWhenReady = savedInstanceState.getBoolean("play_when_ready");
            savedWindow = savedInstanceState.getInt("window");
            savedPosition = savedInstanceState.getLong("position");
        }
        playWhenReady = true;
        bandwidthMeter = new i();
        dataSourceFactory = new k(this, x.a(this, "mediaPlayerSample"), (o) bandwidthMeter);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    private void initPlayer() {
        PlayerView playerView = (PlayerView) findViewById(R.id.video_view);
        playerView.requestFocus();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        com.google.android.exoplayer2.b.a.a_2 videoTrackSelectionFactory = new com.google.android.exoplayer2.b.a.a_2(bandwidthMeter);
        trackSelector = new c(videoTrackSelectionFactory);

        player = com.google.android.exoplayer2.i.a(this, trackSelector);

        playerView.setPlayer(player);
        player.a(new PlaybackStateListener());
        player.a(playWhenReady);

        f videoSource = new f.a(dataSourceFactory)
                .a(Uri.parse(getIntent().getStringExtra("video_url")));

        // savedWindow is 0 on a first launch, so the seek is applied then too. Only a stored
        // C.INDEX_UNSET skips it.
        boolean haveSavedWindow = savedWindow != C.INDEX_UNSET;
        if (haveSavedWindow) {
            // The seek is issued before the source is handed to the player on the next statement.
            player.a(savedWindow, savedPosition);
        }
        player.a(videoSource, !haveSavedWindow, false);
    }

    private void releasePlayer() {
        if (player != null) {
            // Playback state must be read before the player is released and the field is cleared,
            // because onSaveInstanceState then relies on the stored values.
            updatePlaybackState();
            playWhenReady = player.d();
            player.h();
            // Clearing player lets onResume build a new one and tells onSaveInstanceState to use
            // the stored values.
            player = null;
            trackSelector = null;
        }
    }

    private class PlaybackStateListener extends v.a {
        @Override
        public void a(boolean playWhenReady, int playbackState) {
            // Idle and buffering show the spinner, and ready and ended hide it. Other states leave
            // it unchanged.
            switch (playbackState) {
                case v.STATE_IDLE:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case v.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case v.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    break;
                case v.STATE_ENDED:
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
        // The x.a_4 > 23 branch pairs onStart with onStop and the other branch pairs onResume with
        // onPause, so each cycle builds and releases exactly one player.
        if (x.a_4 > 23) {
            initPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When x.a_4 > 23, this builds a player only if none exists, so none is created on top of
        // the one from onStart.
        if ((x.a_4 <= 23 || player == null)) {
            initPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (x.a_4 <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (x.a_4 > 23) {
            releasePlayer();
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // a released player has already stored its state
        if (player != null) {
            updatePlaybackState();
        }
        outState.putBoolean("play_when_ready", savedPlayWhenReady);
        outState.putInt("window", savedWindow);
        outState.putLong("position", savedPosition);
        super.onSaveInstanceState(outState);
    }

    private void updatePlaybackState() {
        savedPosition = player.n();
        savedWindow = player.j();
        savedPlayWhenReady = player.d();
    }

    /**
     * initPlayer reads the URL back under "video_url", so both sides must use the same key.
     */
    public static Intent createIntent(Activity activity, String videoUrl) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("video_url", videoUrl);
        return intent;
    }
}
