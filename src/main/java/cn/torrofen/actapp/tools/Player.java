/*
 * Streams audio from a URL through one MediaPlayer and keeps a SeekBar in step. playUrl prepares
 * asynchronously; onPrepared marks the player ready and starts it, and a timer posts progress
 * updates to the main thread each second. After stop releases everything, play and pause do
 * nothing.
 */
package cn.torrofen.actapp.tools;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 网络音频播放器，播放进度显示在SeekBar上
 *
 */
public class Player implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener {
	public MediaPlayer mediaPlayer;
	/**
	 * Ticks every second; while playing, the bar follows the playback position.
	 */
	public Timer mTimer = new Timer(true);
	private SeekBar seekBar;
	/**
	 * Set only in onPrepared and cleared when a new URL loads or on stop, so play never starts a
	 * player that is still preparing.
	 */
	private boolean prepared = false;
	private String url;
	/**
	 * The timer thread must not touch the SeekBar, so it posts its work to this main-looper
	 * handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Player(SeekBar seekBar) {
		this.seekBar = seekBar;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
		} catch (Exception e) {
			LogUtils.e("Player: " + e);
		}
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(updateProgress);
			}
		}, 0, 1000);
	}

	/**
	 * Runs on the main thread: moves the bar to currentPosition * max / duration.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			try {
				// Skips while paused or while the user is pressing the bar, so a drag is not
				// overwritten.
				if (mediaPlayer == null || !mediaPlayer.isPlaying()
						|| seekBar.isPressed()) {
					return;
				}
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Multiplies in long: 3,000,000 ms into a 6,000,000 ms track with max 1000
					// gives 500, where int would overflow.
					seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
				}
			} catch (Exception e) {
				LogUtils.e("Player: " + e);
			}
		}
	};

	/**
	 * 播放网络音频：准备完成后自动开始；地址已加载时保持原状，play()从暂停处继续
	 */
	public void playUrl(String url) {
		// A URL that is already loaded returns at once, so the call neither restarts nor rewinds.
		if (url != null && url.equals(this.url)) {
			return;
		}
		try {
			prepared = false;
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			// Stored only after prepareAsync did not throw, so a failed address can be tried
			// again.
			this.url = url;
		} catch (Exception e) {
			LogUtils.e("Player playUrl: " + e);
		}
	}

	public void play() {
		if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 停止并释放播放器，同时停止计时
	 */
	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				LogUtils.e("Player stop: " + e);
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		if (seekBar.getMax() <= 0) {
			seekBar.setMax(100);
		}
		seekBar.setProgress(0);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
	}
}
