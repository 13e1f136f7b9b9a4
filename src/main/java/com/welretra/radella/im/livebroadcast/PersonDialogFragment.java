/*
 * Shows a bottom-dialog profile card for one user in a live room. onCreate gets a fragment-scoped
 * PersonViewModel and observes it, and onViewCreated finds the views, wires the buttons and
 * requests the user. Results come back through LiveData and an EventBus subscription and end in
 * bindUser or refreshActionButtons, which choose the visible buttons from block and contact state.
 * Follow, unfollow and unblock go through the view model, while block and report only publish the
 * user id on getBlockLiveData and getReportLiveData. loadingCount keeps the spinner up while any
 * request is pending.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.protocol.model.User;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.evententity.EventKey;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.radella.im.utils.ScreenUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import base.ui.dialog.BaseBottomDialog;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class PersonDialogFragment extends BaseBottomDialog {
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_ANCHOR_USER_ID = "anchorUserId";
    private static final String KEY_HEIGHT = "HEIGHT";
    private View genderLayout;
    private ImageView genderIcon;
    private TextView ageText;
    private TextView countryText;
    private TextView postCountText;
    private TextView followingCountText;
    private TextView fansCountText;
    private UserPortraitView portraitView;
    private TextView nicknameText;
    private TextView uidText;
    private TextView descText;
    private ImageView reportButton;
    private View followButton;
    private View blockButton;
    private View unfollowButton;
    private View unblockButton;
    /**
     * Viewed user's id, copied from the arguments in onViewCreated and compared with the session
     * user in getDialogHeight and hideActionButtonsIfSelf.
     */
    private long userId;
    private View ageSexLayout;
    private View postLayout;
    private View actionLayout;
    /**
     * Created on first access; the fragment posts the target user id here after a confirmed block,
     * and any observer outside this class receives it.
     */
    private MutableLiveData<Long> blockLiveData;
    private MutableLiveData<Long> reportLiveData;
    private PersonViewModel viewModel;
    private ProgressBar progressBar;
    /**
     * Number of requests started with showLoading and not yet answered. Example: a user load and a
     * follow both pending gives 2; the first result drops it to 1 and the spinner stays, and the
     * second result hides it.
     */
    private int loadingCount;

    public static PersonDialogFragment newInstance(long userId, long anchorUserId, int height) {
        PersonDialogFragment fragment = new PersonDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_USER_ID, userId);
        bundle.putLong(KEY_ANCHOR_USER_ID, anchorUserId);
        bundle.putInt(KEY_HEIGHT, height);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each button except report ignores rapid repeat taps through FastClickUtils. Follow and
     * unfollow start the spinner before the request so the follow-result observer can hide it.
     * Block only opens a confirmation, and report posts the user id without a spinner.
     */
    private void bindClickListeners() {
        followButton.setOnClickListener(view -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            showLoading();
            viewModel.follow(getArguments().getLong(KEY_USER_ID, 0));
        });
        blockButton.setOnClickListener(view -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            showBlockConfirm();
        });
        unfollowButton.setOnClickListener(view -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            showLoading();
            viewModel.unfollow(getArguments().getLong(KEY_USER_ID, 0));
        });
        unblockButton.setOnClickListener(view -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            showLoading();
            // Unblock asks the view model to send the unblock request and recheck the block state.
            // The buttons are rebuilt when that result arrives.
            viewModel.checkBlockState(getArguments().getLong(KEY_USER_ID, 0));
        });
        reportButton.setOnClickListener(view -> getReportLiveData().postValue(getArguments().getLong(KEY_USER_ID, 0)));
    }

    /**
     * Uses <= 0, so a result with no matching showLoading still leaves the spinner hidden.
     */
    private synchronized void hideLoading() {
        loadingCount -= 1;
        if (loadingCount <= 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Registered in onCreate with the fragment itself as lifecycle owner. LOADING does nothing
     * because callers already called showLoading; every other outcome, including a null resource,
     * calls hideLoading once. SUCCESS binds only the first user in the list, and an empty list
     * leaves the card unfilled. ERROR shows a toast only when a message is present, and the view
     * model's own error values carry none.
     */
    private void observeViewModel() {
        viewModel.getUserLiveData().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case LOADING:
                        break;
                    case SUCCESS:
                        hideLoading();
                        if (resource.data != null && !resource.data.isEmpty()) {
                            bindUser(resource.data.get(0));
                        }
                        break;
                    case ERROR:
                        hideLoading();
                        if (!TextUtils.isEmpty(resource.message)) {
                            ToastUtil.showToast(getActivity(), resource.message);
                        }
                        break;
                }
            } else {
                hideLoading();
            }
        });
        // The posted boolean is ignored; refreshActionButtons reads the block state from the UI
        // provider itself.
        viewModel.getBlockStateLiveData().observe(this, result -> {
            hideLoading();
            refreshActionButtons();
        });
        viewModel.getFollowResultLiveData().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case LOADING:
                        break;
                    case SUCCESS:
                        hideLoading();
                        refreshActionButtons();
                        break;
                    case ERROR:
                        hideLoading();
                        if (!TextUtils.isEmpty(resource.message)) {
                            ToastUtil.showToast(getActivity(), resource.message);
                        }
                        break;
                }
            } else {
                hideLoading();
            }
        });
    }

    private void refreshActionButtons() {
        // Despite its name, the local holds the viewed user's id from KEY_USER_ID, not the anchor
        // id.
        long anchorUserId = getArguments().getLong(KEY_USER_ID, 0);
        // Block state wins over contact state: a blocked user shows only unblock, a contact only
        // unfollow, and anyone else follow and block. Self is not checked here, so callers follow
        // this with hideActionButtonsIfSelf.
        if (IMManager.getInstance().getUiProvider().isBlocked(anchorUserId)) {
            unblockButton.setVisibility(View.VISIBLE);
            blockButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.GONE);
        } else {
            if (ContactsManager.getInstance().isMyContact(anchorUserId)) {
                unfollowButton.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.GONE);
                unblockButton.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.GONE);
                unblockButton.setVisibility(View.GONE);
            }
        }
    }

    private void showBlockConfirm() {
        // Skips the confirmation when the fragment manager has already saved its state, since
        // adding a dialog after that point is not allowed.
        FragmentManager ft = getFragmentManager();
        if (ft != null && ft.isStateSaved()) {
            return;
        }
        ConfirmDialog dialog = ConfirmDialog
                .newInstance(getString(ImResources.StringResources.im_block_desc));
        // Only a positive answer starts the spinner and publishes the user id; onUserBlock hides
        // the spinner when an event carrying this user's id arrives.
        dialog.getResultLiveData().observe(this, result -> {
            if (!result) return;
            showLoading();
            getBlockLiveData().postValue(getArguments().getLong(KEY_USER_ID, 0));
        });
        dialog.showUnlessStateSaved(getFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    private synchronized void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        loadingCount += 1;
    }

    /**
     * Hides every action and the report button when the card shows the signed-in user; it runs
     * after anything that may have made them visible.
     */
    private void hideActionButtonsIfSelf() {
        final long id = ContactsManager.getInstance().getCurrentUserIdFromSession();
        if (userId == id) {
            followButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            unfollowButton.setVisibility(View.GONE);
            unblockButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        // Paired with EventBus.getDefault().register(this) in onAttach(Context). After this call onUserBlock() stops receiving
        // events.
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so a new dialog instance gets its own view model and requests.
        viewModel = ViewModelProviders.of(this).get(PersonViewModel.class);
        observeViewModel();
    }

    @Override
    public void onViewCreated(View view) {
        userId = getArguments().getLong(KEY_USER_ID, 0);
        reportButton = view.findViewById(ImResources.IdResources.report);
        progressBar = view.findViewById(ImResources.IdResources.progress_bar);
        progressBar.setVisibility(View.GONE);
        ageSexLayout = view.findViewById(ImResources.IdResources.agesexlayout);
        postLayout = view.findViewById(ImResources.IdResources.postlayout);
        actionLayout = view.findViewById(ImResources.IdResources.actionlayout);
        portraitView = view.findViewById(ImResources.IdResources.protail);
        nicknameText = view.findViewById(ImResources.IdResources.nickname);
        uidText = view.findViewById(ImResources.IdResources.uid);
        genderLayout = view.findViewById(ImResources.IdResources.agelayout);
        genderIcon = view.findViewById(ImResources.IdResources.sex);
        ageText = view.findViewById(ImResources.IdResources.age);
        countryText = view.findViewById(ImResources.IdResources.country);
        postCountText = view.findViewById(ImResources.IdResources.postcount);
        descText = view.findViewById(ImResources.IdResources.desc);
        followingCountText = view.findViewById(ImResources.IdResources.followcount);
        fansCountText = view.findViewById(ImResources.IdResources.followercount);
        followButton = view.findViewById(ImResources.IdResources.follow);
        blockButton = view.findViewById(ImResources.IdResources.block);
        unfollowButton = view.findViewById(ImResources.IdResources.following);
        unblockButton = view.findViewById(ImResources.IdResources.unblock);
        bindClickListeners();
        hideActionButtonsIfSelf();
        // Counted before loadUser, so the user observer's hideLoading brings the count back to
        // zero.
        showLoading();
        viewModel.loadUser(userId);
        portraitView.bindUser(userId, null);
        portraitView.useDefaultOrnamentStyle();
        portraitView.glideConfig = UrlImageView.GlideConfig.forContext(requireContext());
    }

    @Override
    public int getDialogHeight() {
        // 250 dp for the signed-in user's own card, which hides the actions, and 290 dp for anyone
        // else.
        return (int) (userId == ContactsManager.getInstance().getCurrentUserIdFromSession()
                ? ScreenUtils.dpToPx(requireContext(), 250)
                : ScreenUtils.dpToPx(requireContext(), 290));
    }

    @Override
    public int getLayoutResId() {
        return ImResources.LayoutResources.fragment_dialog_person;
    }

    public MutableLiveData<Long> getBlockLiveData() {
        if (blockLiveData == null) {
            blockLiveData = new MutableLiveData<>();
        }
        return blockLiveData;
    }

    public MutableLiveData<Long> getReportLiveData() {
        if (reportLiveData == null) {
            reportLiveData = new MutableLiveData<>();
        }
        return reportLiveData;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserBlock(EventKey event) {
        if (event == null) return;
        // The event's timestamp field is matched against the viewed user id, which defaults to -1
        // when the argument is missing; only a match clears one spinner count and rebuilds the
        // buttons.
        if (event.timestamp == getArguments().getLong(KEY_USER_ID, -1)) {
            hideLoading();
            refreshActionButtons();
        }
    }

    private void bindUser(User user) {
        // portraitView is null until onViewCreated has run, so a result arriving earlier is
        // dropped.
        if (user == null || portraitView == null) {
            return;
        }
        reportButton.setVisibility(View.VISIBLE);
        nicknameText.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        uidText.setVisibility(View.VISIBLE);
        ageSexLayout.setVisibility(View.VISIBLE);
        postLayout.setVisibility(View.VISIBLE);
        long id = ContactsManager.getInstance().getCurrentUserIdFromSession();
        // The whole action row is hidden on the user's own card, and report is hidden when the
        // viewed user is the room's anchor.
        if (user.userid == id) {
            actionLayout.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
        }
        long anchorUserId = getArguments().getLong(KEY_ANCHOR_USER_ID, 0);
        if (anchorUserId == user.userid) {
            reportButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
        }
        nicknameText.setText(user.nickname);
        uidText.setText(getString(ImResources.StringResources.im_person_id,
                String.valueOf(user.userid)));
        // Gender 0 gets a purple background with no icon, 1 blue with the male icon, and 2 pink
        // with the female icon; any other value leaves the layout as inflated.
        switch (user.gender) {
            case 0: {
                genderLayout.setBackgroundResource(ImResources.Drawables.im_purple_btn);
                genderIcon.setVisibility(View.GONE);
                break;
            }
            case 1: {
                genderLayout.setBackgroundResource(ImResources.Drawables.im_blue_btn);
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(ImResources.Images.im_male);
                break;
            }
            case 2: {
                genderLayout.setBackgroundResource(ImResources.Drawables.im_pink_btn);
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(ImResources.Images.im_female);
                break;
            }
            default:
                break;
        }
        ageText.setText(String.valueOf(user.getAge()));
        countryText.setText(user.countryname);
        // An empty or null synopsis shows a placeholder string instead.
        if (TextUtils.isEmpty(user.synopsis)) {
            descText.setText(ImResources.StringResources.im_person_tips0);
        } else {
            descText.setText(user.synopsis);
        }
        postCountText.setText(String.valueOf(user.postcount));
        followingCountText.setText(String.valueOf(user.followingcount));
        fansCountText.setText(String.valueOf(user.fanscount));
        // Buttons are rebuilt from block and contact state first, then hidden again if this is the
        // user's own card, so the order matters.
        refreshActionButtons();
        hideActionButtonsIfSelf();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for EventBus delivery of onUserBlock for as long as the fragment is attached.
        EventBus.getDefault().register(this);
    }
}
