/*
 * Gives RandomChatChooseFragment two LiveData streams: the users shown in the tag cloud and the
 * page result that drives the match buttons. Users come first from a preference cache loaded in
 * the constructor, then from syncUsers. syncUsers saves each non-empty server list back to
 * preferences and falls back to the in-memory cache when the server returns nothing. fetchUserList
 * only relays the server's Resource. The work runs on the io scheduler, so values reach observers
 * through postValue.
 */
package com.welretra.radella.im.randomchat;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.RandomChatUserInfo;
import com.sytavik.welretra.protocol.model.RandomUserListPageResult;
import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.utils.PreferenceUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RandomChatListViewModel extends BaseChatViewModel {

  /**
   * Starts empty and is replaced only by a non-empty preference list or a non-empty sync result,
   * never by an empty one.
   */
  private List<RandomChatUserInfo> cachedUsers = new ArrayList<>();

  private MutableLiveData<MResponse<List<RandomChatUserInfo>>> usersLiveData = new MutableLiveData<>();

  private MutableLiveData<Resource<RandomUserListPageResult>> userListLiveData = new MutableLiveData<>();

  public MutableLiveData<Resource<RandomUserListPageResult>> getUserListLiveData() {
    return userListLiveData;
  }

  public MutableLiveData<MResponse<List<RandomChatUserInfo>>> getUsersLiveData() {
    return usersLiveData;
  }

  public RandomChatListViewModel(@NonNull Application application) {
    super(application);
    loadCachedUsers();
  }

  /**
   * A null list from preferences becomes an empty list, and an empty list posts nothing, so the
   * first shown state is left to syncUsers.
   */
  private void loadCachedUsers() {
    subscribe(Observable.create(new ObservableOnSubscribe<List<RandomChatUserInfo>>() {
      @Override
      public void subscribe(ObservableEmitter<List<RandomChatUserInfo>> e) {
        List<RandomChatUserInfo> list = PreferenceUtils.getPreloadUserList(getApplication());
        if (list == null) {
          list = new ArrayList<>();
        }
        e.onNext(list);
      }
    }).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(new Consumer<List<RandomChatUserInfo>>() {
              @Override
              public void accept(List<RandomChatUserInfo> list) {
                if (list != null && !list.isEmpty()) {
                  cachedUsers = list;
                  usersLiveData.postValue(MResponse.ofMessage(null, (List<RandomChatUserInfo>) list));
                }
              }
            }));

  }

  /**
   * On a stream error it posts Resource.error with null message and data; the fragment then hides
   * the media buttons without a toast.
   */
  public void fetchUserList() {
    subscribe(getApiService().fetchRandomUserList(ApiSchedulers.EMPTY)
        .compose(applyRequestTransformer())
        .toFlowable(BackpressureStrategy.LATEST)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(result -> {
          userListLiveData.postValue((Resource<RandomUserListPageResult>) result);
        }, error -> {
          userListLiveData.postValue(Resource.error(null, (RandomUserListPageResult) null));
        }));
  }

  public void syncUsers() {
    subscribe(getApiService().fetchRandomChatUsers(ApiSchedulers.EMPTY)
        .compose(applyRequestTransformer())
        .toFlowable(BackpressureStrategy.LATEST)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(result -> {
          // Intermediate LOADING emissions are skipped so only a final result changes the users.
          if (result != null && result.status == Status.LOADING) {
            return;
          }
          List<RandomChatUserInfo> data = null;
          if (result != null && result.status == Status.SUCCESS
              && result.data != null
              && !((List<?>) result.data).isEmpty()) {
            data = (List<RandomChatUserInfo>) result.data;
            PreferenceUtils.savePreloadUserList(getApplication(),
                (List<RandomChatUserInfo>) result.data);
          }
          // With no usable server list, the last known users are shown again; if there are none,
          // code -1 makes the fragment show its empty view.
          if (data == null || data.isEmpty()) {

            // 从缓存里兜底
            List<RandomChatUserInfo> cache = cachedUsers;
            if (cache != null && !cache.isEmpty()) {
              usersLiveData.postValue(MResponse.ofMessage(null, (List<RandomChatUserInfo>) cache));
            } else {
              usersLiveData.postValue(MResponse.ofCode(-1));
            }
            return;
          }
          cachedUsers = data;
          usersLiveData.postValue(MResponse.ofMessage(null, (List<RandomChatUserInfo>) data));
        }));
  }
}
