/*
 * Group settings screen that hosts ChatGroupSettingFragment and switches to a member list on
 * request. onCreate injects groupId and uid, adds the settings fragment unless a tagged one
 * already exists, and observes an activity-scoped GroupSettingViewModel. Each SettingState posted
 * to it hides the settings fragment and adds a ChatGroupMembersFragment built from that state.
 * That fragment goes on the back stack, so back returns to the settings.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import app.locale.SingleLiveEvent;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.lib.util.FragmentAnimations;
import com.sytavik.welretra.model.Resource;
import com.welretra.radella.R;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;

@Route(path = "/chat/group/setting")
public class ChatGroupSettingActivity extends ToolbarActivity {

    @Autowired
    public long groupId;

    @Autowired
    public long uid;

    private GroupSettingViewModel viewModel;
    private ChatGroupSettingFragment settingFragment;

    public static class GroupSettingViewModel extends BaseViewModel {

        /**
         * Snapshot used to build the members fragment: the group id, member uids, member count,
         * and the muted and admin flags.
         */
        static class SettingState {
            long groupId;
            long[] memberUids;
            int memberCount;
            boolean muted;
            boolean admin;
        }

        /**
         * Observed in onCreate; each value set here opens a members fragment.
         */
        MutableLiveData<SettingState> stateData = new SingleLiveEvent<>();

        MutableLiveData<Resource> resultData = new SingleLiveEvent<>();

        public GroupSettingViewModel(@NonNull Application application) {
            super(application);
        }

        /**
         * Uses setValue, so it must be called on the main thread.
         */
        public void postState(SettingState state) {
            stateData.setValue(state);
        }

        public MutableLiveData<Resource> getResultData() {
            return resultData;
        }

        LiveData<SettingState> getStateLiveData() {
            return stateData;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
        // Default result, so the caller sees RESULT_CANCELED unless a later call sets another
        // result.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.activity_user_post_list);
        setupTitledToolbar(findViewById(R.id.toolbar), "");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the tagged fragment, so a second copy
        // isn't added.
        settingFragment = (ChatGroupSettingFragment) fragmentManager.findFragmentByTag(ChatGroupSettingFragment.class.getSimpleName());
        if (settingFragment == null) {
            settingFragment = ChatGroupSettingFragment.newInstance(groupId, uid);
            fragmentManager.beginTransaction()
                    .add(R.id.container, settingFragment, ChatGroupSettingFragment.class.getSimpleName())
                    .setReorderingAllowed(true).commit();
        }
        // Scoped to this activity, so any lookup with this activity as owner gets the same
        // instance.
        viewModel = ViewModelProviders.of(this).get(GroupSettingViewModel.class);
        viewModel.getStateLiveData().observe(this, state -> {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            FragmentAnimations.applyTransition(this, transaction);
            // Hiding rather than replacing keeps the settings fragment in place for when the back
            // stack pops.
            transaction.hide(settingFragment);
            Fragment fragment = ChatGroupMembersFragment.newInstance(state.groupId, state.memberUids,
                    state.memberCount, state.muted, state.admin);
            transaction.add(R.id.container, fragment)
                    .addToBackStack((String) null);
            transaction.commit();
        });
    }

    /**
     * Same extras as start, but the caller receives the result for requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, long groupId, long uid) {
        ARouter.getInstance().build("/chat/group/setting")
                .withLong("groupId", groupId)
                .withLong("uid", uid)
                .navigation(activity, requestCode);
    }

    public static void start(long groupId, long uid) {
        ARouter.getInstance().build("/chat/group/setting")
                .withLong("groupId", groupId)
                .withLong("uid", uid)
                .navigation();
    }
}
