/*
 * Stand-in for an outside sound recorder screen: records AMR with MediaRecorder, plays it back and
 * saves it with the app's RecordSaveDialog.
 */
package net.micode.soundrecorder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneza.Base;
import com.pelneza.R;
import com.pelneza.RecordSaveDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SoundRecorder extends Activity {
	MediaRecorder mRecorder;
	MediaPlayer mPlayer;
	File mRecordFile;
	long mStartTime;
	TextView mTimeText;
	Handler mHandler = new Handler();

	Runnable mTick = new Runnable() {
		public void run() {
			long seconds = (System.currentTimeMillis() - mStartTime) / 1000;
			mTimeText.setText(String.format(getString(R.string.timer_format), seconds / 60, seconds % 60));
			mHandler.postDelayed(mTick, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorder);
		mTimeText = (TextView) findViewById(R.id.recorder_time);
		mTimeText.setText(String.format(getString(R.string.timer_format), 0, 0));
		findViewById(R.id.recordButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecording();
			}
		});
		findViewById(R.id.stopButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stop();
			}
		});
		findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPlayback();
			}
		});
		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mRecorder != null || mRecordFile == null) {
					Toast.makeText(SoundRecorder.this, "请先录音", Toast.LENGTH_SHORT).show();
					return;
				}
				new RecordSaveDialog(SoundRecorder.this, getResources(), mRecordFile.getAbsolutePath(),
						Base.strRingtoneFolder).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	void startRecording() {
		stop();
		mRecordFile = new File(getCacheDir(), "录音" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr");
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mRecordFile.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			mRecordFile = null;
			Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
			return;
		}
		mStartTime = System.currentTimeMillis();
		mHandler.post(mTick);
	}

	/** Ends the recording or the playback, whichever is going on. */
	void stop() {
		mHandler.removeCallbacks(mTick);
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	void startPlayback() {
		if (mRecorder != null || mRecordFile == null) {
			Toast.makeText(this, "请先录音", Toast.LENGTH_SHORT).show();
			return;
		}
		stop();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mRecordFile.getAbsolutePath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
		}
	}
}
