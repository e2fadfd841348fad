/*
 * Plays the video whose path arrives in the "path" intent extra through the PanoPlayer library.
 * onCreate makes the player the surface view's renderer and starts playback. The resume and pause
 * callbacks are passed on to the view, and onDestroy releases the player.
 */
package com.zenrozo.cytd.merrilymerrily.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayerUrl;
import com.player.renderer.PanoPlayerSurfaceView;
import com.zenrozo.cytd.merrymerry.R;

/**
 * Plays back a recording: the video at the "path" extra, in the panorama player.
 */
public class PlayActivity extends AppCompatActivity {
    private PanoPlayerSurfaceView panoView;
    PanoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        panoView = (PanoPlayerSurfaceView) findViewById(R.id.pano_view);
        player = new PanoPlayer(panoView, this);
        panoView.setRenderer(player);
        PanoPlayerUrl playerUrl = new PanoPlayerUrl();
        // The second argument, the image URL, is left empty; only the video path is given.
        playerUrl.SetVideoUrlImage(getIntent().getStringExtra("path"), "");
        player.Play(playerUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        panoView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
