/*
 * A full-screen player: the "title" extra goes into the action bar and the "srcvideo" extra is
 * played in a VideoView with standard media controls. Playback starts as soon as the activity is
 * created.
 */
package fenmeno.funnyapp;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video that VideoFragment hands on in the extras srcvideo and title.
 */
public class FullScreenVideo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the video places the play, pause and seek bar over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("srcvideo")));
        videoView.start();
    }
}
