/*
 * Shows a cloud of random-chat users and three match buttons (auto, voice, video), and starts a
 * match when one is tapped. RandomChatListViewModel feeds it two streams. The user list from
 * syncUsers fills the tag cloud or the empty view. The page result from fetchUserList sets the
 * button labels and visibility, and the userListResult that the click handlers read later.
 * onLazyLoad creates the ViewModel, starts the first sync and registers both observers; onResume
 * and setUserVisibleHint fetch the page result again. A voice or video tap passes a fast-click
 * check, the optional MatchGuard and a permission request, then starts a match or asks for coin
 * confirmation.
 */
package com.welretra.radella.im.randomchat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.locale.ToastUtil;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.RandomChatUserInfo;
import com.sytavik.welretra.protocol.model.RandomUserListPageResult;
import com.moxun.tagcloudlib.view.TagCloudView;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.ImResources.Drawables;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.ImResources.LayoutResources;
import com.welretra.radella.im.ImResources.StringResources;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.radella.im.utils.ImagePermissions;

import java.util.List;

public class RandomChatChooseFragment extends BaseEventFragment {

  //展示
  private TagCloudView tagCloudView;
  private ProgressBar loadingProgress;
  private View reloadView;
  private View emptyView;
  private Button autoMatchButton;
  //语音
  private Button voiceMatchButton;
  private Button videoMatchButton;
  private RandomChatListViewModel viewModel;
  private RandomChatTagAdapter tagAdapter;
  /**
   * Built lazily by showConfirmDialog on its first call and reused afterwards; confirmView,
   * accountText and perCountText belong to it and stay null until then.
   */
  private AlertDialog confirmDialog;
  private View confirmView;
  private TextView perCountText;
  private TextView accountText;
  /**
   * Optional; while null, every match tap is allowed to proceed.
   */
  private MatchGuard matchGuard;
  /**
   * Set true when the guard refuses a tap and false when a tap gets past the guard and, for voice
   * and video, the permission request.
   */
  private boolean pendingMatch;

  /**
   * Lets the host veto match taps: when isAllowed returns false, the auto, voice and video buttons
   * start nothing and only set pendingMatch.
   */
  public interface MatchGuard {
    boolean isAllowed();
  }

  private TextView titleView;

  /**
   * Argument key written by newInstance and read by setupToolbar; a missing value is read as
   * false.
   */
  private static String KEY_WITH_BACK_BTN = "withBackBtn";

  /**
   * Passing true gives the dark app bar with an up arrow and the toolbar title; false hides the up
   * arrow and shows the custom title view instead.
   */
  public static RandomChatChooseFragment newInstance(boolean withBackBtn) {
    RandomChatChooseFragment fragment = new RandomChatChooseFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean(KEY_WITH_BACK_BTN, withBackBtn);
    fragment.setArguments(bundle);
    return fragment;
  }

  private boolean withBackBtn;

