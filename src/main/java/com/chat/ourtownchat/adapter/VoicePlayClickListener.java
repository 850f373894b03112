/*
 * Plays a chat voice message when its bubble is tapped and runs the bubble icon's animation while
 * it plays. A clip is played from a local path, from a cached download, or from a file downloaded
 * first. Three static fields record the one listener and message playing across all instances. A
 * tap on any bubble therefore stops the current clip, and a newly built listener for the playing
 * message restarts the animation on its own icon. stopPlayVoice resets that shared state, the icon
 * and the player together.
 */
package com.chat.ourtownchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.http.DownLoadUtil;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.CommonUtils;
import com.chat.ourtownchat.util.FileUtils;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 语音消息播放的view, 用来维护播放动画，图片，停止播放等
 *
 */
public class VoicePlayClickListener implements View.OnClickListener {
    String voiceUrl;
    SocketMessage message;
    ImageView voiceIconView;
    ImageView iv_read_status;
    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;
    private BaseAdapter adapter;
    Activity activity;
    private String username;

    /**
     * Shared by every instance, so at most one listener is current. playVoice sets them after
     * prepare succeeds, and stopPlayVoice clears them.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;
    static SocketMessage currentMessage = null;

    public VoicePlayClickListener(SocketMessage bean, ImageView v, ImageView iv_read_status,
            BaseAdapter adapter, Activity activity, String username) {
        this.message = bean;
        this.voiceUrl = bean.getContent();
        this.iv_read_status = iv_read_status;
        this.adapter = adapter;
        this.voiceIconView = v;
        this.activity = activity;
        this.username = username;
        // Messages match by content with case ignored. When a row is rebound while its clip plays,
        // the new listener animates the new icon view.
        if (currentMessage != null && currentMessage.getContent().equalsIgnoreCase(bean.getContent())) {
            showAnimation();
        }
    }

    /**
     * Expects showAnimation to have set voiceAnimation first, or the first line throws. The still
     * icon depends on whether the sender matches the logged-in user id.
     */
    public void stopPlayVoice() {
        voiceAnimation.stop();
        if (message.getSender().equalsIgnoreCase(AccountUtil.getUserId(activity)))
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        else
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        // The player is stopped and released only if it is still held. The completion path nulls
        // it first, so a released player is not stopped again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
        currentPlayListener = null;
        currentMessage = null;
    }


    public void playVoice(String filePath) {
        // A missing file returns silently, with no toast and no change to the shared state.
        if (!(new File(filePath).exists())) {
            return;
        }
        // Only one clip plays: one still playing (e.g. from an earlier tap's download) is stopped.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
        }

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = new MediaPlayer();

        // Playback goes through the speakerphone on the ring stream. The stream type is set before
        // prepare, as MediaPlayer requires.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

        try {

            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and nulled before stopPlayVoice, so that method skips
                    // stop() on a released player.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice(); // stop animation
                }

            });
            // The shared state is set only after prepare succeeds. On any exception the player is
            // released and the user is told.
            isPlaying = true;
            currentPlayListener = this;
            currentMessage = message;
            mediaPlayer.start();
            showAnimation();


        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            ToastUtil.showToast(activity, "播放失败");
        }

    }

    // show the voice play animation
    private void showAnimation() {
        if (message.getSender().equalsIgnoreCase(AccountUtil.getUserId(activity))) {

        }
        // The icon's current drawable must be an AnimationDrawable, or the cast throws.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        // While any clip plays, possibly in another bubble, a tap only stops it. A second tap is
        // needed to start this clip.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
            if (currentMessage != null) {
                currentMessage = null;
                currentPlayListener = null;
            }
        } else {
            // Content that begins with "/storage" is treated as a local file path and played
            // directly.
            if(message.getContent().startsWith("/storage")){
                playVoice(message.getContent());
            }else{
                // Otherwise the content is appended to the base URL, and a cached copy is looked
                // up by that full URL.
                String url = DConfig.F_PHOTO_URL + message.getContent();
                if (FileUtils.exitDownloadFile(url)) {
                    playVoice(FileUtils.getDownloadFilePath(url));
                } else {
                    // Without an SD card the user gets a toast, and no download starts.
                    if (!CommonUtils.isExitsSdcard()) {
                        Toast.makeText(activity, "语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The clip plays once the download completes. playVoice checks isPlaying again
                    // at that moment and stops any clip started in between.
                    DownLoadUtil.downloadFile(url, new FileAsyncHttpResponseHandler(
                            new File(FileUtils.getDownloadFilePath(message
                                    .getContent()))) {
                        @Override
                        public void onSuccess(int arg0, Header[] arg1, File arg2) {
                            Log.i("download", "success--" + arg2.getPath());
                            playVoice(arg2.getPath());
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              Throwable arg2, File arg3) {
                            // The download failure is logged with the target file's path and
                            // reported to the user as a toast.
                            Log.i("download", "onFailure--" + arg3.getPath());
                            ToastUtil.showToast(activity, "下载失败");
                        }

                    });
                }
            }
        }

    }

    interface OnVoiceStopListener {
        void onStart();

        void onStop();
    }

}
