/*
 * Previews a recorded video with optional background music, then writes the result to the output
 * path. Launch extras give the video, the music, the music start offset and the output path. With
 * downloaded music, playVideo starts the video, prepares the audio, seeks it to the cut start and
 * runs a background loop that pauses the music at the end position. The music chooser and a cut
 * panel change the track and the start offset. On confirm the source is copied unchanged when
 * there is no music, otherwise video and music are combined, and the activity finishes with
 * RESULT_CODE_DONE.
 */
package com.welretra.radella.face;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.WelretraPictureSelector.WelretraVideoView;
import com.welretra.radella.R;
import com.welretra.radella.face.audio.AudioInitializer;
import com.welretra.radella.face.audio.AudioUtils;
import com.welretra.radella.face.audio.widget.MusicView;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.welretra.radella.util.StorageUtils;

import com.welretra.radella.cache.DbManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

@Route(path = "/face/preview")
public class VideoPreViewActivity extends LoginGuardActivity
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener {

    public static final int REQUEST_CODE_PREVIEW = 910;
    public static final int RESULT_CODE_DONE = 911;

    private AudioInitializer audioPlayer;
    private WelretraVideoView videoView;
    private TextView titleText;
    private View cutMusicButton;

    private View previewActionLayout;
    private View disposingLayout;
    private View musicLayout;
    private MusicView musicView;

    /**
     * Filled by ARouter's inject in onCreate from the intent extras.
     */
    @Autowired
    public String videoPath;
    @Autowired
    public String outputVideoPath;
    @Autowired
    public MusicInfo musicInfo;
    @Autowired
    public int cutStartTime;

    /**
     * Run flag for the polling loop in startMusicSync, cleared from the main thread to end it.
     */
    private boolean syncRunning;
    private int lastPosition = -1;
    /**
     * Set when the polling loop pauses the music at its end; restartMusic clears it so the next
     * loop can pause again.
     */
    private boolean musicEnded;

    /**
     * Path of the extra video file made when music is first chosen; deleted after a successful
     * combine.
     */
    private String tempVideoPath;
    /**
     * What the video view actually plays; starts as videoPath and switches to the temp file after
     * the first music pick.
     */
    private String currentVideoPath;
    /**
     * Makes the temp file be made at most once; true from the start when the launch music is
     * already on disk, so no temp file is made then.
     */
    private boolean musicDownloaded;

    /**
     * Called when the video loops, so the music restarts at the cut start in step with it.
     */
    private void restartMusic() {
        musicEnded = false;
        audioPlayer.replay();
        audioPlayer.getPlayer().seekTo(cutStartTime);
    }

    /**
     * Shows the busy overlay and combines on the io scheduler, handling the result on the main
     * thread until destroy. Success removes the temp file and returns the music id under
     * "with_music"; failure only hides the overlay and shows a toast, so the user can try again.
     */
    private void combineVideo() {
        showDisposingLayout();
        audioPlayer.combine(videoPath, outputVideoPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<String>autoDisposeUntilDestroy())
                .subscribe(s -> {
                    hideDisposingLayout();
                    stopPlayback();
                    // delete temp file
                    deleteTempFile();

                    Intent intent = new Intent();
                    intent.putExtra("with_music", musicInfo.musicid);

                    setResult(RESULT_CODE_DONE, intent);
                    finish();
                }, e -> {
                    hideDisposingLayout();
                    Toast.makeText(getBaseContext(), R.string.face_media_combine_fail_tips, Toast.LENGTH_LONG).show();
                });
    }

    private void deleteTempFile() {
        if (!TextUtils.isEmpty(tempVideoPath)) {
            File file = new File(tempVideoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Path taken without music: the source video is copied to the output path off the main thread,
     * and the result carries no extras.
     */
    private void disposeVideo() {
        showProgress();
        Observable.just(videoPath)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        StorageUtils.copyFile(s, outputVideoPath);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<String>autoDisposeUntilDestroy())
                .subscribe(s -> {
                    hideProgress();
                    setResult(RESULT_CODE_DONE);
                    finish();
                }, e -> {
                    hideProgress();
                    Toast.makeText(getBaseContext(), R.string.face_dispose_fail, Toast.LENGTH_LONG).show();
                });
    }

    private boolean hasMusic() {
        // All three checks must pass; music that is picked but has no non-empty file on disk
        // counts as no music.
        return musicInfo != null && !TextUtils.isEmpty(musicInfo.downloadPath) && StorageUtils.isNonEmptyFile(musicInfo.downloadPath);
    }

    private void hideCutButton() {
        cutMusicButton.setVisibility(View.GONE);
    }

    private void hideDisposingLayout() {
        disposingLayout.setVisibility(View.GONE);
    }

    private void initAudioPlayer() {
        audioPlayer = new AudioInitializer(this);
    }

    private void initMusicView() {
        musicView.setOnMusicListener(new MusicView.MusicListener() {
            @Override
            public void onConfirm(long startTime) {
                showPreviewMode();
                audioPlayer.stop();
                audioPlayer.play(false, 0);
                // Updated before playVideo so the new offset is used when the audio is prepared.
                cutStartTime = (int) startTime;
                playVideo();
            }

            @Override
            public void onSeek(long startTime) {
                audioPlayer.seekTo((int) startTime);
                audioPlayer.play(true, (int) startTime);
            }

            @Override
            public void onCancel() {
                // Cancel keeps the previous cutStartTime.
                showPreviewMode();
                audioPlayer.stop();
                audioPlayer.play(false, 0);
                playVideo();
            }

            @Override
            public void onStart() {
                // Clearing the flag ends the polling loop, so it cannot pause the music while the
                // user drags through it.
                clearSyncFlag();
                audioPlayer.beginCut();
            }
        });
    }

    private void onConfirm() {
        audioPlayer.pause();

        // Branches on musicInfo alone, not hasMusic, so a set musicInfo always goes to the combine
        // path.
        if (musicInfo == null) {
            stopPlayback();
            disposeVideo();
        } else {
            combineVideo();
        }
    }

    private void updateCutButton() {
        if (hasMusic()) {
            cutMusicButton.setVisibility(View.VISIBLE);
        } else {
            cutMusicButton.setVisibility(View.GONE);
        }
    }

    private void showDisposingLayout() {
        disposingLayout.setVisibility(View.VISIBLE);
    }

    private void showCutMode() {
        musicLayout.setVisibility(View.VISIBLE);
        previewActionLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        hideCutButton();
    }

    private void showPreviewMode() {
        musicLayout.setVisibility(View.GONE);
        previewActionLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        updateCutButton();
    }

    private void playVideo() {
        // Stopping first makes each call start playback over from a fresh state.
        videoView.stopPlayback();

        if (hasMusic()) {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                    // Audio is prepared only after the video is ready, so music and video start
                    // together.
                    audioPlayer.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            audioPlayer.seekToStart(cutStartTime);
                            startMusicSync();
                            // The listener removes itself so later prepares do not seek again or
                            // start a second polling loop.
                            audioPlayer.getPlayer().setOnPreparedListener(null);
                        }
                    });
                    audioPlayer.prepare();
                }
            });
            videoView.setVideoPath(currentVideoPath);
        } else {
            videoView.setVideoPath(currentVideoPath);
            videoView.start();
        }
    }

    private void clearSyncFlag() {
        syncRunning = false;
    }

    public void startMusicSync() {
        // Each call starts a new loop, and all of them share syncRunning, so clearing it stops
        // every running loop.
        DbManager.getExecutors().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncRunning = true;

                // End position from computeEnd for this video and offset. Every 100 ms the loop
                // reads the music position and pauses once it reaches the end: with an end of
                // 15000 and a reading of 15040 the music pauses and musicEnded stops further
                // pauses.
                int tend = audioPlayer.computeEnd(cutStartTime, videoPath);
                int position = audioPlayer.getPlayer().getCurrentPosition();
                while (syncRunning) {
                    try {
                        if (position >= tend && !musicEnded) {
                            audioPlayer.pause();
                            musicEnded = true;
                        }
                        Thread.sleep(100);
                        if (audioPlayer.getPlayer() != null) {
                            position = audioPlayer.getPlayer().getCurrentPosition();
                        } else {
                            // A missing player ends the loop instead of polling forever.
                            syncRunning = false;
                        }
                    } catch (Exception e) {
                        // An exception is only printed and the loop keeps polling while the flag
                        // stays set.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void pausePlayback() {
        // Stops video and audio together; called from onPause and finish.
        lastPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
        audioPlayer.pause();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        audioPlayer.stop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                // Audio service requests go to the application context, so the AudioManager holds
                // the application context rather than this activity.
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(newBase);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so playback stops even when finish is called from the combine
        // or copy callbacks.
        pausePlayback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than 5001 just restarts playback. With 5001 the code reads a
        // MusicInfo from the "music_download" extra, and nothing happens when it is null or its
        // file is missing or empty.
        if (resultCode != 5001) {
            playVideo();
        } else {
            MusicInfo info = data.getParcelableExtra("music_download");
            if (info != null && StorageUtils.isNonEmptyFile(info.downloadPath)) {
                if (!musicDownloaded) {
                    musicDownloaded = true;

                    File f = new File(currentVideoPath);
                    String fileDir = f.getParentFile().getPath();
                    String fileName = f.getName();
                    String tempName = "temp_" + fileName;
                    // Example: playing /a/b/clip.mp4 gives /a/b/temp_clip.mp4, which then becomes
                    // the played path.
                    tempVideoPath = fileDir + File.separator + tempName;
                    AudioUtils.extractAudio(videoPath, tempVideoPath);
                    currentVideoPath = tempVideoPath;
                }
                bindMusic(info);
                updateCutButton();
                // New music starts from its beginning, so earlier cut offsets are dropped.
                cutStartTime = 0;
                playVideo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                onConfirm();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.music_title:
                MusicChooseActivity.openChooser(this);
                break;
            case R.id.cut_music:
                // The cut panel opens only once the audio player holds a selection, since the
                // panel needs its duration.
                if (audioPlayer.getSelection() != null) {
                    showCutMode();
                    musicView.setTimeRange(audioPlayer.getSelection().duration, cutStartTime);
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loops the video; music restarts only in preview mode, so it is left alone while the cut
        // panel is shown.
        videoView.start();
        if (!musicLayout.isShown()) {
            restartMusic();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Full screen, and the screen stays on during preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.face_video_preview);
        // Injection must come before videoPath and musicInfo are read below.
        ARouter.getInstance().inject(this);

        videoView = findViewById(R.id.video_view);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        disposingLayout = findViewById(R.id.recode_disposing_layout);
        previewActionLayout = findViewById(R.id.preview_action_layout);
        musicLayout = findViewById(R.id.face_music_layout);
        titleText = findViewById(R.id.music_title);
        cutMusicButton = findViewById(R.id.cut_music);
        musicView = findViewById(R.id.music_choose);

        initMusicView();

        findViewById(R.id.music_title).setOnClickListener(this);
        findViewById(R.id.cut_music).setOnClickListener(this);

        AnalyticsLogger.logEvent(getBaseContext(), "", "视频录制完成", "", 1L);

        // Playback starts from the source video until music is first chosen.
        currentVideoPath = videoPath;

        initAudioPlayer();

        // Launch music is used only if its file is already on disk; otherwise the cut button stays
        // hidden.
        if (hasMusic()) {
            musicDownloaded = true;
            bindMusic(musicInfo);
            updateCutButton();
        } else {
            musicDownloaded = false;
            hideCutButton();
        }

        showPreviewMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends any polling loop before the audio player is released.
        syncRunning = false;
        videoView = null;
        audioPlayer.release();
    }

    @Override
    public void onPause() {
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // When the first frame renders, the background is made transparent so the video shows.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback starts each time the activity becomes visible, including after onPause stopped
        // it.
        playVideo();
    }

    private void bindMusic(MusicInfo info) {
        // Replaces musicInfo, so the confirm step uses the newly chosen track.
        musicInfo = info;
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setText(info.title);
        // The preparation result and any error are ignored; playback later prepares the player
        // itself.
        audioPlayer.prepareMusic(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<Boolean>autoDisposeUntilDestroy())
                .subscribe(o -> {
                }, e -> {
                });
    }

    /**
     * Opens this activity for REQUEST_CODE_PREVIEW. A positive start offset is moved 50 ms
     * earlier: 1000 becomes 950, while 0 or a negative value is passed unchanged.
     */
    public static void start(Activity activity, String videoPath, MusicInfo musicInfo, int startCutPositionTime, String outputVideoPath) {
        ARouter.getInstance().build("/face/preview")
                .withString("video_path", videoPath)
                .withParcelable("musicInfo", musicInfo)
                .withInt("startCutPositionTime", startCutPositionTime > 0 ? (startCutPositionTime - 50) : startCutPositionTime)
                .withString("outputVideoPath", outputVideoPath)
                .navigation(activity, REQUEST_CODE_PREVIEW);
    }
}