  /**
   * Needs getView() to be non-null and an AppCompatActivity host, which is why initViews calls it
   * only after the content view exists.
   */
  private void setupToolbar() {
    withBackBtn = getArguments().getBoolean(KEY_WITH_BACK_BTN, false);
    Toolbar toolbar = getView().findViewById(IdResources.toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });
    titleView = getView().findViewById(IdResources.title_custom);
    titleView.setVisibility(View.GONE);
    // Without a back button the action bar title is cleared so that only the custom title view
    // shows the name, on the primary color.
    if (!withBackBtn) {
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle((CharSequence) null);
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(StringResources.chat_single_random_chat);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ImResources.ColorResources.im_colorPrimary)));
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    } else {
      getView().findViewById(IdResources.appbarlayout).setBackgroundResource(ImResources.ColorResources.im_color_181a26);
      toolbar.setTitleTextColor(Color.WHITE);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(StringResources.chat_single_random_chat);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    SystemBarUtil.setStatusBarMargin(getActivity(), toolbar);
  }

  public void setMatchGuard(MatchGuard guard) {
    this.matchGuard = guard;
  }

  /**
   * Only valid after the view is created, because getView() is used directly; the status bar
   * margin is applied again after the background change.
   */
  public void setToolbarBackground(int resId) {
    getView().findViewById(IdResources.appbarlayout).setBackgroundResource(resId);
    Toolbar toolbar = getView().findViewById(IdResources.toolbar);
    SystemBarUtil.setStatusBarMargin(getActivity(), toolbar);
  }

  /**
   * Syncs the cloud users into usersLiveData, while refreshUserList fetches the page result into
   * userListLiveData; both show the spinner and rely on the matching observer to hide it.
   */
  private void loadUserList() {
    showLoading();
    viewModel.syncUsers();
  }

  private void refreshUserList() {
    showLoading();
    viewModel.fetchUserList();
  }

  private void showLoading() {
    loadingProgress.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    loadingProgress.setVisibility(View.GONE);
  }

  private void showStrangerMessageSettingDialog() {
    ConfirmDialog dialog = ConfirmDialog.newInstance(getString(StringResources.im_received_stranger_message_settiong_tips));
    dialog.getResultLiveData().observe(this, b -> {
      if (!b) {
        return;
      }
      com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/setting/message").navigation();
    });
    dialog.show(getFragmentManager(), ConfirmDialog.class.getSimpleName());
  }

  private void showEmptyView() {
    hideLoading();
    emptyView.setVisibility(View.VISIBLE);
  }

  private void hideEmptyView() {
    emptyView.setVisibility(View.GONE);
  }

  private void showTagCloud() {
    hideLoading();
    tagCloudView.setVisibility(View.VISIBLE);
  }

  private void hideTagCloud() {
    tagCloudView.setVisibility(View.GONE);
  }

  private void hideMatchButtons() {
    videoMatchButton.setVisibility(View.GONE);
    voiceMatchButton.setVisibility(View.GONE);
  }

  /**
   * Last successful page result, stored by updateMatchButtons; it stays null until fetchUserList
   * succeeds, and voice and video taps do nothing while it is null.
   */
  private RandomUserListPageResult userListResult;

  /**
   * A non-zero code (for example the -1 that syncUsers posts when there are neither fresh nor
   * cached users) and an empty list both lead to the empty view; a null value is ignored.
   */
  private void observeUsers() {
    viewModel.getUsersLiveData().observe(this, new Observer<MResponse<List<RandomChatUserInfo>>>() {
      @Override
      public void onChanged(@Nullable MResponse<List<RandomChatUserInfo>> listMResponse) {
        if (listMResponse == null) {
          return;
        }
        if (listMResponse.getCode() != 0) {
          hideLoading();
          showEmptyView();
          hideTagCloud();
          return;
        }
        if (listMResponse.getData() == null || listMResponse.getData().isEmpty()) {
          hideLoading();
          showEmptyView();
          hideTagCloud();
          return;
        }
        hideLoading();
        hideEmptyView();
        showTagCloud();
        // post defers filling the adapter until after the UI work already queued, so the cloud is
        // made visible before it receives its users.
        tagCloudView.post(new Runnable() {
          @Override
          public void run() {
            tagAdapter.setUsers(listMResponse.getData());
          }
        });
      }
    });
  }

  /**
   * LOADING is ignored so the spinner stays up. On failure both media buttons are hidden, and a
   * toast appears only when a message exists; the error path of fetchUserList posts a null
   * message, so it gives no toast.
   */
  private void observeUserList() {
    viewModel.getUserListLiveData().observe(this, result -> {
      if (result == null || result.status == Status.LOADING) {
        return;
      }
      if (result.status == Status.SUCCESS && result.data != null) {
        hideLoading();
        updateMatchButtons((RandomUserListPageResult) result.data);
      } else {
        hideLoading();
        hideMatchButtons();
        if (!TextUtils.isEmpty(result.message)) {
          ToastUtil.showToast(getActivity(), result.message);
        }
      }
    });
  }

  /**
   * Labels insert the counts as text, e.g. a videocount of 3 puts "3" into the video tip string.
   * Each button is shown only when its flag is exactly 1; any other value hides it. The auto match
   * button is never touched here.
   */
  private void updateMatchButtons(RandomUserListPageResult data) {
    this.userListResult = data;
    String videoBtnText = getString(StringResources.im_video_match_btn_tips,String.valueOf(data.videocount));
    videoMatchButton.setText(videoBtnText);
    String voiceBtnText = getString(StringResources.im_voice_match_btn_tips,String.valueOf(data.voicecount));
    voiceMatchButton.setText(voiceBtnText);
    if (data.isopenvideochat ==1) {
      videoMatchButton.setVisibility(View.VISIBLE);
    }else	{
      videoMatchButton.setVisibility(View.GONE);
    }

    if (data.isopenvoicechat == 1) {
      voiceMatchButton.setVisibility(View.VISIBLE);
    }else {
      voiceMatchButton.setVisibility(View.GONE);
    }

  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Fetches the page result on every resume so the counts and flags are current when the user
   * returns.
   */
  @Override
  public void onResume() {
    super.onResume();
    refreshUserList();
  }

  /**
   * The ViewModel must exist before loadUserList and the observers use it. Observers added after
   * the sync starts still get the result, because LiveData hands its latest value to a new active
   * observer.
   */
  @Override
  protected void onLazyLoad() {
    super.onLazyLoad();
    viewModel = ViewModelProviders.of(this).get(RandomChatListViewModel.class);
    loadUserList();
    observeUsers();
    observeUserList();
    AnalyticsLogger.logEvent(requireContext(), "速聊", "速聊", "进入界面", 1L);
  }

  /**
   * loadingProgress is null until initViews runs, so earlier calls skip the refresh. After that,
   * every call, visible or hidden, fetches the page result 500 ms later.
   */
  @Override
  public void setUserVisibleHint(boolean visible) {
    super.setUserVisibleHint(visible);
    if (loadingProgress != null) loadingProgress.postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshUserList();
      }
    }, 500);
  }

  private void initViews(View view) {
    setupToolbar();
    loadingProgress = view.findViewById(IdResources.loading);
    emptyView = view.findViewById(IdResources.tv_empty);
    // Tapping the empty view syncs the cloud users again; the reload view reuses this handler
    // through callOnClick.
    emptyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showLoading();
        viewModel.syncUsers();
      }
    });
    reloadView = view.findViewById(IdResources.reload);
    reloadView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        emptyView.callOnClick();
      }
    });
    // Auto match asks for no permission and checks no coins; it starts match type 0 directly once
    // the guard allows it.
    autoMatchButton = view.findViewById(IdResources.auto_match);
    autoMatchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (FastClickUtils.isFastClick()) return;
        if (matchGuard != null && !matchGuard.isAllowed()) {
          pendingMatch = true;
          return;
        }
        pendingMatch = false;
        RandomChatMatchActivity.startMatch(0);
      }
    });

    // Video match requests camera permissions and uses match type 2; voice below uses audio and
    // storage permissions and type 1.
    videoMatchButton = view.findViewById(IdResources.video_match);
    videoMatchButton.setOnClickListener(v -> {
      if (FastClickUtils.isFastClick()) return;
      if (matchGuard != null && !matchGuard.isAllowed()) {
        pendingMatch = true;
        return;
      }
      ImagePermissions.requestPermission(getActivity(), ImagePermissions.getCameraPermissions())
          .subscribe(b -> {
            if (b) {
              pendingMatch = false;
            // With videocount 0 the coin confirmation dialog opens instead of a direct start; with
            // a null userListResult the tap does nothing.
            if (userListResult != null) {
              if (userListResult.videocount > 0) {
                RandomChatMatchActivity.startMatch(2);
              } else {
                showConfirmDialog(2,
                    userListResult);
              }
            }
            } else {
              Toast.makeText(requireContext(), StringResources.need_permission,Toast.LENGTH_LONG).show();
            }
          },e->{});
      
    });
    voiceMatchButton = view.findViewById(IdResources.voice_match);
    voiceMatchButton.setOnClickListener(v -> {
      if (FastClickUtils.isFastClick()) return;
      if (matchGuard != null && !matchGuard.isAllowed()) {
        pendingMatch = true;
        return;
      }
      ImagePermissions.requestPermission(getActivity(), ImagePermissions.getAudioStoragePermissions())
          .subscribe(b -> {
            if (b) {
              pendingMatch = false;
            if (userListResult != null) {
              if (userListResult.voicecount > 0) {
                RandomChatMatchActivity.startMatch(1);
              } else {
                showConfirmDialog(1,
                    userListResult);
              }
            }
            } else {
              Toast.makeText(requireContext(), StringResources.need_permission, Toast.LENGTH_LONG).show();
            }
          }, e->{});
    });
    // The adapter is attached empty; observeUsers fills it once the users arrive.
    tagCloudView = view.findViewById(IdResources.tag_cloud);
    tagAdapter = new RandomChatTagAdapter();
    tagCloudView.setAdapter(tagAdapter);
    // The empty view stays hidden until the first users result decides between it and the cloud.
    hideEmptyView();
  }

  @Override
  protected void initView(View view, @Nullable Bundle savedInstanceState) {
    super.initView(view, savedInstanceState);
    initViews(view);
  }

  @Override
  protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(LayoutResources.im_random_chat_choose, container, false);
  }

  /**
   * The listeners are set again on each call so that OK acts on the current type. The dialog is
   * cancelled first, then the per-call coins are compared with givecoin: pervoicecoin 10 against
   * givecoin 8 shows the not-enough toast, while 8 against 8 starts the match.
   */
  private void showConfirmDialog(int type, RandomUserListPageResult data) {
    if (confirmDialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), ImResources.StyleResources.confirm_dialog_theme);
      confirmView = LayoutInflater.from(requireContext()).inflate(LayoutResources.random_face_chat_confirm, null);
      accountText = confirmView.findViewById(IdResources.account);
      perCountText = confirmView.findViewById(IdResources.per_count);
      builder.setView(confirmView);
      confirmDialog = builder.create();
      confirmDialog.getWindow().setBackgroundDrawableResource(Drawables.im_dialog_bg);
      confirmDialog.setCanceledOnTouchOutside(true);
    }
    confirmView.findViewById(IdResources.ok).setOnClickListener(view -> {
      confirmDialog.cancel();
      if (type == 1) {
        if (userListResult.pervoicecoin > userListResult.givecoin) {
          ToastUtil.showToastRes(getActivity(), StringResources.im_coin_not_enough_tips);
        } else {
          RandomChatMatchActivity.startMatch(1);
        }
      } else if (type == 2) {
        if (userListResult.pervideocoin > userListResult.givecoin) {
          ToastUtil.showToastRes(getActivity(), StringResources.im_coin_not_enough_tips);
        } else {
          RandomChatMatchActivity.startMatch(2);
        }
      }
    });
    confirmView.findViewById(IdResources.cancel).setOnClickListener(view -> confirmDialog.cancel());
    // Labels come from the data argument; only types 1 and 2 set the per-call text, so any other
    // type keeps the previous text.
    accountText.setText(getString(StringResources.im_coin_balance, data.givecoin));
    if (type == 1) {
      perCountText.setText(getString(StringResources.im_voice_per_coin_facecall, data.pervoicecoin));
    } else if (type == 2) {
      perCountText.setText(getString(StringResources.im_video_per_coin_facecall, data.pervideocoin));
    }
    confirmDialog.show();
  }
}
