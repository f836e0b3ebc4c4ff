/*
 * Plays a video from a URL passed in the intent, with a media controller, and maps the D-pad to
 * volume. onCreate starts playback and shows a buffering dialog, which the prepared listener
 * dismisses. Playback pauses in onPause and restarts in onResume. onStop stops playback and
 * finishes the activity, as does reaching the end of the video. dispatchKeyEvent routes up and
 * down presses to onKeyDown, which changes the music stream volume and shows the system volume UI.
 */
package com.xiaomi.boxshop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.xiaomi.boxshop.R;

public class VideoPlayerActivity extends Activity {
    private VideoView mVideoView;
    private ProgressDialog mProgressDialog;
    private AudioManager mAudioManager;

    /**
     * Extra key shared by getIntentToMe, which writes the URL, and onCreate, which reads it.
     */
    private static String KEY_PLAY_URL = "key_play_url";

    public static Intent getIntentToMe(Context context, String videoUrl) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KEY_PLAY_URL, videoUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mVideoView = (VideoView) findViewById(R.id.video_player_view);
        mVideoView.setOnCompletionListener(mCompletionListner);
        // Passing false leaves out the controller's fast-forward and rewind buttons.
        MediaController mc = new MediaController(this, false);
        mVideoView.setMediaController(mc);
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra(KEY_PLAY_URL)));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Closes the buffering dialog once the player is ready.
                mProgressDialog.dismiss();
            }
        });
        mVideoView.start();

        // The dialog opens right after playback is requested and stays up until onPrepared.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.video_buffer));
        mProgressDialog.show();
    }

    @Override
    protected void onPause() {
        // Playback pauses whenever the activity leaves the foreground; onResume calls start to
        // continue.
        mVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus on the video view lets it and its controller receive input.
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After stopping, finish ends the activity, so it is never shown again with a stopped
        // player.
        mVideoView.stopPlayback();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN events of up and down are diverted; their ACTION_UP events and
        // every other key go through normal dispatch.
        boolean result = false;

        // up/down keys change the volume instead of moving focus
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                result = true;
                // The return value is ignored, so the press counts as consumed and focus does not
                // move.
                onKeyDown(event.getKeyCode(), event);
            } else {
                result = super.dispatchKeyEvent(event);
            }
        }else{
            result = super.dispatchKeyEvent(event);
        }


        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both values are read again on each press, so changes made elsewhere are respected.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            volume++;
            // Clamps to the stream maximum. For example, with a maximum of 15 and current volume
            // 15, the value 16 is set back to 15.
            if (volume >= maxVolume) {
                volume = maxVolume;
            }
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            volume--;
            if (volume <= 0) {
                volume = 0;
            }
            // ADJUST_LOWER moves the stream down one step.
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        // Other keys take default handling.
        return super.onKeyDown(keyCode, event);

    }

    private MediaPlayer.OnCompletionListener mCompletionListner = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Ends the activity as soon as the video finishes.
            finish();
        }
    };
}
