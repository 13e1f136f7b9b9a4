package com.welretra.radella.face.audio;

import android.content.Context;

import com.welretra.radella.util.StorageUtils;

import java.io.File;

/**
 * Audio for recorded videos: the folder that cut music and mixed tracks are written to.
 */
public class AudioInitializer {

    /** The folder for cut music and mixed audio tracks. */
    public static File getAudioDir(Context context) {
        return new File(StorageUtils.getCacheDirPath(context), "audio");
    }

    /** Makes the audio folder ready. */
    public static void initialize(Context context) {
        getAudioDir(context).mkdirs();
    }
}
