/*
 * Lets the user edit an existing channel's name, synopsis, avatar and background image, then sends
 * the update. initViews loads the detail for the channelId extra into the binding. The two click
 * handlers set pickingAvatar and open imagePicker, whose callback writes the chosen path into the
 * bound avatar or background ImageBean. The complete menu item checks the text and then runs an Rx
 * chain on an IO thread. That chain turns each image into a value for the server, sends
 * updateChannel, and on the main thread posts ModifyChannelInfoEvent and finishes.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.d.a.g;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivityModifyChannelInformationBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.api.FileApi;
import com.welretra.radella.model.bean.ChannelBean;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.event.ModifyChannelInfoEvent;
import com.welretra.radella.utils.AppUtils;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModifyChannelInfoActivity extends BaseActivity2 {

  private ActivityModifyChannelInformationBinding binding;
  /**
   * Created in initViews; both click handlers, onSaveInstanceState and onActivityResult call into
   * it.
   */
  g imagePicker;
  // true while the picker chooses the avatar, false for the background image
  private boolean pickingAvatar = false;

  /**
   * The channelId extra is read twice later: once for the detail request in initViews and once for
   * updateChannel when saving.
   */
  public static void start(Context context, String channelId) {
    Intent intent = new Intent();
    intent.setClass(context, ModifyChannelInfoActivity.class);
    intent.putExtra("channelId", channelId);
    context.startActivity(intent);
  }

  @Override
  public void inflateBinding() {
    binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_modify_channel_information, container, true);
  }

  @Override
  public void initViews() {
    setTitle(getString(R.string.modify_channel_info));
    imagePicker = new g(this);
    imagePicker.a(Environment.getExternalStorageDirectory() + "/welretra/");
    imagePicker.a(800, 600);
    imagePicker.a(80);
    imagePicker.a(new g.a_2() {
      @Override
      public void a(String imageUrl) {
        // pickingAvatar was set by whichever click handler opened the picker, so the path replaces
        // the URL of the matching image. The URL is changed inside the bound detail bean itself,
        // and the save chain later tells a local path from a remote one by its http prefix.
        if (pickingAvatar) {
          binding.getChannelDetail().getChannel().getAvatar().setUrl(imageUrl);
        } else {
          binding.getChannelDetail().getChannel().getBackgroundImage().setUrl(imageUrl);
        }
      }

      @Override
      public void a() {
        showToast("选择图片失败");
      }
    });
    // Until this request succeeds the binding holds no channel detail, so both click handlers show
    // a hint instead of opening the picker. A failed request leaves it that way and only shows the
    // error.
    ApiService2.getInstance()
        .getChannelDetail(getIntent().getStringExtra("channelId"), String.valueOf(UserSessionManager.getInstance(ModifyChannelInfoActivity.this).getUserId()))
        .enqueue(new ApiCallback<ChannelDetailBean>() {
          @Override
          public void onSuccess(ChannelDetailBean response) {
            binding.setChannelDetail(response);
          }

          @Override
          public void onFailure(String error) {
            ModifyChannelInfoActivity.this.showToast(error);
          }
        });
  }

  public void clickAvatar(View view) {
    if (binding.getChannelDetail() != null) {
      // Set before launching so the picked path lands on the avatar.
      pickingAvatar = true;
      imagePicker.a(this);
    } else {
      showToast(getString(R.string.init_channle_info));
    }
  }

  public void clickBackground(View view) {
    if (binding.getChannelDetail() != null) {
      // false sends the next picked path to the background image.
      pickingAvatar = false;
      imagePicker.a(this);
    } else {
      showToast(getString(R.string.init_channle_info));
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    imagePicker.a(outState);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Every activity result is passed on to imagePicker, whatever its request code.
    imagePicker.a(requestCode, resultCode, intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_complete, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_complete) {
      String name = binding.etName.getText().toString();
      String synopsis = binding.etSynopsis.getText().toString();

      // A name needs at least four characters and a synopsis at least three. For example "abc"
      // with "hello" is refused, and "abcd" with "hey" passes. Returning true consumes the click
      // without saving.
      if (name.equals("") || name.length() < 4 || synopsis.equals("") || synopsis.length() < 3) {
        showToast(getString(R.string.write_channel_info));
        return true;
      }

      // Filled in order by the chain below: avatar, then background image, then name, synopsis and
      // privacy. It is final so the anonymous functions can share it.
      final ChannelBean requestBody = new ChannelBean();

      showProgressDialog();

      Observable
          .create(new Observable.OnSubscribe<ChannelDetailBean>() {
            @Override
            public void call(Subscriber<? super ChannelDetailBean> subscriber) {
              // Emits the bound detail once, at subscription time, so it already carries any path
              // chosen through the picker.
              subscriber.onNext(binding.getChannelDetail());
              subscriber.onCompleted();
            }
          })
          .map(new Func1<ChannelDetailBean, ChannelDetailBean>() {
            @Override public ChannelDetailBean call(ChannelDetailBean data) {
              requestBody.setAvatar(data.getChannel().getAvatar());

              // remote images are already uploaded, local files are uploaded first
              if (data.getChannel().getAvatar().getUrl().startsWith("http")) {
                // A remote URL is not uploaded again; only the id that AppUtils.getImageId takes
                // from it is sent.
                String imageId = AppUtils.getImageId(requestBody.getAvatar().getUrl());
                ImageBean imageBean = new ImageBean();
                imageBean.setUrl(imageId);
                requestBody.setAvatar(imageBean);
              } else {
                MultipartBody.Part part = AppUtils.toImagePart(data.getChannel().getAvatar().getUrl());
                try {
                  // This synchronous execute call runs on the IO scheduler set by subscribeOn
                  // below. The response body, decoded as UTF-8, becomes the avatar URL in the
                  // request.
                  ResponseBody result = FileApi.getInstance().uploadImage(part).execute().body();
                  String url = new String(result.bytes(), "UTF-8");
                  ImageBean imageBean = new ImageBean();
                  imageBean.setUrl(url);
                  requestBody.setAvatar(imageBean);
                } catch (IOException e) {
                  e.printStackTrace();
                  // Rethrowing as RuntimeException makes the chain fail into onError, which hides
                  // the dialog and shows the message.
                  throw new RuntimeException(e);
                }
              }
              return data;
            }
          })
          .map(new Func1<ChannelDetailBean, ChannelDetailBean>() {
            @Override public ChannelDetailBean call(ChannelDetailBean data) {
              // Same rule as the avatar step. The maps run in sequence, so any avatar upload has
              // finished before this one starts.
              requestBody.setBackgroundImage(data.getChannel().getBackgroundImage());

              if (data.getChannel().getBackgroundImage().getUrl().startsWith("http")) {
                String imageId = AppUtils.getImageId(requestBody.getBackgroundImage().getUrl());
                ImageBean imageBean = new ImageBean();
                imageBean.setUrl(imageId);
                requestBody.setBackgroundImage(imageBean);
              } else {
                MultipartBody.Part part =
                    AppUtils.toImagePart(data.getChannel().getBackgroundImage().getUrl());
                try {
                  ResponseBody result = FileApi.getInstance().uploadImage(part).execute().body();
                  String url = new String(result.bytes(), "UTF-8");
                  ImageBean imageBean = new ImageBean();
                  imageBean.setUrl(url);
                  requestBody.setBackgroundImage(imageBean);
                } catch (IOException e) {
                  e.printStackTrace();
                  throw new RuntimeException(e);
                }
              }
              return data;
            }
          })
          .flatMap(new Func1<ChannelDetailBean, Observable<ChannelDetailBean.ChannelResultBean>>() {
            @Override
            public Observable<ChannelDetailBean.ChannelResultBean> call(final ChannelDetailBean data) {
              // Name and synopsis are the validated strings; privacy is copied unchanged from the
              // loaded detail.
              requestBody.setName(name);
              requestBody.setSynopsis(synopsis);
              requestBody.setPrivate(data.getChannel().isPrivate());
              return ApiService2.rx(ApiService2.getInstance()
                  .updateChannel(ModifyChannelInfoActivity.this.getIntent().getStringExtra("channelId"),
                      requestBody));
            }
          })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<ChannelDetailBean.ChannelResultBean>() {
            @Override
            public void onCompleted() {
              hideProgressDialog();
            }

            @Override
            public void onError(Throwable throwable) {
              hideProgressDialog();
              showToast(throwable.getMessage());
            }

            @Override
            public void onNext(ChannelDetailBean.ChannelResultBean channelResultBean) {
              // Subscribers to ModifyChannelInfoEvent receive the updated channel before this
              // screen closes.
              EventBus.getDefault().post(new ModifyChannelInfoEvent(channelResultBean));
              finish();
            }
          });
      // Returns at once; the chain goes on after the click has been handled.
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }
}
