/*
 * Runs a queue of post operations in the background, one at a time. Each operation's contents are
 * compressed (videos by the video compressor, gifs left as they are, other images on the io
 * scheduler), then uploaded, and then the post is published. Public methods and the observer
 * classes hand their work to a single-thread executor through post, and that work changes the
 * shared operation list and the video compression settings. scheduleNext starts the first waiting
 * operation only when none is processing; finishing, failing, retrying or deleting an operation
 * calls it again. Each changeState call saves the queue as JSON in the user database and announces
 * the change through LiveData, so loadOperations can rebuild the queue after reopening.
 */
package com.welretra.radella.background;

import android.app.Application;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.infra.app.AppComponent;
import app.event.PostsChangedEvent;
import app.net.converter.BandwidthMeter;
import app.locale.SingleLiveEvent;
import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;
import app.network.api.MediaUploader;
import app.client.core.upload.UploadTask;
import app.compress.CompressCallback;
import app.compress.CompressOptions;
import app.compress.CompressResult;
import app.compress.ImageCompressor;

import com.google.gson.Gson;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.db.UserRecordEntity;
import com.welretra.radella.util.Logger;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.repository.ConfigRepository;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.model.event.PostSuccessEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Process states: 0 pending, 1 ongoing, 2 failed, 4 succeeded.
 * Sub states while ongoing: 1 compressing, 2 uploading, 3 publishing.
 */
public class PostPublishManager {

    private static final String TAG = "PostPublishManager";
    /**
     * Key of the user database record that holds the JSON list of operations; loadOperations and
     * saveOperations both use it.
     */
    private static final String RECORD_KEY = "BackgroundPostOperation";
    private static final int QUALITY = 100;
    /**
     * Set by init; uploads and database access cast it to AppComponent directly.
     */
    private static Application appContext;
    private static PostPublishManager instance;

    /**
     * Config entry chosen by selectVideoCompress for the current user's level. It is kept from one
     * config fetch to the next, so when a later config has no matching entry the earlier choice,
     * or null, stays in use.
     */
    private AppConfig.VideoCompress videoCompress;
    /**
     * Set from the static appContext when the instance is built, so init must run before
     * the first getInstance call.
     */
    Context context = appContext.getApplicationContext();
    // Compression targets: readVideoMetadata sets them to their defaults, then from the config, for each video.
    private int targetWidth;
    private int targetHeight;
    private int maxBitrate;
    private int bitrate;
    /**
     * Emits the operation whose state last changed. postValue is used because changes happen on
     * the executor thread, and LiveData delivers only the latest value when several arrive before
     * delivery.
     */
    private MutableLiveData<PostOperation> stateLiveData = new MutableLiveData<>();
    /**
     * Upload progress of the current video, filled in by UploadProgressListener.
     */
    private MutableLiveData<PostOperation> progressLiveData = new SingleLiveEvent<>();
    /**
     * Number of tracked operations, posted by notifyCount after the list grows or shrinks.
     */
    private MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
    /**
     * The only thread that runs posted tasks, so work submitted through post runs in submission
     * order and never in parallel.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Tracked operations in queue order. The list is copy-on-write so callers on other threads
     * (retry's contains, getOperations) can read it while the executor changes it. isTracked
     * checks membership in this list, so removing an operation makes any callbacks still in flight
     * do nothing.
     */
    private List<PostOperation> operations = new CopyOnWriteArrayList<>();
    /**
     * Represents current processing operation
     */
    private PostOperation currentOperation;

    public static PostPublishManager getInstance() {
        if (instance == null) {
            instance = new PostPublishManager();
        }
        return instance;
    }

    public static void init(Application ctx) {
        appContext = ctx;
    }

