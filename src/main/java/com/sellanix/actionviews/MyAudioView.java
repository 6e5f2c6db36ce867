/*
 * Plays audio from a file descriptor through a MediaPlayer and implements MediaPlayerControl so a
 * MediaController can drive it. setVideoFD replaces any earlier player and prepares the new one
 * asynchronously. The prepared flag gates the control calls, and wantPlay keeps a start made
 * before preparation so the prepared callback can begin playback. Touches toggle the controller
 * unless preventToggle is set, and detaching the view releases the player.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import java.io.FileDescriptor;

/**
 * Audio player view that plays from a file descriptor and anchors a MediaController. A start
 * before the media is prepared plays as soon as it is.
 */
public class MyAudioView extends View implements MediaController.MediaPlayerControl {

	public static String TAG = "com.sellanix.actionviews.MyAudioView";
	/**
	 * True while a touch must not toggle the controller (the custom bar is in use).
	 */
	public boolean preventToggle = false;
	/**
	 * Null until setVideoFD succeeds and again after release; every method that touches it checks
	 * prepared or null first.
	 */
	private MediaPlayer mediaPlayer = null;
	private MediaController mediaController = null;
	private MediaPlayer.OnCompletionListener completionListener = null;
	/**
	 * True only between onPrepared and the next release, so a player that is still preparing or
	 * has been released is never asked to play, seek or report.
	 */
	private boolean prepared = false;
	/**
	 * release leaves this flag as it is, so calling setVideoFD again after start() also plays the
	 * new media once it is prepared.
	 */
	private boolean wantPlay = false;

	public MyAudioView(Context context) {
		super(context);
	}

	public void setVideoFD(FileDescriptor fd) {
		// Frees the previous player and clears prepared, so the controls stay inert until the new
		// media is ready.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (mediaController != null)
					mediaController.setEnabled(true);
				// A start() made while preparing only set wantPlay; playback begins here.
				if (wantPlay)
					mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Cleared at the end so that a later setVideoFD does not start playing on its own.
				wantPlay = false;
				if (completionListener != null)
					completionListener.onCompletion(mp);
			}
		});
		try {
			mediaPlayer.setDataSource(fd);
			// Returns at once; prepared becomes true only when onPrepared runs later.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot open audio: " + e);
			// After a failure mediaPlayer is null and prepared is false, so every control call
			// does nothing.
			release();
		}
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		release();
		super.onDetachedFromWindow();
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !preventToggle && prepared && mediaController != null) {
			if (mediaController.isShowing())
				mediaController.hide();
			else
				mediaController.show();
		}
		// Returning false does not consume the press, so the touch is left to other views.
		return false;
	}

	public void start() {
		wantPlay = true;
		if (prepared)
			mediaPlayer.start();
	}

	public void pause() {
		wantPlay = false;
		if (prepared && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public int getDuration() {
		// Reports -1 while not prepared.
		return prepared ? mediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int msec) {
		if (prepared)
			mediaPlayer.seekTo(msec);
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public int getBufferPercentage() {
		// A local descriptor needs no buffering, so a prepared player reports 100.
		return prepared ? 100 : 0;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getAudioSessionId() {
		// Checks for null rather than prepared, so a player that is still preparing already
		// reports its session id.
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}
}
