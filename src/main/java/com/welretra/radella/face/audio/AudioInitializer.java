package com.welretra.radella.face.audio;

import android.content.Context;
import android.media.MediaPlayer;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.util.StorageUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Audio for recorded videos: the folder that cut music and mixed tracks are written to, and the
 * music player of the preview screen (the chosen music plays from the clip's start while the
 * video plays; combine() puts that clip under the video as its sound).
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

    /** The chosen music: its file, where the clip starts (ms) and the music's length (ms). */
    public static class Selection {
        public final String path;
        public long start;
        public final long duration;

        Selection(String path, long duration) {
            this.path = path;
            this.duration = duration;
        }
    }

    private final Context context;
    private MediaPlayer player = new MediaPlayer();
    private Selection selection;
    private boolean prepared;

    public AudioInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public Selection getSelection() {
        return selection;
    }

    /** Sets the music to play (its downloaded file); emits once the player has it. */
    public Observable<Boolean> prepareMusic(final MusicInfo info) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                long duration = durationOf(info.downloadPath);
                synchronized (AudioInitializer.this) {
                    selection = new Selection(info.downloadPath, duration);
                    player.reset();
                    prepared = false;
                    player.setDataSource(info.downloadPath);
                }
                return true;
            }
        });
    }

    private static long durationOf(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Prepares the music in the background (again, when it was prepared); the player's
     * OnPreparedListener hears when it is ready.
     */
    public synchronized void prepare() {
        if (selection == null) {
            return;
        }
        if (prepared) {
            player.stop();
        }
        player.prepareAsync();
        prepared = true;
    }

    /** The clip starts here (ms): the music plays from it. */
    public synchronized void seekToStart(int startMs) {
        if (selection != null) {
            selection.start = startMs;
        }
        player.seekTo(startMs);
        player.start();
    }

    public synchronized void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    /** Plays the music again from the clip's start. */
    public synchronized void replay() {
        if (!prepared) {
            return;
        }
        player.seekTo(selection == null ? 0 : (int) selection.start);
        player.start();
    }

    /**
     * loop true: plays the music over and over from startMs (while the user picks the clip),
     * preparing it first after stop(); loop false: the music no longer loops.
     */
    public synchronized void play(boolean loop, int startMs) {
        if (selection == null) {
            return;
        }
        if (!loop) {
            if (prepared) {
                player.setLooping(false);
            }
            return;
        }
        try {
            if (!prepared) {
                player.reset();
                player.setDataSource(selection.path);
                player.prepare();
                prepared = true;
            }
            player.setLooping(true);
            player.seekTo(startMs);
            player.start();
        } catch (IOException | IllegalStateException e) {
            prepared = false;
        }
    }

    /** The user starts picking the clip: the music waits. */
    public synchronized void beginCut() {
        pause();
    }

    public synchronized void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    /** Where the music must stop (ms): the clip's start plus the video's length. */
    public int computeEnd(int startMs, String videoPath) {
        return startMs + StorageUtils.getVideoDuration(videoPath);
    }

    /**
     * Writes the video with the music clip (from the clip's start, as long as the video) as its
     * sound to outputPath; emits outputPath, or fails.
     */
    public Observable<String> combine(final String videoPath, final String outputPath) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                Selection music = selection;
                if (music == null) {
                    throw new IOException("no music");
                }
                long end = computeEnd((int) music.start, videoPath);
                if (!AudioTrackMuxer.mergeAudioIntoVideo(context, music.path, music.start, end, videoPath, outputPath)) {
                    throw new IOException("merge failed");
                }
                return outputPath;
            }
        });
    }

    public synchronized void release() {
        player.release();
        prepared = false;
    }
}