    /**
     * Runs on the calling thread rather than the executor. It cancels compression, saves the queue
     * and then empties it, so that onAfterOpen can rebuild the queue from the saved record. Any
     * exception is only printed.
     */
    public void onBeforeClose(long accountId) {
        Logger.error(TAG, "on before close");
        try {
            ImageCompressor.getInstance().cancel();
            saveOperations();
            operations.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the saved queue and publishes its size, then queues resume, which turns failed
     * operations back to waiting and starts the first one.
     */
    public void onAfterOpen(long accountId) {
        Logger.error(TAG, "on after open");
        loadOperations();
        notifyCount();
        resume();
    }

    /**
     * Append a post operation to the pending queue
     */
    public void append(PostOperation operation) {
        Logger.error(TAG, "append " + operation.uuid + "[isVideo " + operation.isVideo + "]");
        // Adding on the executor keeps the list change and the scheduling in order with other
        // queued work; if nothing is processing, the new operation starts at once.
        post(new Runnable() {
            @Override
            public void run() {
                operations.add(operation);
                notifyCount();
                scheduleNext();
            }
        });
    }

    /**
     * Retry failed operation. Set the operation as pending.
     */
    public void retry(PostOperation operation) {
        // This check runs on the caller's thread. The task below checks isTracked again because a
        // delete queued earlier may have removed the operation in the meantime.
        if (operations.contains(operation) && operation.getProcessState() == PostOperation.STATE_FAIL) {
            // Only retry failed operations
            Logger.error(TAG, "[" + operation + "]retry operation");
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isTracked(operation)) {
                        // ignore invalid operation
                        return;
                    }
                    // changeState also clears errorDescription and saves, so the waiting state
                    // survives a restart.
                    changeState(operation, PostOperation.STATE_WAITING);
                    // reschedule next execution
                    scheduleNext();
                }
            });
        }
    }

    /**
     * Remove a pending or failed operation.
     */
    public void delete(PostOperation operation) {
        // The state is read on the caller's thread; a processing or finished operation is left
        // alone, so a running operation cannot be deleted through this method.
        if (operation.processState == PostOperation.STATE_WAITING
                || operation.processState == PostOperation.STATE_FAIL) {

            Logger.error(TAG, "[" + operation + "]delete operation");
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isTracked(operation)) {
                        // ignore invalid operation
                        return;
                    }
                    // Drops whatever UploadTask keeps under this operation's uuid before the
                    // operation leaves the list.
                    UploadTask.deleteUpload(appContext, operation.uuid);

                    operations.remove(operation);
                    // Saved explicitly because removing an operation goes through no changeState
                    // call.
                    saveOperations();
                    notifyCount();
                    // reschedule
                    scheduleNext();
                }
            });
        }
    }

    /**
     * Schedule next operation. Uses some basic rules:
     * 1. Single thread
     * 2. Respect PENDING state. The operation with state PENDING will be processed, FAIL state will be ignored
     * 3. Process the first PENDING operation
     */
    private void scheduleNext() {
        Logger.error(TAG, "try to schedule");
        PostOperation toSchedule = null;
        boolean hasProcessing = false;
        // Example: states [FAIL, WAITING a, PROCESSING b, WAITING c] give toSchedule a and
        // hasProcessing true, so nothing starts until b finishes or fails and calls scheduleNext
        // again.
        for (PostOperation item : operations) {
            if (item.processState == PostOperation.STATE_WAITING && toSchedule == null) {
                toSchedule = item;
                continue;
            }
            if (item.processState == PostOperation.STATE_PROCESSING) {
                hasProcessing = true;
            }
        }
        if (!hasProcessing && toSchedule != null) {
            startOperation(toSchedule);
        }
    }

    /**
     * Start to run a operation. Proceed base on its current state for resuming upload.
     */
    private void startOperation(PostOperation operation) {
        // scheduleNext passes only WAITING operations; PAUSE and FAIL are accepted here too, and
        // any other state is ignored.
        if (!isTracked(operation)) {
            return;
        }
        if (operation.processState == PostOperation.STATE_WAITING
                || operation.processState == PostOperation.STATE_PAUSE
                || operation.processState == PostOperation.STATE_FAIL) {

            // currentOperation is the operation that post fails if the executor rejects a task.
            currentOperation = operation;
            operation.recordStartAction();
            processNext(operation);
        }
    }

    /**
     * Proceed to process a pending operation
     */
    private void processNext(PostOperation operation) {
        if (!isTracked(operation)) {
            return;
        }

        // Setting PROCESSING with no substate before choosing the step also stops scheduleNext
        // from starting another operation.
        changeState(operation, PostOperation.STATE_PROCESSING);

        // onUploaded calls this method again after every upload, so each content item is
        // compressed and then uploaded in turn, and the post is published once the operation
        // reports no content left.
        if (!operation.hasNextContent()) {
            // all contents have been uploaded, finish that by telling server.
            publish(operation);

        } else if (operation.isNextContentCompressed()) {

            this.uploadContent(operation);

        } else {

            this.fetchCompressConfig(operation);
        }

    }

    /**
     * - Fetch the compress configuration
     * - Dispatch to compress
     */
    private void fetchCompressConfig(PostOperation operation) {

        // The request runs on the io scheduler and both callbacks run on the manager's executor,
        // so selectVideoCompress and compressContent change shared fields on the same thread as
        // the rest of the pipeline. A null response, a non-zero code or an empty list keeps the
        // previously selected videoCompress; only a thrown error fails the operation with
        // FAIL_COMPRESS.
        ConfigRepository.getInstance(context).getCommonConfig()
                .observeOn(Schedulers.from(executor)) // background
                .subscribeOn(Schedulers.io()) // background
                .subscribe((Consumer<MResponse<AppConfig.Config>>) res -> {
                    if (res != null
                            && res.getCode() == 0
                            && res.getData() != null
                            && res.getData().videocompresslist != null
                            && !res.getData().videocompresslist.isEmpty()) {

                        selectVideoCompress(res.getData().videocompresslist);
                    }

                    // next task
                    compressContent(operation);
                }, (Consumer<Throwable>) t -> {

                    t.printStackTrace();
                    fail(operation, PostOperation.FAIL_COMPRESS);
                });
    }

    /**
     * Compress the next content of the operation. Videos go to the video compressor,
     * gif images are used as they are, other images are compressed on a background thread.
     */
    private void compressContent(final PostOperation operation) {
        if (!isTracked(operation)) {
            return;
        }
        // ongoing, compressing
        changeState(operation, PostOperation.STATE_PROCESSING, PostOperation.SUBSTATE_COMPRESSING);

        String srcPath = operation.getNextContentPath();
        File originalFile = new File(srcPath);
        // A missing source, or a directory, fails the operation as FAIL_FILE_NOT_EXIST instead of
        // reaching the compressor.
        if (!originalFile.exists() || originalFile.isDirectory()) {
            fail(operation, PostOperation.FAIL_FILE_NOT_EXIST);
            return;
        }

        if (operation.isVideo) {
            // Output goes into the operation's cache directory under the source's file name, e.g.
            // /sdcard/v.mp4 becomes <cachePath>/v.mp4.
            String targetPath = buildCachePath(operation, srcPath);

            // The listener posts each compressor event back to the executor and keeps both paths,
            // so the upload file can be chosen after compression.
            CompressCallback callback = new VideoCompressListener(this, operation, targetPath, srcPath);

            // read params and try compress video
            readVideoMetadata(srcPath);

            // do compressing
            CompressOptions opts = new CompressOptions();
            opts.sourcePath = srcPath;
            opts.targetPath = targetPath;
            // quality takes maxBitrate and maxSize takes bitrate. These fields keep their defaults
            // whenever readVideoMetadata returns early (no config, or not mp4).
            opts.quality = maxBitrate;
            opts.height = targetHeight;
            opts.width = targetWidth;
            opts.maxSize = bitrate;
            opts.callback = callback;
            // Start, success, cancel and error are reported through the listener, not through a
            // return value here.
            ImageCompressor.getInstance().compress(opts);

        } else {
            int pos = srcPath.lastIndexOf('.');
            // The text after the last dot is compared case-insensitively: /a/b.GIF matches, while
            // /a.b/c gives .b/c and does not. pos > 0 means a path whose last dot comes first,
            // such as .gif, is not treated as a gif.
            if (pos > 0 && srcPath.substring(pos).toLowerCase().equals(".gif")) {
                // A gif skips compression: its own path is recorded as the compressed result and
                // then uploaded.
                onCompressed(operation, srcPath);
                return;
            }
            // Runs on the io scheduler and returns the first output file. Any exception, including
            // get(0) on an empty list, reaches the observer's onError and fails the operation with
            // FAIL_COMPRESS.
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws IOException {
                    List<File> files = com.luck.picture.lib.h.c_2.d(context)
                            .c(ensureCacheDir(operation))
                            .a(QUALITY)
                            .b(srcPath)
                            .a();

                    return files.get(0).getAbsolutePath();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ImageCompressObserver(this, operation));
        }
    }

    /**
     * Called on the executor with the file to upload; the isTracked check drops results for
     * operations deleted during compression.
     */
    void onCompressed(final PostOperation operation, final String imagePath) {
        if (!isTracked(operation)) {
            return;
        }

        // append file to task
        operation.appendCompressResult(imagePath);
        // proceed to upload
        this.uploadContent(operation);
    }

    /**
     * Upload operation content.
     */
    private void uploadContent(final PostOperation operation) {
        if (!isTracked(operation)) {
            return;
        }
        // ongoing, uploading
        changeState(operation, PostOperation.STATE_PROCESSING, PostOperation.SUBSTATE_UPLOADING);

        final String contentPath = operation.getNextCompressedContentPath();
        File file = new File(contentPath);
        // The compressed file may have been removed since it was recorded; in that case the
        // operation fails as FAIL_FILE_NOT_EXIST.
        if (!file.exists() || file.isDirectory()) {

            fail(operation, PostOperation.FAIL_FILE_NOT_EXIST);
            return;
        }
        // start to upload
        MediaUploader uploader = ((AppComponent) appContext).mediaUploader();
        Observable<MResponse<MediaUploadResult>> uploadRes;
        // Videos go through UploadTask, keyed by the operation's uuid, with progress reporting;
        // images are uploaded directly without progress.
        if (operation.isVideo) {
            uploadRes = UploadTask.start(appContext,
                    operation.uuid, contentPath, "video/*",
                    new UploadProgressListener(operation));

        } else {
            uploadRes = uploader.upload(file);
        }
        // UploadObserver posts the unwrapped result, or the error, back to the executor.
        uploadRes.compose(RxCompose.<MediaUploadResult>unwrapResponse(false))
                .subscribe(new UploadObserver(this, operation));
    }

    /**
     * Stores both descriptors on the operation and loops back to processNext for the next content
     * or for the publish step.
     */
    void onUploaded(final PostOperation operation,
                    final UrlImgInfo imageResponse, UrlImgInfo videoResponse) {
        if (!isTracked(operation)) {
            return;
        }
        operation.appendUploadResult(imageResponse, videoResponse);
        processNext(operation);
    }

    /**
     * Also reached from PostActionSuccessTask after a retry delay, so the analytics request count
     * is logged on every attempt.
     */
    final void publish(final PostOperation operation) {
        if (!isTracked(operation)) {
            return;
        }

        AnalyticsLogger.logEvent(context, "接口统计", "发帖接口", "总请求数", 1);

        // ongoing, publishing
        changeState(operation, PostOperation.STATE_PROCESSING, PostOperation.SUBSTATE_PUBLISHING);

        // PublishObserver handles the outcome: it logs success or failure and posts a task to the
        // executor.
        ApiClient.getService().publishPost(operation.getPublishPostParam())
                .compose(RxCompose.unwrapResponse(false))
                .subscribe(new PublishObserver(this, operation));
    }

    /**
     * The operation keeps its PROCESSING and PUBLISHING states during the delay, so scheduleNext
     * starts nothing else. The delay runs on RxJava's computation scheduler, and the observer then
     * posts a publish task to the executor.
     */
    final void retryPublish(PostOperation operation) {
        // publish again after two seconds
        Observable.fromCallable((Callable<ApiSchedulers>) () -> ApiSchedulers.EMPTY)
                .delay(2L, TimeUnit.SECONDS)
                .subscribe(new PostActionObserver(this, operation));
    }

    void onSuccess(final PostOperation operation, final long postId) {
        if (!isTracked(operation)) {
            return;
        }

        Logger.error(TAG, "on success " + operation.cachePath + "[isVideo " + operation.isVideo + "]");

        // The save done by changeState still includes this operation, now FINISH; loadOperations
        // skips finished entries, so it is not restored.
        changeState(operation, PostOperation.STATE_FINISH);
        operation.recordSuccessAction();

        EventBus.getDefault().post(PostsChangedEvent.create());
        // on the main thread, as the publishing screens post it: its subscribers close screens
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new PostSuccessEvent()));
        UploadTask.deleteUpload(appContext, operation.uuid);

        // After removal, any late callback for this operation does nothing because of isTracked.
        operations.remove(operation);

        clearCache(operation);

        notifyCount();
        scheduleNext();
    }

    /**
     * Deletes the cache directory only when it exists as a directory, and only then empties
     * cachePath; a missing directory leaves the path as it is.
     */
    private void clearCache(PostOperation operation) {
        if (TextUtils.isEmpty(operation.cachePath)) {
            return;
        }
        File path = new File(operation.cachePath);
        if (path.exists() && path.isDirectory()) {
            deleteRecursively(path);
            operation.cachePath = "";
        }
    }

    /**
     * Depth-first: children are deleted before the directory itself, because File.delete does not
     * remove a non-empty directory.
     */
    private void deleteRecursively(File file) {
        for (File sub : file.listFiles()) {
            if (sub.isDirectory()) {
                deleteRecursively(sub);
            } else {
                sub.delete();
            }
        }
        file.delete();
    }

    /**
     * Failure without a reason: no PostsChangedEvent is posted and errorDescription ends up null.
     */
    void fail(PostOperation operation, int substate) {

        failOperation(operation, substate, null);
    }

    void failOperation(PostOperation operation, int substate, String reason) {
        if (!isTracked(operation)) {
            return;
        }

        Logger.error(TAG, "Fail[" + operation + "]: " + reason);

        // changeState clears errorDescription, so the reason has to be set after this call, as
        // below.
        changeState(operation, PostOperation.STATE_FAIL, substate);
        operation.recordFailAction(reason);

        // Null and empty reasons are handled the same way; the empty reason from
        // VideoCompressCancelTask posts no event.
        if (!TextUtils.isEmpty(reason)) {
            EventBus.getDefault().post(PostsChangedEvent.createFailed(reason));
            operation.errorDescription = reason;
        } else {
            operation.errorDescription = null;
        }

        // The failed operation is no longer PROCESSING, so the next waiting one can start.
        scheduleNext();
    }

    void onCompressResult(CompressResult result) {
    }

    private void readVideoMetadata(String srcPath) {
        targetWidth = 720;
        targetHeight = 640;
        maxBitrate = 2000 * 1000;
        bitrate = 3000 * 1000;
        if (videoCompress == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int resolution;
        int videoBitrate;
        try {
            retriever.setDataSource(srcPath);
            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            // bypass unsupported video format
            if (TextUtils.isEmpty(mime)
                    || !mime.toLowerCase().equals("video/mp4")) {
                return;
            }
            int width = readMetadataInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int height = readMetadataInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // The shorter side is taken as the resolution, e.g. 1920 x 1080 gives 1080; a missing
            // width or height counts as 0.
            resolution = width > height ? height : width;
            videoBitrate = readMetadataInt(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } finally {
            // release runs even when the mime check returns early or reading throws.
            release(retriever);
        }

        // Once the file passes the mp4 check, width and maxSize come straight from the config
        // entry; height and quality are set by applyCompressSettings.
        targetWidth = videoCompress.originresolution;
        bitrate = videoCompress.originbitrate;
        applyCompressSettings(resolution, videoBitrate);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing metadata reads as 0.
     */
    private Integer readMetadataInt(MediaMetadataRetriever retriever, int key) {
        final String strVal = retriever.extractMetadata(key);
        return strVal == null ? 0 : Integer.valueOf(strVal);
    }

    /**
     * When shouldCompress is false, targetHeight and maxBitrate keep their defaults of 640 and
     * 2,000,000. Example with originresolution 720, compressresolution 540, originbitrate
     * 2,500,000 and bitrate 1,800,000: a 1920 x 1080 video at 8,000,000 gives resolution 1080, so
     * targetHeight is 540 and maxBitrate is 1,800,000. The same video at 1,000,000 keeps
     * maxBitrate at 1,000,000.
     */
    private void applyCompressSettings(int resolution, int bit_rate) {
        if (!shouldCompress(resolution, bit_rate)) {
            return;
        }
        // An originresolution of 0 keeps the video's own resolution as the height.
        targetHeight = videoCompress.originresolution != 0 && resolution >= videoCompress.originresolution
                ? videoCompress.compressresolution : resolution;

        // A non-positive originbitrate keeps the video's own bit rate.
        maxBitrate = videoCompress.originbitrate > 0 && bit_rate > videoCompress.originbitrate
                ? videoCompress.bitrate : bit_rate;
    }

    /**
     * Compression is needed when the shorter side or the bit rate exceeds the config's origin
     * value; equal values do not count.
     */
    private boolean shouldCompress(int resolution, int bitrate) {
        if (videoCompress == null) {
            return false;
        }
        return resolution > videoCompress.originresolution || bitrate > videoCompress.originbitrate;
    }

    /**
     * The user's level is mapped to a config level. viplevel 0 with at least 1000 fans gives 2,
     * and any positive viplevel gives 1. viplevel 0 with fewer fans stays 0, and no user or role
     * also gives 0. E.g. viplevel 3 gives 1, while viplevel 0 with 999 fans gives 0. The first
     * entry with that level wins; if none matches, videoCompress is left unchanged.
     */
    private void selectVideoCompress(List<AppConfig.VideoCompress> videoCompressList) {
        if (videoCompressList == null || videoCompressList.isEmpty()) {
            return;
        }
        RoleResult role = ((AppComponent) context.getApplicationContext())
                .userSessionManager().getCurrentUser();
        int vipLevel = 0;
        if (role != null && role.role != null) {
            vipLevel = role.role.viplevel;
            if (vipLevel == 0 && role.role.fanscount >= 1000) {
                vipLevel = 2;
            } else if (vipLevel > 0) {
                vipLevel = 1;
            }
        }

        // take the first entry matching the level
        for (AppConfig.VideoCompress item : videoCompressList) {
            if (item != null && item.viplevel == vipLevel) {
                videoCompress = item;
                break;
            }
        }
    }

    /**
     * Most steps check membership in operations first, so deleted or finished operations ignore
     * late callbacks.
     */
    private boolean isTracked(PostOperation operation) {
        return operations.contains(operation);
    }

    private String buildCachePath(PostOperation operation, String srcPath) {
        int index = srcPath.lastIndexOf('/');
        // Without a '/', the whole source path is used as the file name.
        String filename = index != -1 ? srcPath.substring(index + 1) : srcPath;
        return ensureCacheDir(operation) + "/" + filename;
    }

    /**
     * Ensure the cache dir exist.
     */
    private String ensureCacheDir(PostOperation operation) {
        // A new directory is <external public storage>/<package>/PostCache/<uuid>. If mkdirs
        // fails, the failure is only logged and the path is still stored and returned. The path is
        // saved with the operation, so a restored operation reuses it and the directory is
        // recreated if it has vanished.
        if (TextUtils.isEmpty(operation.cachePath)) {
            // generate a new cache path
            String path = Environment.getExternalStoragePublicDirectory(
                    "/" + context.getPackageName() + "/PostCache").getAbsolutePath()
                    + "/" + operation.uuid;

            File pathFile = new File(path);
            if (!pathFile.exists() && !pathFile.mkdirs()) {
                // create cache dir fail
                Logger.error(TAG, "create cache" + path + " fail!");
            }
            operation.cachePath = path;
            Logger.error(TAG, "set cache path for operation " + operation.uuid);

        } else {

            File pathFile = new File(operation.cachePath);
            if (!pathFile.exists()) {
                Logger.debug(TAG, "cache path " + operation.cachePath + " not exist!!! there must be a mistake! recreate it!");
                pathFile.mkdirs();
            }
        }
        return operation.cachePath;
    }

    /**
     * Replaces the list from the saved JSON; JSON that cannot be parsed leaves the list empty.
     * Entries without publish parameters, with no content or already finished are dropped. Each
     * kept entry is reset to WAITING, so processNext later decides from the operation's own
     * content state where it continues.
     */
    private void loadOperations() {
        try {
            operations.clear();
            UserRecordEntity record = ((AppComponent) appContext).database().getUserDb()
                    .userRecordDao().get(RECORD_KEY);
            if (record != null && record.recordValue != null) {
                List<PostOperation> list = null;

                try {
                    Type type = new com.google.gson.reflect.TypeToken<List<PostOperation>>() {
                    }.getType();
                    list = new Gson().fromJson(record.recordValue, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<PostOperation> operationList = new ArrayList<>();
                if (list != null) {
                    // filter invalid entries
                    for (PostOperation temp : list) {
                        if (temp.getPublishPostParam() != null
                                && temp.getContentNumber() != 0
                                && temp.processState != PostOperation.STATE_FINISH) {

                            temp.processState = PostOperation.STATE_WAITING;
                            operationList.add(temp);
                        }
                    }
                    operations.addAll(operationList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises a snapshot of the whole list under RECORD_KEY. changeState calls this on every
     * transition, and failures are only printed.
     */
    private void saveOperations() {
        try {
            ArrayList<PostOperation> list = new ArrayList<>(operations);
            String json = new Gson().toJson(list);
            if (json == null) {
                json = "[]";
            }
            UserRecordEntity entity = new UserRecordEntity();
            entity.recordKey = RECORD_KEY;
            entity.recordValue = json;
            ((AppComponent) appContext).database().getUserDb().userRecordDao().insert(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels compression and saves on the executor but keeps the list in memory.
     */
    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                ImageCompressor.getInstance().cancel();
                saveOperations();
            }
        });
    }

    /**
     * Failed operations are set to WAITING directly rather than through changeState, so no save
     * and no stateLiveData update happen for them; scheduleNext then starts the first waiting one.
     */
    public void resume() {
        post(new Runnable() {
            @Override
            public void run() {
                for (PostOperation operation : operations) {
                    if (operation.processState == PostOperation.STATE_FAIL) {
                        // reset failed state to pending
                        operation.processState = PostOperation.STATE_WAITING;
                    }
                }
                scheduleNext();
            }
        });
    }

    private void changeState(PostOperation operation, final int state) {
        changeState(operation, state, PostOperation.SUBSTATE_NONE);
    }

    /**
     * Each transition clears errorDescription, saves the whole queue and posts the operation to
     * stateLiveData; a null operation is ignored.
     */
    void changeState(PostOperation operation, final int state, final int substate) {
        if (operation == null) {
            return;
        }
        Logger.error(TAG, "[" + operation.uuid + "]change state "
                + " to " + state + " substate " + substate + " cache path " + operation.cachePath);

        operation.processState = state;
        operation.processSubState = substate;
        operation.errorDescription = null;
        saveOperations();

        // Post to the listener
        stateLiveData.postValue(operation);
    }

    private void notifyCount() {
        countLiveData.postValue(operations.size());
    }

    public LiveData<PostOperation> getStateLiveData() {
        return stateLiveData;
    }

    public LiveData<PostOperation> getProgressLiveData() {
        return progressLiveData;
    }

    public LiveData<Integer> getCountLiveData() {
        return countLiveData;
    }

    public PostOperation getCurrentOperation() {
        return currentOperation;
    }

    /**
     * Returns a copy of the list, but the operation objects themselves are shared.
     */
    public List<PostOperation> getOperations() {
        return new ArrayList<>(operations);
    }

    /**
     * If the executor rejects the task, currentOperation is failed with FAIL_UNKNOWN; when it is
     * null or no longer tracked, failOperation does nothing.
     */
    void post(Runnable task) {
        try {
            executor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
            failOperation(currentOperation, PostOperation.FAIL_UNKNOWN, e.getMessage());
        }
    }

    /**
     * Progress is applied on the executor and only while the operation is still processing in its
     * upload substate, so reports that arrive after a failure or a later step are dropped.
     */
    private class UploadProgressListener implements BandwidthMeter.ProgressListener {
        private PostOperation operation;

        UploadProgressListener(PostOperation op) {
            this.operation = op;
        }

        @Override
        public void onProgress(final long bps, final long current, final long total) {
            post(() -> {
                if (operation.getProcessState() == PostOperation.STATE_PROCESSING
                        && operation.getProcessSubState() == PostOperation.SUBSTATE_UPLOADING) {
                    operation.uploadBitrate = bps;
                    // Example: 512 of 2048 bytes gives 25. A total of 0 leaves the previous
                    // percent, and the result is capped at 100.
                    if (total != 0) {
                        operation.uploadPercent = Math.min((int) (current * 100 / total), 100);
                    }
                    progressLiveData.postValue(operation);
                }
            });
        }
    }

}
