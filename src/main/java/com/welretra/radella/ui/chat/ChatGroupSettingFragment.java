/*
 * Shows and edits the settings of one chat group inside its hosting activity. onCreate gets a
 * ChatGroupSettingViewModel, observes its four result streams and asks it to load the group whose
 * id is in the arguments. A successful load stores a ChatGroupInfo wrapper around the cached
 * QunEntry and adds or reloads a child members fragment. When the activity-level
 * GroupSettingViewModel later posts a non-error result, rebuildSettings recreates every settings
 * row except the members slot. Edits from rows, editor activities and the verification popup go
 * through the view model's applyChange, which sends a QunModifiedInfo, writes the server's answer
 * into ChatGroupInfo and then emits the modification, so applyModification redraws only the
 * affected rows.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.welretra.radella.im.IMManager;
import app.network.api.ApiSchedulers;
import app.qun.QunEntry;
import app.qun.QunMemberCache;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;
import app.locale.UrlHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.ui.ActivityResultHandler;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.PermissionRequester;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.welretra.radella.R;
import com.sytavik.welretra.lib.ui.KeyboardUtils;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.widget.ImagesActivity;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.widget.BasePopupWindow;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Callable;

public class ChatGroupSettingFragment extends BaseEventFragment {

    /**
     * Argument keys: newInstance writes both, onCreate and addMembersFragment read the group id,
     * and isOwner reads the user id.
     */
    private static final String GROUP_ID_KEY = "groupId";
    private static final String USER_ID_KEY = "userId";

    /**
     * Wraps a QunEntry and keeps local overrides for name, announcement, not-disturb and
     * authority. Once a change succeeds, the getters return these values instead of the entry's
     * fields. Each override starts unset and is filled lazily from the entry on first read.
     */
    public static class ChatGroupInfo {
        private QunEntry group;

        private String name;

        private String announcement;

        /**
         * -1 means not yet read. 0 and 1 are the cached false and true, written by isNotDisturb on
         * first read or by setNotDisturb.
         */
        private int notDisturbState = -1;

        /**
         * Holds one of the AuthorityType display constants, not the server code. AUTHORITY_UNKNOWN
         * (0) makes resolveAuthority and describeAuthority read the entry.
         */
        private int authority = 0;

        /**
         * Private, so instances come only from of(), which always sets group before any getter
         * dereferences it.
         */
        private ChatGroupInfo() {

        }

        public static ChatGroupInfo of(QunEntry groupEntry) {
            ChatGroupInfo info = new ChatGroupInfo();
            info.group = groupEntry;
            return info;
        }

        /**
         * Display-side authority codes. They differ from the server's numbering, which
         * resolveAuthority and updateAuthority translate to and from.
         */
        static final int AUTHORITY_UNKNOWN = 0;                 // 未设置
        static final int AUTHORITY_ALLOW_ALL = 1;               // 允许任何人加群
        static final int AUTHORITY_DENY_ALL = 2;                // 不允许任何人加群
        static final int AUTHORITY_BY_OWNER = 3;                // 参群聊需管理员审核

        /**
         * Source-retained int annotation over the four constants above. It checks call sites at
         * build time and leaves nothing at run time.
         */
        @IntDef({AUTHORITY_UNKNOWN, AUTHORITY_ALLOW_ALL, AUTHORITY_DENY_ALL, AUTHORITY_BY_OWNER})
        @Retention(RetentionPolicy.SOURCE)
        @interface AuthorityType {
        }

        void setName(String name) {
            this.name = name;
        }

        double getLatitude() {
            return group.latitude;
        }

        double getLongitude() {
            return group.longitude;
        }

        long getOwnerUid() {
            return group.ownerUid;
        }

        /**
         * An empty local name counts as unset, so a blank name always falls back to the entry's
         * groupname, and that fallback is then cached in name.
         */
        String getName() {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            name = group.groupname;
            return name;
        }

        /**
         * Only an unset announcement reads the entry's value, so a cleared notice stays empty and
         * refreshNotice hides the row.
         */
        String getAnnouncement() {
            if (announcement != null) {
                return announcement;
            }
            announcement = group.announce;
            return announcement;
        }

        String getLocation() {
            return group.location;
        }

        public QunEntry getGroup() {
            return group;
        }

        /**
         * Used by refreshPortrait. Returns the entry's thumbnail head URL, or "" when it is null
         * or empty.
         */
        String getPortraitUrl() {
            String url;
            url = group.groupthumbheadurl;
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            url = group.groupthumbheadurl;
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            return "";
        }

        /**
         * The first call copies group.notDisturb into the cache. After setNotDisturb, the local
         * value wins over the entry.
         */
        boolean isNotDisturb() {
            if (notDisturbState == -1) {
                notDisturbState = group.notDisturb ? 1 : 0;
            }
            return notDisturbState == 1;
        }

        boolean hasValidLocation() {
            return Math.abs(group.latitude) <= 91 && Math.abs(group.longitude) <= 181;
        }

        /**
         * Returns true only when joining is denied to everyone. On first use it translates the
         * server code: 2 → AUTHORITY_DENY_ALL, 1 → AUTHORITY_BY_OWNER, 0 → AUTHORITY_ALLOW_ALL.
         * Any other server code leaves authority at AUTHORITY_UNKNOWN, so the next call tries the
         * translation again and the method returns false.
         */
        boolean resolveAuthority() {
            if (authority != AUTHORITY_UNKNOWN) {
                return authority == AUTHORITY_DENY_ALL;
            }
            // server values: 0 allow all, 1 by owner, 2 deny all
            switch (group.authority) {
                case 2:
                    authority = AUTHORITY_DENY_ALL;
                    break;
                case 1:
                    authority = AUTHORITY_BY_OWNER;
                    break;
                case 0:
                    authority = AUTHORITY_ALLOW_ALL;
                    break;
                default:
                    break;
            }
            return authority == AUTHORITY_DENY_ALL;
        }

        long getQunId() {
            return group.qunid;
        }

        /**
         * A null is stored as "". Because getAnnouncement only falls back to the entry on null, a
         * null from the server cannot bring back the entry's old announcement.
         */
        void setAnnouncement(String announcement) {
            this.announcement = announcement == null ? "" : announcement;
        }

        /**
         * Expects a display constant, not a server code; updateAuthority converts before calling
         * this.
         */
        void setAuthority(int authority) {
            this.authority = authority;
        }

        /**
         * Returns the localized label for the current authority, resolving it from the entry first
         * if it is unset. Returns "" when the server code was not recognized. Example: server
         * authority 1 → AUTHORITY_BY_OWNER → chat_group_verification_allow_by_master.
         */
        String describeAuthority(Context context) {
            if (authority == 0) {
                resolveAuthority();
            }
            switch (authority) {
                case ChatGroupInfo.AUTHORITY_ALLOW_ALL:
                    return context.getString(R.string.chat_group_verification_allow_all);
                case ChatGroupInfo.AUTHORITY_DENY_ALL:
                    return context.getString(R.string.chat_group_verification_not_allow_all);
                case ChatGroupInfo.AUTHORITY_BY_OWNER:
                    return context.getString(R.string.chat_group_verification_allow_by_master);
                default:
                    break;
            }
            return "";
        }

        void setNotDisturb(boolean notDisturb) {
            notDisturbState = notDisturb ? 1 : 0;
        }

        /**
         * Prefers the full-size head URL, then the thumbnail, then "". Used for the full-screen
         * preview and to decide whether non-owners see the portrait row's arrow.
         */
        String getImageUrl() {
            String url = group.groupheadurl;
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            url = group.groupthumbheadurl;
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            return "";
        }

        void setHeadUrl(String url) {

        }

        public void setThumbUrl(String url) {

        }
    }

    /**
     * Runs group loads and edits on the IO scheduler and reports each outcome on the main thread
     * as a Resource (loading, success or error) through one of four streams. Every subscription is
     * registered with BaseViewModel's addDisposable.
     */
    public static class ChatGroupSettingViewModel extends BaseViewModel {

        private MutableLiveData<Resource<ChatGroupInfo>> groupResult;

        private MutableLiveData<Resource<MediaUploadResult>> uploadResult;

        /**
         * Carries the outcome of deleting or leaving the group. The fragment's success handler
         * does not read the ApiSchedulers payload.
         */
        private MutableLiveData<Resource<ApiSchedulers>> actionResult;

        private MutableLiveData<Resource<QunModifiedInfo>> modifyResult;

        /**
         * The fields are typed as MutableLiveData but hold SingleLiveEvent instances, and only the
         * read-only LiveData views are handed out.
         */
        public ChatGroupSettingViewModel(@NonNull Application application) {
            super(application);
            groupResult = new SingleLiveEvent<>();
            uploadResult = new SingleLiveEvent<>();
            actionResult = new SingleLiveEvent<>();
            modifyResult = new SingleLiveEvent<>();
        }

        /**
         * Wraps the cached entry in ChatGroupInfo inside an MResponse with an empty message, so
         * resultTransformer can turn it into a Resource.
         */
        private Observable<MResponse<ChatGroupInfo>> loadGroupObservable(long groupId) {
            return QunMemberCache.getInstance()
                    .loadGroup(groupId)
                    .map(qunEntry -> MResponse.ofMessage("", ChatGroupInfo.of(qunEntry)))
                    .subscribeOn(Schedulers.io());
        }

        /**
         * Sends a name-only modification. On success, the returned entry's groupname becomes the
         * local name override.
         */
        void updateName(ChatGroupInfo group, String name) {
            QunModifiedInfo info = new QunModifiedInfo();
            info.qunid = group.getQunId();
            info.modifyName(name);
            applyChange(info, modification -> group.setName(modification.groupname));
        }

        /**
         * The whole pipeline result is written into groupResult on the main thread.
         * resultTransformer from BaseViewModel decides the loading, success or error shape.
         */
        public void loadGroup(long groupId) {
            addDisposable(loadGroupObservable(groupId)
                    .compose(resultTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(groupResult::setValue)
            );
        }

        LiveData<Resource<ChatGroupInfo>> getGroupResult() {
            return groupResult;
        }

        LiveData<Resource<ApiSchedulers>> getActionResult() {
            return actionResult;
        }

        LiveData<Resource<QunModifiedInfo>> getModifyResult() {
            return modifyResult;
        }

        LiveData<Resource<MediaUploadResult>> getUploadResult() {
            return uploadResult;
        }

        /**
         * Sends an announcement-only modification. On success, the returned announce becomes the
         * local override, with null stored as "".
         */
        void updateAnnounce(ChatGroupInfo group, String name) {
            QunModifiedInfo info = new QunModifiedInfo();
            info.qunid = group.getQunId();
            info.moidifyAnnounce(name);
            applyChange(info, modification -> group.setAnnouncement(modification.announce));
        }

        /**
         * Shared path for every group edit. It emits loading on subscribe. On success it first
         * runs the callback that updates ChatGroupInfo and only then emits success with the
         * original modification, so applyModification reads values that are already updated;
         * swapping these two steps would redraw rows with stale data. On error it emits an error
         * Resource and skips the callback.
         */
        private void applyChange(QunModifiedInfo modification, GroupInfoCallback callback) {
            addDisposable(QunMemberCache.getInstance()
                    .modifyQun(modification)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> modifyResult.setValue(Resource.loading(null)))
                    .subscribe(qunEntry -> {
                        if (callback != null) {
                            callback.onGroupInfo(qunEntry);
                        }
                        modifyResult.setValue(Resource.success(modification));
                    }, throwable -> modifyResult.setValue(toErrorResource(throwable, true)))
            );
        }

        /**
         * Dismisses the whole group. Success flows through actionResult, whose observer clears the
         * local conversation and finishes the activity.
         */
        void deleteGroup(ChatGroupInfo group) {
            addDisposable(QunMemberCache.getInstance()
                    .dismissQun(QunID.with(group.getQunId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> actionResult.setValue(Resource.loading(null)))
                    .subscribe(response -> actionResult.setValue(toResource(response, ApiSchedulers.EMPTY)), throwable -> actionResult.setValue(toErrorResource(throwable, true)))
            );
        }

        /**
         * Leaves the group. It uses the same actionResult path as deleteGroup, so the screen
         * reacts the same way.
         */
        void exitGroup(ChatGroupInfo group) {
            addDisposable(QunMemberCache.getInstance()
                    .quitQun(QunID.with(group.getQunId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> actionResult.setValue(Resource.loading(null)))
                    .subscribe(response -> actionResult.setValue(toResource(response, ApiSchedulers.EMPTY)), throwable -> actionResult.setValue(toErrorResource(throwable, true)))
            );
        }

        /**
         * Sends both the image path and the thumbnail path in a single modification.
         */
        void updatePortrait(ChatGroupInfo group, String headUrl, String thumbUrl) {
            QunModifiedInfo info = new QunModifiedInfo();
            info.qunid = group.getQunId();
            info.modifyPortrait(headUrl, thumbUrl);
            applyChange(info, modification -> {
                group.setHeadUrl(modification.groupheadurl);
                group.setThumbUrl(modification.groupthumbheadurl);
            });
        }

        /**
         * On success, the flag the server returns becomes the local override, so isNotDisturb
         * follows the server's answer, not the switch.
         */
        void updateNotDisturb(ChatGroupInfo group, boolean notDisturb) {
            QunModifiedInfo info = new QunModifiedInfo();
            info.qunid = group.getQunId();
            info.moidfyNotDisturb(notDisturb);
            applyChange(info, modification -> group.setNotDisturb(modification.notDisturb));
        }

        /**
         * Send side: ALLOW_ALL → 0, BY_OWNER → 1, DENY_ALL → 2. Any other input, AUTHORITY_UNKNOWN
         * included, sends nothing.
         */
        void updateAuthority(ChatGroupInfo group, int showValue) {
            QunModifiedInfo info = new QunModifiedInfo();
            info.qunid = group.getQunId();
            // map display state to server authority value
            int serverValue;
            switch (showValue) {
                case ChatGroupInfo.AUTHORITY_ALLOW_ALL:
                    serverValue = 0;
                    break;
                case ChatGroupInfo.AUTHORITY_DENY_ALL:
                    serverValue = 2;
                    break;
                case ChatGroupInfo.AUTHORITY_BY_OWNER:
                    serverValue = 1;
                    break;
                default:
                    serverValue = -1;
                    break;
            }
            // Returning here means no loading state is emitted and modifyResult stays untouched.
            if (serverValue == -1) {
                return;
            }
            info.modifyAuthority(serverValue);
            // Reverse mapping of the returned code: 0 → ALLOW_ALL, 1 → BY_OWNER, any other value →
            // DENY_ALL. Example: a reply of 2 stores AUTHORITY_DENY_ALL, so describeAuthority
            // shows the not-allow label.
            applyChange(info, modification -> {
                int authority = modification.authority;
                group.setAuthority(authority != 0
                        ? (authority == 1 ? ChatGroupInfo.AUTHORITY_BY_OWNER : ChatGroupInfo.AUTHORITY_DENY_ALL)
                        : ChatGroupInfo.AUTHORITY_ALLOW_ALL);
            });
        }


        /**
         * Lets each update method write the server's returned entry into the shared ChatGroupInfo
         * before success is emitted.
         */
        interface GroupInfoCallback {
            void onGroupInfo(QunEntry entry);
        }

    }

    /**
     * The options menu, which holds action_no_disturb, is shown only while not-disturb is on. It
     * is hidden whenever no group is loaded.
     */
    private void refreshNotDisturbSwitch() {
        if (groupInfo != null) {
            setHasOptionsMenu(groupInfo.isNotDisturb());
        } else {
            setHasOptionsMenu(false);
        }
    }

    /**
     * Hides the description view when the announcement is null or empty, and shows the text
     * otherwise. It needs noticeView, which rebuildSettings assigns, so it must run after the rows
     * are built.
     */
    private void refreshNotice() {
        if (groupInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(groupInfo.getAnnouncement())) {
            noticeView.setVisibility(View.GONE);
        } else {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(groupInfo.getAnnouncement());
        }
    }

    /**
     * Loads the resolved thumbnail URL with the default portrait as placeholder. Without a URL it
     * loads the default drawable directly. It needs portraitView from rebuildSettings.
     */
    private void refreshPortrait() {
        if (groupInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(groupInfo.getPortraitUrl())) {
            GlideHelper
                    .with(this)
                    .load(UrlHelper.resolveUrl(groupInfo.getPortraitUrl()))
                    .placeholder(R.drawable.chat_group_default_portrait)
                    .into(portraitView);
        } else {
            GlideHelper
                    .with(this)
                    .load(R.drawable.chat_group_default_portrait)
                    .into(portraitView);
        }
    }

    /**
     * Stays null until the first successful load. Most handlers return early while it is null.
     */
    private ChatGroupInfo groupInfo;

    private LinearLayout settingContainer;

    private TextView nameView;

    private TextView noticeView;

    private TextView verificationView;

    private ImageView portraitView;

    private ToggleButton notDisturbSwitch;

    /**
     * REQUEST_PORTRAIT equals REQUEST_PORTRAIT_ICON, so the handler in changePortrait reports the
     * same code that started the icon activity.
     */
    static final int REQUEST_PORTRAIT_ICON = 1025;
    static final int REQUEST_PORTRAIT = REQUEST_PORTRAIT_ICON;
    /**
     * Checked in onActivityResult. Only RESULT_OK results carrying "modify_content" lead to a
     * server update.
     */
    static final int REQUEST_MODIFY_NAME = 1026;
    static final int REQUEST_MODIFY_NOTICE = 1027;

    private ChatGroupSettingViewModel viewModel;

    /**
     * Sets the action bar title to the group name. This requires the host to be a
     * LoginGuardActivity with a support action bar. It does nothing before the group loads.
     */
    private void updateToolbarTitle(int member) {
        if (groupInfo == null) {
            return;
        }
        ((LoginGuardActivity) getActivity()).getSupportActionBar().setTitle(groupInfo.getName());
    }

    /**
     * Inflates a common row and hides its optional parts, so callers switch on only what they
     * need. It gives the row a 15dp start padding and zeroes the end margins of the right text and
     * image, then appends it to settingContainer. It returns the row so the caller can fill its
     * text and click handler.
     */
    private ViewGroup addSettingRow() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater
                .from(getContext())
                .inflate(R.layout.layout_common_row, settingContainer, false);
        linearLayout.setPaddingRelative(
                DensityUtils.dpToPx(getContext(), 15),
                linearLayout.getPaddingTop(),
                linearLayout.getPaddingEnd(),
                linearLayout.getPaddingBottom());
        linearLayout.findViewById(R.id.bubble).setVisibility(View.GONE);
        linearLayout.findViewById(R.id.icon).setVisibility(View.GONE);
        linearLayout.findViewById(R.id.subtext).setVisibility(View.GONE);
        linearLayout.findViewById(R.id.switch_button).setVisibility(View.GONE);
        linearLayout.findViewById(R.id.description).setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams)linearLayout.findViewById(R.id.righttext)
                .getLayoutParams())
                .setMarginEnd(0);
        ((ViewGroup.MarginLayoutParams)linearLayout.findViewById(R.id.image)
                .getLayoutParams())
                .setMarginEnd(0);
        settingContainer.addView(linearLayout);
        return linearLayout;
    }

    /**
     * Section gap: a full-width gray block, 15dp high.
     */
    private void addThickDivider () {
        View view = new View(getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_gray));
        // Full width; the height is 15dp.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 15)));
        settingContainer.addView(view);
    }

    /**
     * Item separator: height 1 is a raw pixel, not dp, so it stays a hairline on every density.
     */
    private void addThinDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbar_divider));
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        settingContainer.addView(view);
    }

    /**
     * Owners open an editable editor whose result comes back under REQUEST_MODIFY_NAME. Everyone
     * else gets a read-only view of the name.
     */
    private void editName () {
        if (isOwner()) {
            ChatGroupEditorActivity.launchEditor(this,
                    REQUEST_MODIFY_NAME,
                    getString(R.string.chat_group_name),
                    groupInfo.getName(),
                    false,
                    0,
                    30);
        } else {
            ChatGroupEditorActivity.launchReadOnlyEditor(this,
                    getString(R.string.chat_group_name),
                    groupInfo.getName(),
                    0);
        }
    }

    private void locatePlace () {
        checkLocationPermission();
    }

    /**
     * Requests fine and coarse location. A true result opens the map and false shows a denial
     * toast. The subscription ends when the fragment is destroyed, and errors are ignored.
     */
    private void checkLocationPermission() {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        new PermissionRequester(getActivity())
                .requestAnyGranted(permissions)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposeUntilDestroy())
                .subscribe(granted -> {
                    if (granted) {
                        openGroupMap();
                    } else {
                        ToastUtil.showToastRes(getActivity(), R.string.gps_denied);
                    }
                }, throwable -> {

                });
    }

    /**
     * Same split as editName: owners edit the announcement and the result returns under
     * REQUEST_MODIFY_NOTICE; others only read it.
     */
    private void editNotice () {
        if (isOwner()) {
            ChatGroupEditorActivity.launchEditorForResult(this,
                    REQUEST_MODIFY_NOTICE,
                    getString(R.string.chat_group_notice),
                    groupInfo.getAnnouncement(),
                    false,
                    true,
                    3,
                    280);
        } else {
            ChatGroupEditorActivity.launchReadOnlyEditor(this,
                    getString(R.string.chat_group_notice),
                    groupInfo.getAnnouncement(),
                    3);
        }
    }

    /**
     * Registers a result handler with the host activity instead of starting the activity from the
     * fragment. Its attach starts ChatGroupIconActivity, and its onResult reloads the portrait on
     * RESULT_OK.
     */
    private void changePortrait () {
        if (groupInfo != null && getActivity() != null) {
            ((LoginGuardActivity)getActivity()).registerActivityResultHandler(new ActivityResultHandler() {
                @Override
                public void attach(BaseActivity activity) {
                    ChatGroupIconActivity.startForResult(activity, REQUEST_PORTRAIT_ICON, groupInfo.getQunId());
                }

                @Override
                public void onResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        refreshPortrait();
                    }
                }

                @Override
                public int getResultCode() {
                    return REQUEST_PORTRAIT;
                }
            });

        }
    }

    /**
     * Non-owner path. Nothing happens when neither a head URL nor a thumbnail URL exists.
     */
    private void previewPortrait(ImageView portrait) {
        String url = groupInfo.getImageUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImagesActivity.launchWithImage(getContext(), portrait, url);
    }

    /**
     * Each of the three choices passes a display constant to modifyVerification and closes the
     * popup. Cancel only closes it.
     */
    private void showVerificationDialog () {
        new BasePopupWindow(getActivity()) {
            @Override
            protected View createContentView() {
                View contentView = LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.chat_group_verification_list, null);
                contentView.findViewById(R.id.allow_all).setOnClickListener(v -> {
                    modifyVerification(ChatGroupInfo.AUTHORITY_ALLOW_ALL);
                    dismiss();
                });
                contentView.findViewById(R.id.not_allow_all).setOnClickListener(v -> {
                    modifyVerification(ChatGroupInfo.AUTHORITY_DENY_ALL);
                    dismiss();
                });
                contentView.findViewById(R.id.allow_by_master).setOnClickListener(v -> {
                    modifyVerification(ChatGroupInfo.AUTHORITY_BY_OWNER);
                    dismiss();
                });
                contentView.findViewById(R.id.cancel).setOnClickListener(v -> {
                    dismiss();
                });
                return contentView;
            }
        }.show();
    }

    /**
     * Resetting the shared result to null means the observer in onCreate, which ignores null, will
     * not rebuild the rows from an old result.
     */
    @Override
    protected void onLazyRelease() {
        super.onLazyRelease();
        getActivityViewModel().getResultData().setValue(null);
    }

    /**
     * Runs after each successful load: it sets the title and adds or reloads the members fragment.
     * The rows themselves are built in rebuildSettings.
     */
    private void refreshViews() {
        updateToolbarTitle(0);
        addMembersFragment();
    }

    /**
     * Clears the local conversation only after the user confirms, then shows a success toast. The
     * dialog cannot be dismissed by touching outside it.
     */
    private void confirmDeleteMessages (Context context,
                                               long chatId) {

        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.chat_group_delete_message_confirm));
        confirmDialog.getArguments().putBoolean("cancel_outside", false);
        confirmDialog.getResultLiveData().observe(this, confirm -> {
            if (!confirm) {
                return;
            }
            clearChatRecordsWithNotice(context, chatId, true);
        });
        confirmDialog.show(getFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    /**
     * Any exception from launching the map is caught and printed, so the settings screen stays
     * open.
     */
    public void openGroupMap() {
        try {
            GoogleMapMarker.launch(groupInfo.getLocation(),
                    groupInfo.getLatitude(), groupInfo.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each visibility change resyncs the options menu with the not-disturb state.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        refreshNotDisturbSwitch();
    }

    @Override
    protected void initView(View rootView, @Nullable Bundle savedInstanceState) {
        settingContainer = rootView.findViewById(R.id.setting_container);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_group_setting, container, false);
    }

    /**
     * Scoped to the activity, so every fragment of the host shares this instance and its result
     * data.
     */
    private ChatGroupSettingActivity.GroupSettingViewModel getActivityViewModel() {
        return ViewModelProviders
                .of(getActivity())
                .get(ChatGroupSettingActivity.GroupSettingViewModel.class);
    }

    /**
     * The place row is clickable only when Play Services reports SUCCESS.
     */
    private static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * All observers are registered before loadGroup is called at the end.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders
                .of(this)
                .get(ChatGroupSettingViewModel.class);

        // A failed load finishes the whole activity, since there is no group to show.
        viewModel.getGroupResult().observe(this, viewModel.resourceObserver(getActivity(), true, true, new BaseViewModel.EmptyResultCallback<ChatGroupInfo>() {
            @Override
            public void onError(Resource<ChatGroupInfo> result) {
                getActivity().finish();
            }

            @Override
            public void onSuccess(Resource<ChatGroupInfo> result) {
                groupInfo = result.data;
                refreshViews();
            }
        }));

        // An upload success is turned into a portrait modification through uploadPortrait.
        viewModel.getUploadResult().observe(this, viewModel.resourceObserver(getActivity(), true, true, new BaseViewModel.EmptyResultCallback<MediaUploadResult>() {
            @Override
            public void onSuccess(Resource<MediaUploadResult> result) {
                uploadPortrait(result.data);
            }
        }));

        // After delete or leave succeeds, it clears the local conversation without a toast,
        // returns RESULT_OK with "disappear" set to true, and finishes.
        viewModel.getActionResult().observe(this, viewModel.resourceObserver(getActivity(), true, true, new BaseViewModel.EmptyResultCallback<ApiSchedulers>() {
            @Override
            public void onSuccess(Resource<ApiSchedulers> result) {
                deleteChatHistory(false);
                Intent data = new Intent();
                data.putExtra("disappear", true);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }));

        viewModel.getModifyResult().observe(this, viewModel.resourceObserver(getActivity(), true, true, new BaseViewModel.EmptyResultCallback<QunModifiedInfo>() {
            @Override
            public void onSuccess(Resource<QunModifiedInfo> result) {
                applyModification(result.data);
            }
        }));

        // Trigger for rebuilding the screen. Null is ignored and ERROR finishes the activity.
        // Otherwise it updates the members fragment's remove mode and then rebuilds every row.
        getActivityViewModel().getResultData().observe(this, result -> {
            if (result == null) {
                return;
            }
            if (result.status == Status.ERROR) {
                getActivity().finish();
                return;
            }
            updateMembersFragment();
            rebuildSettings();
        });

        // Bundle.getLong returns 0 when the key is missing.
        viewModel.loadGroup(getArguments().getLong(GROUP_ID_KEY));
    }

    /**
     * true comes from the user's delete row and goes through a confirmation and a toast. false is
     * the silent clear after leaving or deleting the group.
     */
    private void deleteChatHistory(boolean isClear) {
        if (groupInfo == null) {
            return;
        }
        if (isClear) {
            confirmDeleteMessages(getContext().getApplicationContext(), groupInfo.getQunId());
        } else {
            clearChatRecordsWithNotice(getContext().getApplicationContext(), groupInfo.getQunId(), false);
        }
    }

    private void clearChatRecordsWithNotice(Context context, long fileId, boolean showToast) {
        clearChatRecords(context, fileId);
        if (showToast) {
            ToastUtil.showToastRes(getActivity(), R.string.chat_group_delete_record_success);
        }
    }

    /**
     * Deletes the IM conversation on an IO thread and ignores both result and error. The returned
     * Disposable is not kept, so nothing cancels the work when the fragment goes away.
     */
    private void clearChatRecords(Context context, long groupId) {
        Observable.fromCallable((Callable<ApiSchedulers>) () -> {
            IMManager.getInstance().deleteConversation(groupId);
            return ApiSchedulers.EMPTY;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(result -> {

                }, throwable -> {

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODIFY_NAME && resultCode == Activity.RESULT_OK) {
            modifyName (data.getStringExtra("modify_content"));
        }
        if (requestCode == REQUEST_MODIFY_NOTICE && resultCode == Activity.RESULT_OK) {
            modifyNotice(data.getStringExtra("modify_content"));
        }
    }

    /**
     * Forwards the uploaded image path and thumbnail path as one portrait change.
     */
    private void uploadPortrait(MediaUploadResult data) {
        if (groupInfo == null) {
            return;
        }
        viewModel.updatePortrait(groupInfo, data.imagepath, data.thumbnailpath);
    }

    /**
     * Rebuilds every row from scratch each time. The members_containers child is kept so the child
     * fragment stays attached.
     */
    private void rebuildSettings() {
        // iterate backwards so removals do not skip children
        for (int index = settingContainer.getChildCount() - 1; index >= 0; index--) {
            View child = settingContainer.getChildAt(index);
            if (child.getId() == R.id.members_containers) {
                continue;
            }
            settingContainer.removeView(child);
        }

        addThickDivider();

        ViewGroup groupNameSetting = addSettingRow();
        TextView leftText = groupNameSetting.findViewById(R.id.text);
        leftText.setText(R.string.chat_group_name);

        nameView = groupNameSetting.findViewById(R.id.righttext);
        // With no group loaded it stops here, leaving only a divider and a name row with no value.
        if (groupInfo == null || nameView == null) {
            return;
        }
        nameView.setText(groupInfo.getName());
        groupNameSetting.setOnClickListener(v -> editName());

        addThinDivider();

        ViewGroup groupIdSetting = addSettingRow();
        leftText = groupIdSetting.findViewById(R.id.text);
        leftText.setText(R.string.chat_group_id);
        // The id row is not clickable. INVISIBLE hides the arrow but keeps its space, so the right
        // text stays aligned with the other rows.
        groupIdSetting.findViewById(R.id.right_icon).setVisibility(View.INVISIBLE);
        // set qun id
        TextView rightText = groupIdSetting.findViewById(R.id.righttext);
        rightText.setText(Long.toString(groupInfo.getQunId()));

        addThinDivider();

        ViewGroup portraitSetting = addSettingRow();
        leftText = portraitSetting.findViewById(R.id.text);
        leftText.setText(R.string.chat_group_portrait);
        portraitView = portraitSetting.findViewById(R.id.image);
        portraitView.setVisibility(View.VISIBLE);
        refreshPortrait();
        // For a non-owner with no image, the arrow is hidden because tapping would have nothing to
        // preview.
        if (!isOwner() && TextUtils.isEmpty(groupInfo.getImageUrl())) {
            portraitSetting.findViewById(R.id.right_icon).setVisibility(View.INVISIBLE);
        }
        portraitSetting.setOnClickListener(v -> {
            if (isOwner()) {
                changePortrait();
            } else {
                previewPortrait(portraitView);
            }
        });

        // The place row appears only when the location text is not empty. It is clickable only
        // when Play Services is available and the coordinates pass hasValidLocation.
        if (!TextUtils.isEmpty(groupInfo.getLocation())) {
            addThinDivider();
            ViewGroup placeSetting = addSettingRow();
            leftText = placeSetting.findViewById(R.id.text);
            leftText.setText(R.string.chat_group_place);

            rightText = placeSetting.findViewById(R.id.righttext);
            rightText.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 2));
            rightText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.chat_group_location_prefix, 0, 0, 0);

            rightText.setText(groupInfo.getLocation());
            if (isGooglePlayServicesAvailable(getContext()) && groupInfo.hasValidLocation()) {
                placeSetting.setOnClickListener(v -> locatePlace());
            } else {
                placeSetting.findViewById(R.id.right_icon).setVisibility(View.INVISIBLE);
                placeSetting.setOnClickListener(null);
            }

        }

        addThinDivider();

        ViewGroup noticeSetting = addSettingRow();
        leftText = noticeSetting.findViewById(R.id.text);
        leftText.setText(R.string.chat_group_notice);

        // The announcement is shown in the row's description view, limited to three ellipsized
        // lines at 14sp.
        noticeView = noticeSetting.findViewById(R.id.description);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        noticeView.setMaxLines(3);
        noticeView.setEllipsize(TextUtils.TruncateAt.END);

        refreshNotice();
        noticeSetting.setOnClickListener(v -> editNotice());

        // Only owners get this row. verificationView is assigned only here, so it stays null for
        // non-owners.
        if (isOwner()) {
            addThickDivider();

            ViewGroup verifySetting = addSettingRow();
            leftText = verifySetting.findViewById(R.id.text);
            leftText.setText(R.string.chat_group_verification);

            rightText = verifySetting.findViewById(R.id.righttext);
            verificationView = rightText;
            rightText.setText(groupInfo.describeAuthority(getContext()));

            verifySetting.setOnClickListener(v -> showVerificationDialog());
        }

        addThickDivider();

        ViewGroup notDisturbSetting = addSettingRow();
        leftText = notDisturbSetting.findViewById(R.id.text);
        notDisturbSetting.findViewById(R.id.right_icon).setVisibility(View.INVISIBLE);
        leftText.setText(R.string.chat_group_not_disturb);

        notDisturbSwitch = notDisturbSetting.findViewById(R.id.switch_button);
        notDisturbSwitch.setVisibility(View.VISIBLE);
        // The initial state is set before the listener is attached, so filling the row does not
        // send a modification.
        notDisturbSwitch.setChecked(groupInfo.isNotDisturb());
        notDisturbSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            notifyListeners(isChecked);
        });

        // Turns the options menu on when not-disturb is already on.
        if (groupInfo.isNotDisturb()) {
            setHasOptionsMenu(true);
        }

        addThickDivider();

        ViewGroup deleteChatSetting = addSettingRow();
        leftText = deleteChatSetting.findViewById(R.id.text);
        leftText.setText(R.string.chat_group_delete_message);
        deleteChatSetting.findViewById(R.id.right_icon).setVisibility(View.INVISIBLE);
        deleteChatSetting.setOnClickListener(v -> deleteChatHistory(true));

        addThickDivider();

        // The red style is applied through a ContextThemeWrapper. The margins can be cast because
        // LinearLayout.LayoutParams extends MarginLayoutParams.
        Button button = new AppCompatButton(new androidx.appcompat.view.ContextThemeWrapper(getContext(), R.style.red_btn));
        button.setText(isOwner() ?
                R.string.chat_group_delete :
                R.string.chat_group_exit);
        button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        settingContainer.addView(button);
        ((ViewGroup.MarginLayoutParams)button.getLayoutParams()).setMarginStart(DensityUtils.dpToPx(getContext(), 16));
        ((ViewGroup.MarginLayoutParams)button.getLayoutParams()).setMarginEnd(DensityUtils.dpToPx(getContext(), 16));

        // Owners delete the group and others leave it; both need confirmation first.
        button.setOnClickListener(v -> {
            if (isOwner()) {
                showConfirmDialog(getString(R.string.chat_group_delete), this::deleteGroup);
            } else {
                showConfirmDialog(getString(R.string.chat_group_exit), this::exitGroup);
            }
        });

        addThickDivider();


    }

    /**
     * When the fragment is hidden, it resyncs the menu, reloads the members without the remove
     * flag and hides the keyboard.
     */
    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);
        if (!visibleToUser) {
            refreshNotDisturbSwitch();
            refreshMembersFragment(false);
            // we should hide keyboard here
            KeyboardUtils.hideKeyboard(getActivity().getWindow().getDecorView());
        }
    }

    /**
     * Each of these forwarders does nothing until a group has loaded.
     */
    private void modifyName (String content) {
        if (groupInfo == null) {
            return;
        }
        viewModel.updateName(groupInfo, content);
    }

    private void modifyNotice (String content) {
        if (groupInfo == null) {
            return;
        }
        viewModel.updateAnnounce(groupInfo, content);
    }

    private void notifyListeners(boolean checkStatus) {
        if (groupInfo == null) {
            return;
        }
        viewModel.updateNotDisturb(groupInfo, checkStatus);
    }

    private void modifyVerification (int authorityState) {
        if (groupInfo == null) {
            return;
        }
        viewModel.updateAuthority(groupInfo, authorityState);
    }

    /**
     * Redraws only the rows whose bits are set in modifiedFlag: 1 → name, 0x40 → notice, 2 or 4 →
     * portrait, 0x80 → verification label, 0x100 → menu and switch. It runs after applyChange has
     * updated groupInfo, so the getters return the new values. Example: a flag of 0x41 redraws the
     * name and the notice.
     */
    private void applyModification(QunModifiedInfo modificationInfo) {
        if (groupInfo == null || modificationInfo == null) {
            return;
        }
        if ((modificationInfo.modifiedFlag & 1) != 0) {
            nameView.setText(groupInfo.getName());
        }
        if ((modificationInfo.modifiedFlag & 0x40) != 0) {
            refreshNotice();
        }
        if ((modificationInfo.modifiedFlag & 2) != 0
                || (modificationInfo.modifiedFlag & 4) != 0) {
            refreshPortrait();
        }
        if ((modificationInfo.modifiedFlag & 0x80) != 0) {
            verificationView.setText(groupInfo.describeAuthority(getContext()));
        }
        if ((modificationInfo.modifiedFlag & 0x100) != 0) {
            refreshNotDisturbSwitch();
            if (notDisturbSwitch != null) {
                notDisturbSwitch.setChecked(groupInfo.isNotDisturb());
            }
        }
    }

    /**
     * Builds the dialog arguments by hand: the message goes under "desc" and outside taps are
     * disabled. The runnable runs only on a positive answer.
     */
    private void showConfirmDialog (String message, Runnable runnable) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("desc", message);
        bundle.putBoolean("cancel_outside", false);
        confirmDialog.setArguments(bundle);
        confirmDialog.getResultLiveData().observe(this, confirm -> {
            if (confirm && runnable != null) {
                runnable.run();
            }
        });
        confirmDialog.show(getFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    private void deleteGroup() {
        if (groupInfo == null) {
            return;
        }
        viewModel.deleteGroup(groupInfo);
    }

    private void exitGroup() {
        if (groupInfo == null) {
            return;
        }
        viewModel.exitGroup(groupInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat_group_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private ChatGroupMembersFragment membersFragment;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports action_no_disturb as handled. All other items go to super.
        if (item.getItemId() == R.id.action_no_disturb) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares the group's owner uid with the user id argument. Before the group loads it returns
     * false.
     */
    private boolean isOwner() {
        if (groupInfo == null) {
            return false;
        }
        return groupInfo.getOwnerUid() == getArguments().getLong(USER_ID_KEY);
    }

    /**
     * Finds the child fragment by its class-name tag, passes the flag to reloadMembers when it
     * exists, and returns whether it was found.
     */
    private boolean refreshMembersFragment(boolean removeMember) {
        membersFragment = (ChatGroupMembersFragment) getChildFragmentManager().findFragmentByTag(ChatGroupMembersFragment.class.getSimpleName());
        if (membersFragment != null) {
            membersFragment.reloadMembers(removeMember);
            return true;
        }
        return false;
    }

    /**
     * Only an already-added fragment is updated. It receives whether the current user is owner and
     * the owner's uid.
     */
    private void updateMembersFragment() {
        if (groupInfo == null) {
            return;
        }
        membersFragment = (ChatGroupMembersFragment) getChildFragmentManager().findFragmentByTag(ChatGroupMembersFragment.class.getSimpleName());
        if (membersFragment != null) {
            membersFragment.setRemoveMode(isOwner(), new long[]{groupInfo.getOwnerUid()});
        }
    }

    /**
     * On the first load this adds the members fragment; later loads only reload it. allow is true
     * for owners, or when joining is not denied to everyone. Example: for a non-owner with server
     * authority 2, resolveAuthority returns true, so allow is false.
     */
    private void addMembersFragment() {
        if (refreshMembersFragment(true)) {
            return;
        }
        if (groupInfo == null) {
            return;
        }
        boolean allow;
        boolean owner = isOwner();
        allow = owner || !groupInfo.resolveAuthority();
        membersFragment = ChatGroupMembersFragment.newInstance(getArguments().getLong(GROUP_ID_KEY),
                new long[]{groupInfo.getOwnerUid()},
                1,
                allow,
                owner);

        getChildFragmentManager().beginTransaction().add(R.id.members_containers, membersFragment, ChatGroupMembersFragment.class.getSimpleName()).commit();

    }

    /**
     * Both ids go into the arguments so they survive fragment recreation.
     */
    public static ChatGroupSettingFragment newInstance(long groupId, long userId) {
        final ChatGroupSettingFragment fragment = new ChatGroupSettingFragment();
        final Bundle args = new Bundle();
        args.putLong(GROUP_ID_KEY, groupId);
        args.putLong(USER_ID_KEY, userId);
        fragment.setArguments(args);

        return fragment;
    }

}
