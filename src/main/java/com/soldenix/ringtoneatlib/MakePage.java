package com.soldenix.ringtoneatlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenix.ringtoneatlib.soundfile.CheapSoundFile;

import java.io.File;

/**
 * Shows the loaded sound's waveform with start and end markers, plays the part between them and
 * saves it as music, alarm, notification or ringtone. Positions are kept in frames.
 */
public class MakePage extends MyView implements View.OnClickListener, View.OnTouchListener,
		WaveformView.WaveformListener, VolumeView.VolumeListener {
	// Indexed by the save dialog's type spinner: music, alarm, notification, ringtone.
	private static final String[] FOLDERS = { "music", "alarms", "notifications", "ringtones" };

	private WaveformView mWaveform;
	private ScaleDetector mScaleDetector;
	private ImageView mAlbumImg, mStartMarker, mEndMarker;
	private TextView mTitleText, mArtistText, mDurationText, mStartText, mEndText, mLengthText;
	private Button mPlayBtn, mSaveBtn;
	private VolumeView mVolume;
	private AudioManager mAudioManager;
	private MediaPlayer mPlayer;
	// Receives the album art from APP.getImage and runs the play timer.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mAlbumImg.setImageDrawable((Drawable) msg.obj);
		}
	};

	private CheapSoundFile mSoundFile;
	private String mTitle, mPath;
	private int mStart, mEnd, mPlayFrame = -1;
	private float mTouchX;

	public MakePage(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.make_page, this, true);

		mAlbumImg = (ImageView) findViewById(R.id.album_img);
		mTitleText = (TextView) findViewById(R.id.title);
		mArtistText = (TextView) findViewById(R.id.artist);
		mDurationText = (TextView) findViewById(R.id.duration);
		mWaveform = (WaveformView) findViewById(R.id.wv);
		mWaveform.setOnTouchListener(this);
		mScaleDetector = new ScaleDetector(context, mWaveform, this);
		mStartMarker = (ImageView) findViewById(R.id.startmarker);
		mStartMarker.setOnTouchListener(this);
		mEndMarker = (ImageView) findViewById(R.id.endmarker);
		mEndMarker.setOnTouchListener(this);
		mStartText = (TextView) findViewById(R.id.start_text);
		mEndText = (TextView) findViewById(R.id.end_text);
		mLengthText = (TextView) findViewById(R.id.length_text);
		mPlayBtn = (Button) findViewById(R.id.play_btn);
		mPlayBtn.setOnClickListener(this);
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		mVolume = (VolumeView) findViewById(R.id.volume);
		mVolume.setListener(mMain, this);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * duration is in milliseconds, as the media store gives it.
	 */
	public void open(String title, String duration, String albumid, String album, String artist, String path) {
		mTitle = title;
		mPath = path;
		mTitleText.setText(title);
		mArtistText.setText(artist + " - " + album);
		long ms = Long.parseLong(duration);
		mDurationText.setText(String.format("%d:%02d", ms / 60000, ms / 1000 % 60));
		mAlbumImg.setImageDrawable(mApp.getImage(albumid, 0, mHandler));
		mVolume.setMaxVolume(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mVolume.setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * The whole sound starts selected.
	 */
	public void setSoundFile(CheapSoundFile soundFile) {
		mSoundFile = soundFile;
		mStart = 0;
		mEnd = soundFile.getNumFrames();
		mWaveform.setLevels(soundFile.getFrameGains());
		updateDisplay();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPlayer != null) stopPlay();
	}

	private int frameToMs(int frame) {
		return (int) (1000L * frame * mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate());
	}

	private String seconds(int frames) {
		return String.format("%.2f %s", frameToMs(frames) / 1000.0, mMain.getString(R.string.sec));
	}

	private void updateDisplay() {
		mWaveform.setParameters(mStart, mEnd, mPlayFrame);
		placeMarker(mStartMarker, mStart);
		placeMarker(mEndMarker, mEnd);
		mStartText.setText(mMain.getString(R.string.start) + " " + seconds(mStart));
		mEndText.setText(mMain.getString(R.string.end) + " " + seconds(mEnd));
		mLengthText.setText(seconds(mEnd - mStart));
	}

	// Centres the marker on the frame's pixel.
	private void placeMarker(View marker, int frame) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) marker.getLayoutParams();
		lp.leftMargin = mWaveform.frameToPixel(frame) - lp.width / 2;
		marker.setLayoutParams(lp);
	}

	/**
	 * A marker follows the finger; one finger on the wave scrolls it and two zoom it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mWaveform) {
			mScaleDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
				mWaveform.scroll((int) (mTouchX - event.getX()));
			}
			mTouchX = event.getX();
		} else {
			// The marker and the wave share the frame layout's origin.
			int frame = mWaveform.pixelToFrame((int) (v.getLeft() + event.getX()));
			if (v == mStartMarker) {
				mStart = Math.max(0, Math.min(frame, mEnd));
			} else {
				mEnd = Math.max(mStart, Math.min(frame, mSoundFile.getNumFrames()));
			}
		}
		updateDisplay();
		return true;
	}

	public void waveformScale(WaveformView view, float scale) {
		mWaveform.zoom(scale);
		updateDisplay();
	}

	public void waveformScaleStart(WaveformView view, float span) {
	}

	public void waveformScaleEnd(WaveformView view) {
	}

	public void volumeChanged(VolumeView v, int volume) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	@Override
	public void onClick(View v) {
		if (v == mPlayBtn) {
			if (mPlayer != null) {
				stopPlay();
			} else {
				startPlay();
			}
		} else if (v == mSaveBtn) {
			showSaveDialog();
		}
	}

	private void startPlay() {
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mPath);
			mPlayer.prepare();
			mPlayer.seekTo(frameToMs(mStart));
			mPlayer.start();
		} catch (Exception e) {
			mPlayer.release();
			mPlayer = null;
			Toast.makeText(mMain, R.string.play_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		mPlayBtn.setText("Stop");
		mPlayBtn.setBackgroundResource(R.drawable.stop_btn);
		mHandler.post(mPlayTimer);
	}

	private Runnable mPlayTimer = new Runnable() {
		public void run() {
			if (mPlayer == null) return;
			int ms = mPlayer.getCurrentPosition();
			if (ms >= frameToMs(mEnd) || !mPlayer.isPlaying()) {
				stopPlay();
				return;
			}
			mPlayFrame = (int) ((long) ms * mSoundFile.getSampleRate() / 1000 / mSoundFile.getSamplesPerFrame());
			updateDisplay();
			mHandler.postDelayed(this, 50);
		}
	};

	private void stopPlay() {
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
		mPlayFrame = -1;
		mPlayBtn.setText("Play");
		mPlayBtn.setBackgroundResource(R.drawable.play_btn);
		updateDisplay();
	}

	private void showSaveDialog() {
		final Dialog dlg = new Dialog(mMain);
		dlg.setTitle(R.string.file_save_title);
		dlg.setContentView(R.layout.file_save);
		final Spinner type = (Spinner) dlg.findViewById(R.id.ringtone_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item,
				new String[] { mMain.getString(R.string.type_music), mMain.getString(R.string.type_alarm),
						mMain.getString(R.string.type_notification), mMain.getString(R.string.type_ringtone) });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
		type.setSelection(3);
		final EditText name = (EditText) dlg.findViewById(R.id.filename);
		name.setText(mTitle);
		dlg.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				save(type.getSelectedItemPosition(), name.getText().toString());
			}
		});
		dlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * Writes the part to a new file in the type's folder, registers it in the media store and
	 * offers what fits the type.
	 */
	private void save(int type, String title) {
		String dir = Environment.getExternalStorageDirectory() + "/media/audio/" + FOLDERS[type];
		new File(dir).mkdirs();
		String filename = "";
		for (int i = 0; i < title.length(); i++) {
			if (Character.isLetterOrDigit(title.charAt(i))) filename += title.charAt(i);
		}
		// MySong.mp3, else MySong1.mp3, MySong2.mp3...
		File file = new File(dir, filename + ".mp3");
		for (int i = 1; file.exists(); i++) file = new File(dir, filename + i + ".mp3");
		try {
			mSoundFile.WriteFile(file, mStart, mEnd - mStart);
		} catch (Exception e) {
			Toast.makeText(mMain, R.string.file_write_error, Toast.LENGTH_SHORT).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.ARTIST, mMain.getString(R.string.artist_name));
		values.put(MediaStore.Audio.Media.DURATION, frameToMs(mEnd - mStart));
		values.put(MediaStore.Audio.Media.IS_MUSIC, type == 0);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == 1);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == 2);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 3);
		final Uri newUri = mMain.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

		if (type == 3) {
			Handler handler = new Handler() {
				public void handleMessage(Message response) {
					// The chosen action id is read from arg1.
					switch (response.arg1) {
					case R.id.button_make_default:
						RingtoneManager.setActualDefaultRingtoneUri(mMain, RingtoneManager.TYPE_RINGTONE, newUri);
						Toast.makeText(mMain, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
						break;
					case R.id.button_choose_contact:
						Intent intent = new Intent(mMain, ChooseContactActivity.class);
						intent.setData(newUri);
						mMain.startActivityForResult(intent, 2);
						break;
					}
				}
			};
			new AfterSaveActionDialog(mMain, Message.obtain(handler), false).show();
		} else if (type == 2) {
			new AlertDialog.Builder(mMain)
				.setTitle(R.string.alert_title_success)
				.setMessage(R.string.set_default_notification)
				.setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						RingtoneManager.setActualDefaultRingtoneUri(mMain, RingtoneManager.TYPE_NOTIFICATION, newUri);
					}
				})
				.setNegativeButton(R.string.alert_no_button, null)
				.setCancelable(false)
				.show();
		} else {
			Toast.makeText(mMain, R.string.save_success_message, Toast.LENGTH_SHORT).show();
		}
	}
}
