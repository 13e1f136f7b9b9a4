/*
 * Builds a new mp4 movie holding only the sound tracks of an existing file and writes it out
 * through AudioUtils.write. fromPath only stores the path; extractTo does all the reading and
 * writing.
 */
package com.welretra.radella.face.audio;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.IOException;

/** Takes the sound track out of an mp4 file into an audio (m4a) file of its own. */
public class TrackExtractor {
    private final String path;

    private TrackExtractor(String path) {
        this.path = path;
    }

    public static TrackExtractor fromPath(String path) {
        return new TrackExtractor(path);
    }

    public void extractTo(String outputPath) throws IOException {
        Movie movie = MovieCreator.build(path);
        Movie out = new Movie();
        for (Track track : movie.getTracks()) {
            // Every track whose handler is soun is kept, so a file with several sound tracks keeps
            // all of them.
            if ("soun".equals(track.getHandler())) {
                out.addTrack(track);
            }
        }
        // Fails before writing anything when no sound track was found.
        if (out.getTracks().isEmpty()) {
            throw new IOException("no sound track in " + path);
        }
        AudioUtils.write(out, outputPath);
    }
}
