/*
 * Wraps one looping MediaPlayer. pause, stop and play run on RxJava io scheduler threads, while
 * createPlayer and release run on the caller's thread. play resets the player, sets either a local
 * file descriptor or a resolved URL as the source, prepares synchronously and starts. Background
 * errors reach empty consumers, so callers get no signal. Once release has set the field to null,
 * each operation does nothing.
 */
package com.welretra.radella.ui.music;

import android.media.MediaPlayer;

import app.locale.UrlHelper;

import com.sytavik.welretra.protocol.model.MusicInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;

public class MusicPlayer {
    private MediaPlayer player;

    public MediaPlayer getPlayer(){
        return player;
    }


    public void createPlayer(){
        player = new MediaPlayer();
        // Looping repeats a preview until it is paused, stopped or replaced.
        player.setLooping(true);
    }

    public boolean isPlaying(){
        if(player != null){
            return player.isPlaying();
        }

        return false;
    }
    public void pause(){
        // Returns before the pause happens; the work runs on an io thread, and the Disposable is
        // not kept, so it cannot be cancelled.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                if(player != null){
                    player.pause();
                }
                emitter.onComplete();
            }
        } )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {


                    }
                });
    }

    /**
     * Runs on the caller's thread. An exception from stop, reset or release is printed and
     * ignored, and the field is set to null only after all three calls succeed.
     */
    public void release(){

        try {
            if(player != null){

                player.stop();

                player.reset();

                player.release();

                player = null;
            }

        }catch (Exception e){
            e.printStackTrace();
        }



    }

    public void stop(){
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                if(player != null){
                    // Pauses first, then stops, on the background thread.
                    player.pause();
                    player.stop();
                }
                emitter.onComplete();
            }
        } )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {


                    }
                });
    }


    public void play(final MusicInfo musicInfo){
        Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    // A local copy: release on the main thread may null the field meanwhile, and
                    // holding a lock through prepare() would block that thread.
                    final MediaPlayer player = MusicPlayer.this.player;
                    if(player == null){
                        emitter.onComplete();
                        return;
                    }

                    // Stopping ends the previous stream, and reset returns the player to the idle
                    // state that setDataSource requires.
                    if(player.isPlaying()){
                        player.stop();
                    }

                    player.reset();

                    // Local files are passed by file descriptor and the stream is closed right
                    // after; remote paths go through UrlHelper.resolveUrl first.
                    if(musicInfo.isLocalMusic) {

                        File file = new File(musicInfo.musicurl);

                        FileInputStream fis = new FileInputStream(file);

                        player.setDataSource(fis.getFD());

                        fis.close();
                    }
                    else{
                        player.setDataSource(UrlHelper.resolveUrl(musicInfo.musicurl));
                    }

                    // Synchronous prepare blocks this io thread until the source is ready, which
                    // keeps the main thread free.
                    player.prepare();

                    player.start();

                    emitter.onComplete();
                }
            } )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {


                    }
                });
    }
}
