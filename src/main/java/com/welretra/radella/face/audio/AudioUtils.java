package com.welretra.radella.face.audio;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Tracks of mp4 files: the video without its sound, one track in a file of its own. */
public class AudioUtils {

    /** Writes the video's picture tracks, without its sound, to outputPath; false when that fails. */
    public static boolean extractAudio(String videoPath, String outputPath) {
        try {
            Movie video = MovieCreator.build(videoPath);
            Movie out = new Movie();
            for (Track track : video.getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    out.addTrack(track);
                }
            }
            write(out, outputPath);
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes one track as an mp4 file of its own. */
    public static void writeTrackToFile(Track track, String path) throws IOException {
        Movie out = new Movie();
        out.addTrack(track);
        write(out, path);
    }

    static void write(Movie movie, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream out = new FileOutputStream(file);
        try {
            container.writeContainer(out.getChannel());
        } finally {
            out.close();
        }
    }
}
