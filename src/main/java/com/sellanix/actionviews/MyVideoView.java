/*
 * Plays video from a file descriptor or a URI onto this SurfaceView and implements
 * MediaPlayerControl for a MediaController. openVideo replaces any earlier player, wires the
 * prepared and completion callbacks and prepares asynchronously. The surface callbacks attach or
 * detach the display as the surface comes and goes, so the player and the surface may become ready
 * in either order. prepared gates the control calls, wantPlay keeps a start made before
 * preparation, and stopPlayback stops the player, releases it and drops that start.
 */
package com.sellanix.actionviews;

import Helpers.Helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.FileDescriptor;

/**
 * Video player on a SurfaceView that, unlike VideoView, also plays from a file descriptor. A
 * start before the media is prepared plays as soon as it is.
 */
public class MyVideoView extends SurfaceView implements MediaController.MediaPlayerControl, SurfaceHolder.Callback {

	public static String TAG = "com.sellanix.actionviews.MyVideoView";
	private MediaPlayer mediaPlayer = null;
	private MediaController mediaController = null;
	private MediaPlayer.OnCompletionListener completionListener = null;
	/**
	 * The live surface: null before surfaceCreated and after surfaceDestroyed. openVideo reads it
	 * to attach the display.
	 */
	private SurfaceHolder surfaceHolder = null;
	private boolean prepared = false;
	private boolean wantPlay = false;

	public MyVideoView(Context context) {
		super(context);
		// Registers for surface creation and destruction, which attach and detach the player's
		// display.
		getHolder().addCallback(this);
	}

	public void setVideoFD(FileDescriptor fd) {
		openVideo(fd, null);
	}

	public void setVideoURI(Uri uri) {
		openVideo(null, uri);
	}

	/**
	 * The descriptor is used when it is non-null, otherwise the URI; the public setters pass
	 * exactly one of them.
	 */
	private void openVideo(FileDescriptor fd, Uri uri) {
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (mediaController != null)
					mediaController.setEnabled(true);
				if (wantPlay)
					mp.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				wantPlay = false;
				if (completionListener != null)
					completionListener.onCompletion(mp);
			}
		});
		try {
			if (fd != null)
				mediaPlayer.setDataSource(fd);
			else
				mediaPlayer.setDataSource(getContext(), uri);
			// With no surface yet, the display is attached later in surfaceCreated.
			if (surfaceHolder != null)
				mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Helper.oppLog(Log.ERROR, TAG, "Cannot open video: " + e);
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

	public void setMediaController(MediaController controller) {
		mediaController = controller;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void stopPlayback() {
		if (mediaPlayer != null)
			mediaPlayer.stop();
		release();
		wantPlay = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && prepared && mediaController != null) {
			if (mediaController.isShowing())
				mediaController.hide();
			else
				mediaController.show();
		}
		// Returning false does not consume the press, so the touch is left to other views.
		return false;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// Covers a player created before the surface existed.
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		// Detaches the display so the player does not keep a surface that is being destroyed.
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(null);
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
		// Reports fully buffered once prepared, and 0 before.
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
		// Checks for null rather than prepared, so a player that is still preparing reports its
		// session id.
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}
}
