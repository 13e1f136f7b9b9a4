/*
 * Finds audio files on the device through MediaStore and publishes them as MusicInfo items marked
 * local. loadLocalMusic starts a CursorLoader through the fragment's LoaderManager, with this view
 * model as the callbacks. onLoadFinished turns each cursor row into a MusicInfo, gives each track
 * without a positive id a random negative one, sorts by title, and posts the list or null to
 * musicListLiveData. Rows whose file is missing from disk are skipped. usedMusicIds lasts as long
 * as the view model, so ids stay unique across loads.
 */
package com.welretra.radella.ui.music;

import android.app.Application;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.face.audio.TimeFormatter;
import com.welretra.radella.ui.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class LocalMusicViewModel extends BaseViewModel implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * 15 * 1000 = 15000 ms, so SELECTION leaves out tracks shorter than 15 seconds.
     */
    public static final long MIN_DURATION_MS = 15 * 1000;

    private static final int LOADER_ID = 0;

    private static final String UNKNOWN_VALUE = "unknown";

    /**
     * Keeps music rows of positive size with one of three MIME types and a duration of at least
     * 15000 ms. The values are written into the string, so onCreateLoader passes no selection
     * args.
     */
    private static final String SELECTION = "is_music=1"
            + " AND _size>0"
            + " AND mime_type IN ('audio/mpeg', 'audio/aac', 'audio/aac-adts')"
            + " AND " + MediaStore.Audio.Media.DURATION + ">=" + MIN_DURATION_MS;

    /**
     * The query sorts by display name, but onLoadFinished sorts again by title.
     */
    private static final String SORT_ORDER = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";

    private static final Uri MEDIA_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * These are the columns toMusicInfo reads; getColumnIndexOrThrow throws if one of them is not
     * in the projection.
     */
    private static String[] PROJECTION = {
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE
    };

    private MutableLiveData<List<MusicInfo>> musicListLiveData = new MutableLiveData<>();

    private MutableLiveData<Boolean> emptyLiveData = new MutableLiveData<>();

    /**
     * Every local id handed out so far. It only grows, so an id from an earlier load is never
     * given out again.
     */
    private List<Integer> usedMusicIds = new ArrayList<>();

    public MutableLiveData<List<MusicInfo>> getMusicListLiveData() {
        return musicListLiveData;
    }

    public MutableLiveData<Boolean> getEmptyLiveData() {
        return emptyLiveData;
    }

    public LocalMusicViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only LOADER_ID is used; any other id gets no loader.
        if (id != LOADER_ID) {
            return null;
        }

        return new CursorLoader(getContext(), MEDIA_URI, PROJECTION, SELECTION, null, SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // subscribeOn(trampoline) runs the row mapping and the sort on the calling thread before
        // this method returns; only the final post moves to io.
        Observable.just(cursor).flatMap(new Function<Cursor, ObservableSource<List<MusicInfo>>>() {
            @Override
            public ObservableSource<List<MusicInfo>> apply(Cursor cursor) {
                List<MusicInfo> list = new ArrayList<>();

                // A null or empty cursor gives an empty list, which is posted as null below.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    MusicInfo info;
                    Integer localId;
                    do {
                        info = toMusicInfo(cursor);

                        if (info == null) {
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // row is skipped and the loop moves on.
                            continue;
                        }

                        // Local tracks get a unique negative id
                        if (info.musicid <= 0) {
                            // Example: nextInt returns -42, abs gives 42, 42 is not yet used, so
                            // it is stored and the track's musicid becomes -42.
                            localId = Math.abs(new Integer(new Random().nextInt()));
                            while (usedMusicIds.contains(localId)) {
                                localId = Math.abs(new Integer(new Random().nextInt()));
                            }

                            usedMusicIds.add(localId);
                            info.musicid = 0 - localId;
                        }
                        info.isLocalMusic = true;
                        list.add(info);
                    } while (cursor.moveToNext());
                }

                return Observable.just(list);
            }
        }).doOnNext(new Consumer<List<MusicInfo>>() {
            @Override
            public void accept(List<MusicInfo> musicInfos) {
                // Sorts in place by title, which toMusicInfo has taken from TITLE or from the
                // trimmed display name.
                Collections.sort(musicInfos, new Comparator<MusicInfo>() {
                    @Override
                    public int compare(MusicInfo musicInfo, MusicInfo other) {
                        return musicInfo.title.compareTo(other.title);
                    }
                });
            }
        }).subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<MusicInfo>>() {
                    @Override
                    public void accept(List<MusicInfo> musicInfos) {
                        // No tracks and errors both post null, so observers cannot tell the two
                        // apart.
                        if (musicInfos != null && musicInfos.size() > 0) {
                            musicListLiveData.postValue(musicInfos);
                        } else {
                            musicListLiveData.postValue(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        musicListLiveData.postValue(null);
                    }
                });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void loadLocalMusic(Fragment fragment) {
        // initLoader reuses an existing loader with the same id instead of creating a new one.
        LoaderManager.getInstance(fragment).initLoader(LOADER_ID, null, this);
    }

    private MusicInfo toMusicInfo(Cursor cursor) {
        // Returns null when the file at the DATA path no longer exists, and onLoadFinished then
        // skips the row.
        String localPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        if (!new File(localPath).exists()) {
            return null;
        }
        MusicInfo info = new MusicInfo();
        info.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        if (TextUtils.isEmpty(info.title)) {
            info.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            // Only these two four-character endings are stripped: "track.mp3" (9 chars) becomes
            // substring(0, 5) = "track", while "track.aac" stays as is.
            if (info.title.endsWith(".mp3") || info.title.endsWith(".amr")) {
                info.title = info.title.substring(0, info.title.length() - 4);
            }
        }

        info.description = joinArtistAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
        // The file path serves as both the download path and the play URL.
        info.downloadPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        info.musicurl = info.downloadPath;
        info.duration = TimeFormatter.format(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
        return info;
    }

    /**
     * Returns null for a zero-length file or a duration that is not all digits. The title falls
     * back to the file name, and artist and album fall back to UNKNOWN_VALUE, which
     * joinArtistAlbum then drops.
     */
    private MusicInfo parseFileMetadata(File file) {
        if (file.length() == 0) {
            return null;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (durationStr == null || !durationStr.matches("\\d+")) {
            return null;
        } else {
            int duration = Integer.parseInt(durationStr);
            String title = extractMetadataOr(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_TITLE, file.getName());
            String artist = extractMetadataOr(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_ARTIST, UNKNOWN_VALUE);
            String album = extractMetadataOr(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_ALBUM, UNKNOWN_VALUE);

            MusicInfo info = new MusicInfo();
            info.title = title;
            info.description = joinArtistAlbum(artist, album);
            info.downloadPath = file.getAbsolutePath();
            info.musicurl = info.downloadPath;
            info.duration = TimeFormatter.format(duration);
            return info;
        }
    }

    /**
     * Examples: ("A", "B") gives "A - B", ("unknown", "B") gives "B", ("A", null) gives "A", and
     * (null, null) gives "". An artist made only of spaces is dropped when an album is present but
     * returned as is when no album is present.
     */
    private String joinArtistAlbum(String artist, String album) {
        String result;
        if (TextUtils.isEmpty(artist) || artist.equals(UNKNOWN_VALUE)) {
            artist = "";
        }
        if (TextUtils.isEmpty(album) || album.equals(UNKNOWN_VALUE)) {
            result = artist;
        } else {
            if (!TextUtils.isEmpty(artist.trim())) {
                result = artist + " - " + album;
            } else {
                result = album;
            }
        }
        return result;
    }


    private String extractMetadataOr(MediaMetadataRetriever retriever, int keyCode, String backup) {
        // Uses the fallback when the metadata is null or empty.
        String value = retriever.extractMetadata(keyCode);
        if (TextUtils.isEmpty(value)) {
            return backup;
        }

        return value;
    }
}
