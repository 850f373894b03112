/*
 * Plays one audio file per call on a new MediaPlayer and releases it when playback ends. If setup
 * fails, it releases the player and shows a toast.
 */
package com.calvemex.estate.utils.record;

import android.content.Context;
import android.media.MediaPlayer;

import com.calvemex.estate.utils.ToastUtil;

import java.io.IOException;

/**
 * 播放录音文件
 */
public class RecordUtil {
	private Context context;

	public RecordUtil(Context context) {
		this.context = context;
	}

	public void playRecord(String path) {
		MediaPlayer player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			player.setDataSource(path);
			// prepare is synchronous and blocks the calling thread until the source is ready.
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
			ToastUtil.showShort(context, "播放失败");
		}
	}
}
