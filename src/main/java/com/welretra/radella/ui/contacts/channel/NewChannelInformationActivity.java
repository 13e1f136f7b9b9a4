/*
 * Second step of creating a channel: it gathers name, synopsis, a label, an avatar and a
 * background image, uploads both images and creates the channel. initViews reads privacy and the
 * source chat group from the intent, sets up imagePicker and loads labels into a spinner. The
 * picker callback stores each chosen path in the binding and in iconFile or backgroundFile, and
 * these paths and the label position are saved and restored across recreation. On completion zip
 * pairs the two upload results into a ChannelBean for createChannel. Success opens the new
 * channel, calls AppInitializer, posts NewChannelCompleteEvent and finishes.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.d.a.g;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivityNewChannelInformationBinding;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.api.FileApi;
import com.welretra.radella.model.bean.ChannelBean;
import com.welretra.radella.model.bean.ChannelDetailBean;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.model.event.NewChannelCompleteEvent;
import com.welretra.radella.model.db.AppInitializer;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.log.LogUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class NewChannelInformationActivity extends BaseActivity2 {

  private boolean isPrivate = false;
  ActivityNewChannelInformationBinding binding;

  /**
   * Created in initViews; both click handlers, onSaveInstanceState and onActivityResult call into
   * it.
   */
  g imagePicker;
  // true while the picker chooses the avatar, false for the background image
  private boolean pickingAvatar = false;
  private String chatGroupId;
  /**
   * selectedLabel must be set before submitting. selectedPosition stays -1 until the spinner
   * reports a choice, and it is what gets saved, because the label list is loaded again after
   * recreation.
   */
  private LabelsBean.Labels selectedLabel = null;
  private int selectedPosition = -1;
  /**
   * Plain copies of the binding's paths, kept so onSaveInstanceState can store them.
   */
  private String iconFile;
  private String backgroundFile;

  public static void start(Context context, boolean isPrivate, String chatGroupId) {
    Intent intent = new Intent();
    intent.setClass(context, NewChannelInformationActivity.class);
    intent.putExtra("isPrivate", isPrivate);
    intent.putExtra("fromChatGroupId", chatGroupId);
    context.startActivity(intent);
  }

  @Override
  public void inflateBinding() {
    binding =
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_channel_information, container, true);
  }

  @Override
  public void initViews() {
    setTitle(R.string.new_channel);
    isPrivate = getIntent().getBooleanExtra("isPrivate", false);
    chatGroupId = getIntent().getStringExtra("fromChatGroupId");
    imagePicker = new g(this);
    imagePicker.a(Environment.getExternalStorageDirectory() + "/welretra/");
    imagePicker.a(800, 600);
    imagePicker.a(80);
    imagePicker.a(new g.a_2() {
      @Override
      public void a(String imageUrl) {
        if (pickingAvatar) {
          // The binding path is what the submit check and the uploads read; the field is what gets
          // saved in the bundle.
          binding.setAvatarPath(imageUrl);
          iconFile = imageUrl;
        } else {
          binding.setBackgroundPath(imageUrl);
          backgroundFile = imageUrl;
        }
      }

      @Override
      public void a() {
        showToast("选择图片失败");
      }
    });
    // Labels load in the background. Until onNext runs, the spinner has no adapter and
    // selectedLabel stays null, so submitting is refused.
    ApiService2.rx(ApiService2.getInstance()
        .getLabels())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<LabelsBean>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            showToast(e.getMessage());
          }

          @Override public void onNext(LabelsBean labelsBean) {
            final List<LabelsBean.LabelsWithLanguage> labels = labelsBean.get_embedded().getLabelDicts();

            // labelStrings[i] holds the text of labels[i], so a spinner position maps straight
            // back into the same list.
            String[] labelStrings = new String[labels.size()];

            for (int i = 0; i < labels.size(); i++) {
              labelStrings[i] = labels.get(i).getText();
            }

            ArrayAdapter<String> adapter =
                new ArrayAdapter<>(NewChannelInformationActivity.this,
                    android.R.layout.simple_spinner_item, labelStrings);
            adapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
            binding.spinnerLabel.setAdapter(adapter);
            // A position restored from saved state is applied once the adapter exists.
            if (selectedPosition != -1) {
              binding.spinnerLabel.setSelection(selectedPosition);
            }

            binding.spinnerLabel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
              @Override public void onItemSelected(AdapterView<?> parent, View view, int position,
                  long id) {
                // Recolours the spinner's first child view. A failure there is only logged, so the
                // selection below is still recorded.
                try {
                  ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(
                      R.color.text_dark_gray));
                } catch (Throwable t) {
                  LogUtils.logError(t);
                }
                // Keeps the index for saving and the label, whose id forms the label link sent on
                // create.
                selectedPosition = position;
                selectedLabel = labels.get(position).getLabel();
              }

              @Override public void onNothingSelected(AdapterView<?> parent) {
              }
            });
          }
        });
  }

  public void clickAvatar(View view) {
    pickingAvatar = true;
    imagePicker.a(this);
  }

  public void clickBackground(View view) {
    pickingAvatar = false;
    imagePicker.a(this);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // imagePicker gets the bundle first, then this screen's values are added under their own keys.
    imagePicker.a(outState);
    outState.putBoolean("isPrivate", isPrivate);
    outState.putString("fromChatGroupId", chatGroupId);
    outState.putInt("position", selectedPosition);
    // Empty or null paths are not written, so on restore getString returns null and the binding is
    // left as it is.
    if (!TextUtils.isEmpty(iconFile)) {
      outState.putString("iconFile", iconFile);
    }
    if (!TextUtils.isEmpty(backgroundFile)) {
      outState.putString("bgFile", backgroundFile);
    }
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    isPrivate = savedInstanceState.getBoolean("isPrivate");
    chatGroupId = savedInstanceState.getString("fromChatGroupId");
    // Falls back to -1 when no position was saved, the same no-selection value as the field.
    selectedPosition = savedInstanceState.getInt("position", -1);
    iconFile = savedInstanceState.getString("iconFile");
    if (!TextUtils.isEmpty(iconFile)) {
      binding.setAvatarPath(iconFile);
    }
    backgroundFile = savedInstanceState.getString("bgFile");
    if (!TextUtils.isEmpty(backgroundFile)) {
      binding.setBackgroundPath(backgroundFile);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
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
      if (!AppUtils.isFastClick(500)) {
        String name = binding.etName.getText().toString();
        String synopsis = binding.etSynopsis.getText().toString();

        // Both images and a label are required, together with the same text rules as editing: a
        // name of at least four characters and a synopsis of at least three.
        if (binding.getBackgroundPath() == null
            || binding.getAvatarPath() == null
            || name.equals("")
            || name.length() < 4
            || synopsis.equals("")
            || synopsis.length() < 3
            || selectedLabel == null) {
          showToast(getString(R.string.write_channel_info));
          return true;
        }

        // Both paths become multipart parts on the calling thread, before the chain is built.
        MultipartBody.Part iconPart = AppUtils.toImagePart(binding.getAvatarPath());
        MultipartBody.Part bgPart = AppUtils.toImagePart(binding.getBackgroundPath());

        FileApi uploadService = FileApi.getInstance();

        // upload both images, then create the channel with their URLs
        Observable
            .zip(ApiService2.rx(uploadService.uploadImage(iconPart)), ApiService2.rx(uploadService.uploadImage(bgPart)),
                new Func2<ResponseBody, ResponseBody, ChannelBean>() {
                  // zip calls this once it has a body from each upload. By argument order, the
                  // first body is the avatar and the second the background, and each body's UTF-8
                  // text is used as that image's URL.
                  @Override
                  public ChannelBean call(ResponseBody iconUrl, ResponseBody bgUrl) {
                    ChannelBean channelBean = new ChannelBean();
                    try {
                      String headImgUrl = new String(iconUrl.bytes(), "UTF-8");
                      ImageBean iconImage = new ImageBean();
                      iconImage.setUrl(headImgUrl);
                      String backgroundImgUrl = new String(bgUrl.bytes(), "UTF-8");
                      ImageBean backgroundImage = new ImageBean();
                      backgroundImage.setUrl(backgroundImgUrl);
                      channelBean.setAvatar(iconImage);
                      channelBean.setBackgroundImage(backgroundImage);
                    } catch (IOException e) {
                      // An unreadable body fails the chain, and onError shows the message as a
                      // toast.
                      throw new RuntimeException(e);
                    }
                    return channelBean;
                  }
                })
            .flatMap(new Func1<ChannelBean, Observable<ChannelDetailBean.ChannelResultBean>>() {
              @Override
              public Observable<ChannelDetailBean.ChannelResultBean> call(ChannelBean channelBean) {

                // For a label with id 7, the label field becomes BASE_URL followed by /labels/7;
                // the host is the session user's id as text.
                channelBean.setName(name);
                channelBean.setSynopsis(synopsis);
                channelBean.setPrivate(isPrivate);
                channelBean.setLabel(ApiService2.BASE_URL
                    + "/labels/"
                    + selectedLabel.getId());
                channelBean.setHost(String.valueOf(UserSessionManager.getInstance(NewChannelInformationActivity.this).getUserId()));
                channelBean.setFromChatGroupId(chatGroupId);
                return ApiService2.rx(ApiService2.getInstance().createChannel(channelBean));
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ChannelDetailBean.ChannelResultBean>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable e) {
                showToast(e.getMessage());
              }

              @Override public void onNext(ChannelDetailBean.ChannelResultBean channelResultBean) {
                // The new channel is opened with the returned id before this activity finishes.
                ChannelActivity.start(NewChannelInformationActivity.this,
                    channelResultBean.getId());
                AppInitializer.notifyNewChannel(getString(R.string.welretra_new_channel_name),
                    channelResultBean.getName(), channelResultBean.getId(),
                    channelResultBean.getAvatar().getUrl(), PrefUtils.getUserInfo(),
                    channelResultBean.isPrivate());
                // This event is what finishes NewChannelActivity, so both creation steps leave the
                // back stack.
                EventBus.getDefault().post(new NewChannelCompleteEvent(true));
                finish();
              }
            });

        return true;
      }
      // A rapid repeat tap is consumed without doing anything.
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }
}
