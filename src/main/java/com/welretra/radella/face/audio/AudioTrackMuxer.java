/*
 * Muxes an audio file into an MP4 video with mp4parser, either replacing the video's sound or
 * first mixing the new audio with the video's existing sound track. The audio type is picked from
 * the lower-cased extension, with a mime fallback read by MediaMetadataRetriever. Mp3 input is cut
 * to a temporary file by AudioCutter and stripped of ID3 tags; other formats are cropped by
 * summing sample durations. The mixing path writes both tracks to temporary files, extracts them
 * with TrackExtractor, interleaves them through MultiAudioMixer and reloads the result as one
 * track. Both public merge methods report any Exception as a false result instead of throwing.
 */
package com.welretra.radella.face.audio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.DataSource;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AC3TrackImpl;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.DTSTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.EC3TrackImpl;
import com.googlecode.mp4parser.authoring.tracks.H264TrackImpl;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.welretra.radella.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and no fields, so each merge call builds its own tracks and temporary
 * paths and calls share no state.
 */
public class AudioTrackMuxer {


    /**
     * Replaces the video's sound: the output MP4 holds the video track and the new audio track
     * limited to startTime..endTime in milliseconds. Returns true once the file is written and
     * false if any step throws; the temporary mp3 cut is deleted on both paths, and the audio
     * track and video source are closed in the finally block.
     */
    public static boolean mergeAudioIntoVideo(Context context, String audio, long startTime, long endTime, String video, String output) {
        Track audio_track = null;
        DataSource videoFile = null;

        String cutPath = null;
        try {
            String mimeType = getMimeType(audio);
            // For mp3 input the cut file already covers the time window, and createAudioTrack
            // returns mp3 tracks uncropped, so the window is applied only once; for other types
            // cutPath is null and the track is cropped by samples instead.
            cutPath = cutAudioIfNeeded(context, startTime, endTime, audio, mimeType);
            if (!TextUtils.isEmpty(cutPath)) {
                audio_track = createAudioTrack(startTime, endTime, cutPath, mimeType);
            } else {
                audio_track = createAudioTrack(startTime, endTime, audio, mimeType);
            }
            if (audio_track == null) throw new Exception("getAudioTrack is null");

            videoFile = new FileDataSourceImpl(new File(video));
            Track video_track = null;
            // Only the handler type is checked; if the video holds several "vide" tracks, the last
            // one is kept.
            for (Track t : MovieCreator.build(videoFile).getTracks()) {
                if ("vide".equals(t.getHandler())) {
                    video_track = t;
                }
            }

            Movie out = new Movie();
            out.addTrack(video_track);
            out.addTrack(audio_track);

            // DefaultMp4Builder lays both tracks out in one container that is streamed through the
            // file channel; fos is closed even when writing throws.
            Container dataSink = new DefaultMp4Builder().build(out);
            FileOutputStream fos = new FileOutputStream(new File(output));
            try {
                dataSink.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
            if (!TextUtils.isEmpty(cutPath)){
                StorageUtils.deleteRecursively(new File(cutPath));
            }
            Log.i("update_tag", "merge finish");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(cutPath)) {
                StorageUtils.deleteRecursively(new File(cutPath));
            }

            return false;
        } finally {
            try {
                // The audio track is closed before the video data source, and an exception from
                // closing is only logged, so it never changes the returned value.
                if (audio_track != null) audio_track.close();
                if (videoFile != null) videoFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Mixes the new audio with the video's own sound track before muxing. */
    public static boolean mergeAudioTrackIntoVideo(Context context, String audio, long startTime, long endTime, String video, String output) {
        // Same setup as mergeAudioIntoVideo; the difference is that the new audio is mixed with
        // the video's own sound before muxing.
        Track audio_track = null;
        DataSource videoFile = null;

        String cutPath = null;
        try {
            String mimeType = getMimeType(audio);
            cutPath = cutAudioIfNeeded(context, startTime, endTime, audio, mimeType);
            if (!TextUtils.isEmpty(cutPath)) {
                audio_track = createAudioTrack(startTime, endTime, cutPath, mimeType);
            } else {
                audio_track = createAudioTrack(startTime, endTime, audio, mimeType);
            }
            if (audio_track == null) throw new Exception("getAudioTrack is null");

            videoFile = new FileDataSourceImpl(new File(video));
            Track video_track = null;
            Track origin_audio_track = null;
            // Besides the last video track, the last "soun" track is kept as the video's own
            // sound; if the video has none, origin_audio_track stays null.
            for (Track t : MovieCreator.build(videoFile).getTracks()) {
                if ("vide".equals(t.getHandler())) {
                    video_track = t;
                } else if ("soun".equals(t.getHandler())) {
                    origin_audio_track = t;
                }
            }

            // The new audio file's name only serves as a suffix for the temporary files that
            // combineTracks creates.
            Track mixed_track = AudioTrackMuxer.combineTracks(context,audio_track,origin_audio_track,new File(audio).getName());

            Movie out = new Movie();
            out.addTrack(video_track);
            out.addTrack(mixed_track);

            Container dataSink = new DefaultMp4Builder().build(out);
            FileOutputStream fos = new FileOutputStream(new File(output));
            try {
                dataSink.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
            if (!TextUtils.isEmpty(cutPath)){
                StorageUtils.deleteRecursively(new File(cutPath));
            }
            Log.i("update_tag", "merge finish");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(cutPath)) {
                StorageUtils.deleteRecursively(new File(cutPath));
            }

            return false;
        } finally {
            try {
                if (audio_track != null) audio_track.close();
                if (videoFile != null) videoFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty mime yields false here and in isMpegMime, so callers fall back to the file
     * extension alone.
     */
    private static boolean isAacMime(String mime) {
        return !TextUtils.isEmpty(mime) && (mime.equalsIgnoreCase("audio/aac") || mime.equalsIgnoreCase("audio/aac-adts"));
    }

    private static boolean isMpegMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.equalsIgnoreCase("audio/mpeg");
    }

    /**
     * Saves a tag-free copy next to the source, for example "/x/Song.MP3" becomes "/x/Song_1.mp3".
     * The ".mp3" match ignores case. Expects ".mp3" somewhere in the path. Returns null if mp3agic
     * or I/O fails.
     */
    private static String stripId3Tags(String source) {
        Mp3File f;
        try {
            f = new Mp3File(source);
            // 移除版本一的id3标签
            if (f.hasId3v1Tag()) {
                f.removeId3v1Tag();
                Log.d("Mp3agic", "removeId3v1Tag");
            }
            // 移除版本二的id3标签
            if (f.hasId3v2Tag()) {
                f.removeId3v2Tag();
                Log.d("Mp3agic", "removeId3v2Tag");
            }

            // 移除自定义标签
            if (f.hasCustomTag()) {
                f.removeCustomTag();
                Log.d("Mp3agic", "removeCustomTag");
            }
            String lowCasePath = source.toLowerCase();
            int lastIndex = lowCasePath.lastIndexOf(".mp3");
            String newFile = source.substring(0, lastIndex) + "_1.mp3";
            // Tags are removed only in the saved copy; this code does not rewrite the source file.
            f.save(newFile);
            return newFile;

        } catch (UnsupportedTagException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (NotSupportedException e) {

            e.printStackTrace();
        }
        // Each listed mp3agic or I/O failure is logged and ends here with null.
        return null;
    }

    /**
     * Keeps only the file name after the last separator, for example "/sdcard/a/song.mp3" at
     * millisecond 1000 becomes "<face dir>/temp/1000_cut_song.mp3". Returns null when the audio
     * path is empty or the external "face" directory is unavailable.
     */
    private static String buildCutPath(Context context, String audio) {
        if (TextUtils.isEmpty(audio)) return null;
        String name = audio.substring(audio.lastIndexOf(File.separator) + 1);
        String target = StorageUtils.getExternalDirPath(context, "face");
        if (TextUtils.isEmpty(target)) return null;

        target += File.separator + "temp" + File.separator + System.currentTimeMillis() + "_cut_" +name;
        return target;
    }

    /**
     * The retriever may return null when the metadata lacks a mime type, which the mime helpers
     * treat as no match. A failure in setDataSource propagates to the caller, while a failure in
     * release is only logged.
     */
    private static String getMimeType(String audio) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audio);

            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Only mp3 audio is cut into a temporary file; returns its path, or null when nothing was cut. */
    private static String cutAudioIfNeeded(Context context, long startTime, long endTime, String audio, String mimeType) throws Exception {
        // The branches test extension and mime in the same order as createAudioTrack, so a file is
        // cut exactly when createAudioTrack will take its uncropped mp3 path. AAC is tested first,
        // so a path ending in ".mp3" whose mime is audio/aac is not cut.
        String cutPath = null;
        String lowCasePath = audio.toLowerCase();
        if (lowCasePath.endsWith(".aac") || isAacMime(mimeType)) {
            return null;
        } else if (lowCasePath.endsWith(".mp3") || isMpegMime(mimeType)) {
            cutPath = buildCutPath(context, audio);
            // A missing target directory aborts the merge: the exception reaches the caller's
            // catch, which returns false.
            if (TextUtils.isEmpty(cutPath)) throw new Exception("cut audio path is null");
            AudioCutter.cut(audio, cutPath, startTime, endTime);
            return cutPath;
        } else if (lowCasePath.endsWith(".ac3") || "audio/ac3".equalsIgnoreCase(mimeType)) {
            return null;

        } else if (lowCasePath.endsWith(".ec3")) {
            return null;

        } else if (lowCasePath.endsWith(".h264")) {
            return null;

        } else if (lowCasePath.endsWith(".dtshd")) {

        }
        return null;
    }


    /**
     * Picks an mp4parser track class by lower-cased extension, with mime fallbacks only for AAC,
     * MPEG and AC3, then crops non-mp3 tracks to the window. Any other type yields null, which the
     * merge methods turn into a false result.
     */
    private static Track createAudioTrack(long startTime, long endTime, String audio, String mimeType) throws IOException {
        AbstractTrack audio_track = null;
        String lowCasePath = audio.toLowerCase();
        if (lowCasePath.endsWith(".aac") || isAacMime(mimeType)) {
            audio_track = new AACTrackImpl(new FileDataSourceImpl(audio));

        } else if (lowCasePath.endsWith(".mp3") || isMpegMime(mimeType)) {
            // mp3 tracks are returned uncropped
            String newFile = stripId3Tags(audio);
            // The track reads the tag-free copy made by stripId3Tags, not the path passed in.
            return new MP3TrackImpl(new FileDataSourceImpl(new File(newFile)));
        } else if (lowCasePath.endsWith(".ac3") || "audio/ac3".equalsIgnoreCase(mimeType)) {
            audio_track = new AC3TrackImpl(new FileDataSourceImpl(audio));

        } else if (lowCasePath.endsWith(".ec3")) {
            audio_track = new EC3TrackImpl(new FileDataSourceImpl(audio));

        } else if (lowCasePath.endsWith(".h264")) {
            audio_track = new H264TrackImpl(new FileDataSourceImpl(audio));

        } else if (lowCasePath.endsWith(".dtshd")) {
            audio_track = new DTSTrackImpl(new FileDataSourceImpl(audio));

        }

        if (audio_track != null) {
            // Milliseconds become seconds to match the sample clock, for example startTime 1500
            // and endTime 4000 give 1.5 and 4.0.
            double start1 = startTime;
            double startTime1Sample = start1 / 1000;
            double end1 = endTime;
            double endTime1Sampling = end1 / 1000;
            return clipTrackBySamples(audio_track, startTime1Sample, endTime1Sampling);

        }
        return null;
    }

    // Sums the sample durations to find the samples matching the start and end times (in seconds).
    private static CroppedTrack clipTrackBySamples(AbstractTrack track, double startTime, double endTime) {
        double currentTime = 0;
        double lastTime = 0;
        long startSample = 0;
        long endSample = 0;

        // With every sample 1024/44100 s (about 0.0232 s) long, startTime 0.05 and endTime 0.1:
        // samples 0 to 2 start at or before 0.05, so startSample is 2; sample 4 starts at about
        // 0.0929, before 0.1, so endSample is 5 and samples 2 to 4 are kept.
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            // Because of the <= test, the crop starts at the last sample beginning at or before
            // startTime, which may lie slightly before it.
            if (currentTime <= startTime) {
                startSample = i;
            }
            // With endTime at or below zero this test never holds, endSample stays 0 and the
            // cropped track is empty.
            if (currentTime < endTime) {
                endSample = i + 1;
            }
            lastTime = currentTime;
            // Sample durations are in timescale units, so dividing by the timescale gives seconds;
            // 1024 at timescale 44100 adds about 0.0232 s.
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
        }

        // endSample is one past the last sample that starts before the end time.
        return new CroppedTrack(track, startSample, endSample);
    }

    /**
     * Matches the name as returned by FileNameUtils.removeExtension and parses the text after the
     * last '-' or '_' as a language tag; the greedy ".*" makes the last separator win, so "a_b-en"
     * yields "en". Returns null when no separator matches or below API 21, where
     * Locale.forLanguageTag is unavailable.
     */
    public static Locale parseLocale(File f) {
        Pattern pattern = Pattern.compile(".*[-_](.+)$");
        FileNameUtils.getExtension(f.getName());
        final Matcher matcher = pattern.matcher(FileNameUtils.removeExtension(f.getName()));
        Locale loc = null;
        if (matcher.matches()) {

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                loc = Locale.forLanguageTag(matcher.group(1));
            }

        }
        return loc;

    }

    /**
     * Writes both tracks to temporary files, extracts them to further temporary files with
     * TrackExtractor, mixes the two results into label3 and reloads that file as one track
     * spanning its whole duration. All paths lie in the face directory's temp folder, are built
     * from the current millisecond plus name1, and none are deleted here. Returns null if the
     * mixed file cannot become a track.
     */
    public static Track combineTracks(Context context, Track firstTrack, Track secondTrack, String name1) throws IOException {
        String label1 = StorageUtils.getExternalDirPath(context, "face") + File.separator + "temp" + File.separator + System.currentTimeMillis() + "_cut_track1"+name1;
        String label2 = StorageUtils.getExternalDirPath(context, "face") + File.separator + "temp" + File.separator + System.currentTimeMillis() + "_cut_track2"+name1;
        String label3 = StorageUtils.getExternalDirPath(context, "face") + File.separator + "temp" + File.separator + System.currentTimeMillis() + "_cut_track3"+name1;

        AudioUtils.writeTrackToFile(firstTrack,label1);

        AudioUtils.writeTrackToFile(secondTrack,label2);

        String  audio1 = StorageUtils.getExternalDirPath(context, "face") + File.separator + "temp" + File.separator + System.currentTimeMillis() + "_cut_track1"+name1;
        String  audio2 = StorageUtils.getExternalDirPath(context, "face") + File.separator + "temp" + File.separator + System.currentTimeMillis() + "_cut_track2"+name1;

        // Extraction errors are logged and rethrown, so the merge caller returns false.
        TrackExtractor te1 = TrackExtractor.fromPath(label1);
        TrackExtractor te2 = TrackExtractor.fromPath(label2);
        try {
            te1.extractTo(audio1);
            te2.extractTo(audio2);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        File[] files = new File[]{new File(audio1),new File(audio2)};
        audio1 = getMimeType(audio1);
        audio2 = getMimeType(audio2);

        mixAudioFiles(files,new File(label3));
        String mimeType = getMimeType(label3);
        // A missing or empty mixed file gives a duration of 0, which would crop a non-mp3 track to
        // no samples.
        long duration = getDurationMs(label3);

        try {
            return createAudioTrack(0,duration,label3,mimeType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 for an empty path, a file that StorageUtils.isNonEmptyFile rejects, or absent
     * metadata; otherwise the duration string in milliseconds, for example "4000" gives 4000. The
     * retriever is released even when parsing throws.
     */
    private static int getDurationMs(String path) throws IOException {
        if (TextUtils.isEmpty(path)) return 0;
        if (!StorageUtils.isNonEmptyFile(path)) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长
            return TextUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);
        } finally {
            retriever.release();
        }
    }

    /**
     * The anonymous mixer delegates mixRawAudioBytes to interleaveSamples, and the listener
     * appends each array passed to onMixing to outfile, closing the stream from onMixComplete or
     * onMixError. An IOException, including one from opening the file, is only logged, so callers
     * learn of a failure only through the output file.
     */
    public static void mixAudioFiles(File[] files, File outfile) {
        try {

            final FileOutputStream  fos = new FileOutputStream(outfile);
            MultiAudioMixer mixer = new MultiAudioMixer() {
                @Override
                byte[] mixRawAudioBytes(byte[][] data) {
                    return AudioTrackMuxer.interleaveSamples(data);
                }
            };
            mixer.setOnAudioMixListener(new MultiAudioMixer.OnAudioMixListener() {
                @Override
                public void onMixing(byte[] data) throws IOException {
                    fos.write(data);

                }

                @Override
                public void onMixError(int errorCode) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMixComplete() {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Specify input files
            mixer.mixAudios(files);


        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Interleaves a set of 16bitPCM samples, one buffer per audio track, into a single buffer.
     *
     * @param  samples     a set of 16bitPCM audio samples in an array the size of the number of audio tracks
     * @return             the interleaved audio sample
     */
    public static byte[] interleaveSamples(byte[][] samples) {
        int len = samples.length;
        if(len == 1) {
            // A single track is returned as the same array, without a copy.
            return samples[0];
        }
        int maxLength = 0;// length of the largest buffer
        for(byte[] pcm : samples) {
            if(maxLength < pcm.length) {
                maxLength = pcm.length;
            }
        }
        // Each input buffer is read up to its own length in 2-byte steps; missing bytes stay zero.
        // The output holds every track's bytes, so it is maxLength times the track count.
        byte[] interleaved = new byte[maxLength * len];
        // For two 4-byte tracks A and B the output has 8 bytes: a0 a1 b0 b1 at 0 to 3, then a2 a3
        // b2 b3 at 4 to 7, since each step i writes track x's pair at i * len + x * 2.
        for(int i = 0; i != maxLength; i+=2) {//2 byte audio
            for(int x = 0; x != len; ++x) {
                // A pair that would run past this track's end is skipped, so an odd trailing byte
                // is dropped.
                if (i + 1 >= samples[x].length) continue;
                interleaved[i * len + x * 2] = (samples[x][i]);
                interleaved[i * len + x * 2 + 1] = (samples[x][i + 1]);
            }
        }
        return interleaved;
    }


}
