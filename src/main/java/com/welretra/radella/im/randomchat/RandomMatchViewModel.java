/*
 * Runs a timed search for a random chat partner. startMatch logs an event, posts LOADING, then
 * starts a one-second ticker that posts the remaining seconds and sends a match request every five
 * seconds until the two-minute limit. A successful match is held until at least two seconds have
 * passed since startMatch, saved as a random contact and then posted. A failure posts its message,
 * and reaching the limit posts ERROR. Each of these outcomes, and cancelMatch, disposes the ticker
 * and the latest request, which stops the polling.
 */
package com.welretra.radella.im.randomchat;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.ObjectActionEvent;
import com.sytavik.welretra.protocol.model.RandomMatchParam;
import com.sytavik.welretra.protocol.model.RandomMatchResult;
import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.ContactsManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RandomMatchViewModel extends BaseChatViewModel {

  private Disposable timerDisposable;
  private Disposable matchDisposable;
  /**
   * Written by the ticker's map step and read by its subscriber to detect the final tick.
   */
  private long elapsedSeconds;
  /**
   * 120 seconds; it is both the countdown start and the number of ticks taken.
   */
  private final long timeoutSeconds = 2 * 60;

  private final long retryIntervalSeconds = 5;

  private final long minWaitMillis = 2000;

  private long startTime;

  private MutableLiveData<RandomMatchResult> matchResultLiveData = new MutableLiveData<>();

  private MutableLiveData<Long> countdownLiveData = new MutableLiveData<>();

  private MutableLiveData<Status> statusLiveData = new MutableLiveData<>();

  private MutableLiveData<String> errorLiveData= new MutableLiveData<>();

  public MutableLiveData<String> getErrorLiveData() {
    return errorLiveData;
  }

  public MutableLiveData<RandomMatchResult> getMatchResultLiveData() {
    return matchResultLiveData;
  }

  public MutableLiveData<Long> getCountdownLiveData() {
    return countdownLiveData;
  }

  public MutableLiveData<Status> getStatusLiveData() {
    return statusLiveData;
  }

  public RandomMatchViewModel(@NonNull Application application) {
    super(application);
    // startTime is set again by each startMatch call, so the 2-second minimum counts from the start
    // of each search.
    startTime = System.currentTimeMillis();
  }

  /**
   * Timers are disposed before the server cancel so that no poll goes out after it; the cancel
   * result and any error are ignored.
   */
  public void cancelMatch() {
    disposeTimers();
    AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "退出", 1);
    // cancel
    subscribe(getApiService().cancelRandomMatch(ApiSchedulers.EMPTY)
        .compose(applyRequestTransformer())
        .toFlowable(BackpressureStrategy.LATEST)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(result -> {
        }, error -> {
        }));
  }

  /**
   * Puts the chat type into objectextend as JSON, e.g. {"chattype":1}; a JSON exception is caught
   * and printed, so startMatch continues either way.
   */
  private void sendAutoMatchEvent(int chattype) {
    try {
      ObjectActionEvent event = ObjectActionEvent.imAutoMatchEvent(0L);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("chattype", chattype);
      event.objectextend = jsonObject.toString();
      subscribe(getApiService().logObjectAction(event)
          .observeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.schedulers.Schedulers.io())
          .compose(applyRequestTransformer())
          .toFlowable(BackpressureStrategy.LATEST)
          .subscribe(o -> {
          }, e -> {
          }));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Any previous ticker is disposed so that restarting never runs two pollers; startTime is reset
   * here for the two-second minimum.
   */
  public void startMatch(int chatType) {
    sendAutoMatchEvent(chatType);
    statusLiveData.postValue(Status.LOADING);
    startTime = System.currentTimeMillis();
    if (timerDisposable != null) {
      timerDisposable.dispose();
    }
    //倒计时
    timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
        .map(new Function<Long, Object>() {
          @Override
          public Object apply(Long tick) {
            // Ticks start at 0, so the first emission, one second in, sets elapsed to 1 and posts
            // a countdown of 119; the last posts 0.
            elapsedSeconds = tick + 1;
            countdownLiveData.postValue(timeoutSeconds - elapsedSeconds);
            // Requests go out at elapsed 1, 6, 11 … 116, which is 24 requests; none is sent at
            // 120.
            if (((elapsedSeconds - 1)) % retryIntervalSeconds == 0
                && elapsedSeconds < timeoutSeconds) {
              requestRandomMatch(chatType);
            }
            return elapsedSeconds;
          }
        })
        .toFlowable(BackpressureStrategy.LATEST)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .take(timeoutSeconds)
        .subscribe(o -> {
          if (elapsedSeconds == timeoutSeconds) {
            onMatchTimeout();
          }
        }, e -> {
          if (elapsedSeconds == timeoutSeconds) {
            onMatchTimeout();
          }
        });
    subscribe(timerDisposable);
  }

  private void requestRandomMatch(int chatType) {
    RandomMatchParam param = new RandomMatchParam();
    param.chattype = chatType;
    // Replaced on every request, so disposeTimers can only reach the most recent one.
    matchDisposable = getApiService().randomMatch(param)
        .compose(applyRequestTransformer())
        .toFlowable(BackpressureStrategy.LATEST)
        .subscribe(result -> {
          // LOADING is skipped. A success ends the search through onMatchFound. A failure with a
          // code other than 58001 ends it through onMatchFailed. Failures with 58001 and stream
          // errors change nothing, so the ticker keeps polling.
          if (result != null) {
            if (result.status == Status.LOADING) {
              return;
            } else if (result.status == Status.SUCCESS) {
              onMatchFound((RandomMatchResult) result.data,
                  chatType);
            } else if (result.code != 58001) {
              onMatchFailed(result.message);
            }
          }
        }, e -> {
        });
    subscribe(matchDisposable);
  }

  private void disposeTimers() {
    if (timerDisposable != null) {
      timerDisposable.dispose();
    }
    if (matchDisposable != null) {
      matchDisposable.dispose();
    }
  }

  /**
   * Posts ERROR with no message; a failure from the server goes to errorLiveData instead.
   */
  private void onMatchTimeout() {
    statusLiveData.postValue(Status.ERROR);
    AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "匹配失败", 1);
    disposeTimers();
  }

  private void onMatchFailed(String msg) {
    errorLiveData.postValue(msg);
    AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "匹配失败", 1);
    disposeTimers();
  }

  /**
   * With startTime at 0, a match found at 1300 ms waits a further 700 ms, while one found at 6200
   * ms is delivered at once; exactly 2000 ms goes through the timer with zero delay.
   */
  private void onMatchFound(RandomMatchResult data, int chatType) {
    AnalyticsLogger.logEvent(getContext(), "速聊", "智能匹配", "匹配成功", 1);
    // Ensure a minimum wait of 2s since start before delivering
    long elapsed = System.currentTimeMillis() - startTime;
    if (elapsed > minWaitMillis) {
      deliverMatchResult(data, chatType);
    } else {
      // Post result after remaining time
      subscribe(Observable.timer(minWaitMillis - elapsed, TimeUnit.MILLISECONDS)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.schedulers.Schedulers.io())
          .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
              deliverMatchResult(data, chatType);
            }
          }, e -> {
          }));
    }
  }

  /**
   * The partner is added through ContactsManager on the io thread before the result is posted, so
   * the contact already exists when observers react. Both the success and the error path dispose
   * the timers, but only success posts a result.
   */
  private void deliverMatchResult(RandomMatchResult data, int chatType) {
    // cache
    Observable.create(new ObservableOnSubscribe<RandomMatchResult>() {
      @Override
      public void subscribe(ObservableEmitter<RandomMatchResult> e) {
        WelretraContactUser nativeUser = new WelretraContactUser();
        nativeUser.userid = data.userid;
        nativeUser.avatar = data.headicon;
        nativeUser.viplevel = data.viplevel;
        nativeUser.nickname = data.nickname;
        ContactsManager.getInstance().addRandomContact(nativeUser);
        e.onNext(data);
      }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(result -> {
          matchResultLiveData.postValue(result);
          disposeTimers();
        }, error -> {
          disposeTimers();
        });
  }
}
