/*
 * Records microphone audio to an AMR narrow-band file through one static MediaRecorder shared by
 * all callers; each startRecord is paired with stopRecord, which releases the recorder.
 */
package com.chat.ourtownchat.util;

import android.media.MediaRecorder;

import java.io.IOException;

public class AmrRecord {
    private static AmrRecord amrRecord = null;
    private static MediaRecorder mRecorder;

    public static AmrRecord getInstance() {
        if (amrRecord == null) {
            amrRecord = new AmrRecord();
        }
        return amrRecord;
    }

    public boolean startRecord(String filePath) {

        mRecorder = new MediaRecorder();

        // MediaRecorder requires this order: source, then format, then encoder and file, then
        // prepare and start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(filePath);
        try {
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Releases the half-built recorder; stop throws on one never started, which stopRecord
            // catches before releasing.
            stopRecord();
        } catch (IOException e) {
            e.printStackTrace();
            stopRecord();
        }
        return false;
    }

    public boolean stopRecord() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
            }
        }
        return false;
    }

}
