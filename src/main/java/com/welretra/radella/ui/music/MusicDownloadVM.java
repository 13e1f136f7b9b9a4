/*
 * Downloads a track's audio into the app's external music directory and reports through one
 * LiveData of (status, MusicInfo) pairs. download builds a target path from the track id and the
 * URL's extension, and reuses a non-empty file already at that path. Otherwise it posts
 * downloading, runs FileDownloader and then posts success or fail. On success the MusicInfo's
 * downloadPath is set before it is posted, and fail pairs carry a null MusicInfo.
 */
package com.welretra.radella.ui.music;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import core.base.app.download.DownloadRequest;
import core.base.app.download.DownloadResult;
import core.base.app.download.FileDownloader;
import app.locale.UrlHelper;

import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.util.StorageUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class MusicDownloadVM extends BaseViewModel {

    public enum DownloadStatus {
        downloading,
        success,
        fail
    }

    /**
     * One downloader per view model; its subscriptions are added with addDisposable so they live
     * only as long as the view model.
     */
    private FileDownloader downloader = new FileDownloader();

    private MutableLiveData<Pair<DownloadStatus, MusicInfo>> downloadResult = new MutableLiveData<>();

    public MusicDownloadVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Pair<DownloadStatus, MusicInfo>> getDownloadResult() {
        return downloadResult;
    }

    /**
     * For example, musicid 42 with musicurl a/b/song.mp3 gives <music dir>/42.mp3. a/b.c/song
     * gives <music dir>/42, because its last dot comes before its last slash. Returns null when no
     * music directory is available, and musicurl must be non-null.
     */
    private String buildDownloadPath(Context context, MusicInfo musicInfo) {

        // file.x or file
        int extensionIndex = musicInfo.musicurl.lastIndexOf(".");
        if (extensionIndex < musicInfo.musicurl.lastIndexOf("/")) {
            extensionIndex = -1;
        }
        if (TextUtils.isEmpty(getMusicDirectory(context))) {
            return null;
        }
        if (extensionIndex != -1) {
            return getMusicDirectory(context) + File.separator + musicInfo.musicid + musicInfo.musicurl.substring(extensionIndex);
        } else {
            return getMusicDirectory(context) + File.separator + musicInfo.musicid;
        }
    }

    public void download(final MusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        final String path = buildDownloadPath(this.getContext(), musicInfo);
        if (TextUtils.isEmpty(path)) {
            // An unavailable directory is reported as fail with no MusicInfo, which the screen
            // shows as a download failure.
            downloadResult.postValue(new Pair<DownloadStatus, MusicInfo>(DownloadStatus.fail, null));
            return;
        }
        // A non-empty file already at the path counts as a finished download, so no request is
        // made.
        if (StorageUtils.isNonEmptyFile(path)) {
            musicInfo.downloadPath = path;
            downloadResult.postValue(new Pair<DownloadStatus, MusicInfo>(DownloadStatus.success, musicInfo));
            return;
        }
        final DownloadRequest request = new DownloadRequest();
        request.savePath = path;
        request.url = UrlHelper.resolveUrl(musicInfo.musicurl);
        // Posted first so the screen keeps its progress visible; the screen ignores downloading
        // pairs.
        downloadResult.postValue(new Pair<DownloadStatus, MusicInfo>(DownloadStatus.downloading, null));
        // Each DownloadResult emitted sets downloadPath to the saved path and posts success, and
        // any error posts fail. The success pair carries the same MusicInfo object that was passed
        // in.
        addDisposable(downloader.download(request, musicInfo)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<DownloadResult>() {
                    @Override
                    public void accept(DownloadResult result) {
                        musicInfo.downloadPath = request.savePath;
                        downloadResult.postValue(new Pair<DownloadStatus, MusicInfo>(DownloadStatus.success, musicInfo));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // fail
                        downloadResult.postValue(new Pair<DownloadStatus, MusicInfo>(DownloadStatus.fail, null));
                    }
                }));
    }

    /**
     * Returns whatever StorageUtils gives for the music subfolder; buildDownloadPath treats an
     * empty value as no directory.
     */
    public static String getMusicDirectory(Context context) {
        return StorageUtils.getExternalDirPath(context, "music");
    }
}
