/*
 * A dialog that lists a live room's members, each with an invite button. The button is hidden for
 * uids already in selectedUids. show() creates the dialog and stores the room id and selected uids
 * both in fields and in the arguments; onCreate reads them back from the arguments, so a recreated
 * dialog keeps them, but the listener exists only in the field. onResume starts the first load.
 * Each response replaces the list, drops the current user and sorts by name before it is bound.
 * Tapping invite calls onInvite, which passes the uid to the listener and closes the dialog.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.icu.text.Collator;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import core.infra.app.AppComponent;
import app.network.api.ApiService;
import app.locale.ToastUtil;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.LiveMember;
import com.sytavik.welretra.protocol.model.LiveRoomPageParam;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.R;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.table.RecyclerViewWrapper;
import com.welretra.uikit.table.TableComponents;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

public class LiveMembersPickerDialog
        extends DialogFragment
        implements UILiveMemberCell.OnInviteListener {
    /**
     * Uids that must not be offered again. Only show() fills this set; it is kept in the arguments.
     */
    private HashSet<Long> selectedUids = new HashSet<>(1);
    private OnMemberPickedListener listener;
    private UrlImageView.GlideConfig imageLoader;
    private RecyclerViewWrapper refreshWrapper;
    private TableComponents.GroupedAdapter adapter;
    /**
     * The default 0 is overwritten by show() and again by onCreate from the arguments.
     */
    private long roomId = 0;
    private Disposable loadDisposable;
    /**
     * This single section backs the adapter; loadMembers refills its items.
     */
    private TableComponents.ListCell<LiveMember, UILiveMemberCell> memberSection = new TableComponents.ListCell<>(R.layout.cell_live_member_picker);

    public static void show(long roomId,
                            Collection<Long> selected,
                            OnMemberPickedListener listener,
                            FragmentManager manager) {
        LiveMembersPickerDialog fragment = new LiveMembersPickerDialog();
        // A null or empty selection leaves the set empty, so every member gets an invite button.
        if (selected != null && selected.size() > 0) {
            fragment.selectedUids.addAll(selected);
        }
        fragment.listener = listener;
        fragment.roomId = roomId;
        Bundle args = new Bundle();
        args.putLong("roomId", roomId);
        // The arguments hold a separate copy of the set, which onCreate reads back.
        args.putSerializable("selectedUids", new HashSet<>(fragment.selectedUids));
        fragment.setArguments(args);
        fragment.show(manager, "LiveMembersPickerView");
    }

    public LiveMembersPickerDialog() {
        // The invite button is shown only for uids not in selectedUids; for example, with selected
        // {7}, the row for uid 7 has no button.
        this.memberSection.binder = (m, cell) -> {
            cell.setGlideRes(imageLoader);
            cell.setLiveMember(m);
            cell.inviteListener = this;
            cell.setInviteBtnVisible(!selectedUids.contains(m.uid));
        };
    }

    // Removes the current user from the list and sorts the rest by name
    private void sortMembers() {
        // When a matching uid is found, only that first match is removed, at index count.
        ContactsManager contactsManager = ContactsManager.getInstance();
        long myId = contactsManager.getCurrentUserIdFromSession();
        int count = 0;
        for (LiveMember m : memberSection.items) {
            if (m.uid == myId) {
                memberSection.items.remove(count);
                // The break is required: continuing the for-each loop after remove() would throw
                // ConcurrentModificationException.
                break;
            }
            count++;
        }
        Comparator<LiveMember> comparator;
        // android.icu.text.Collator exists only from API 24 (N), so it is used from that level up.
        // Below it, String.compareTo orders by UTF-16 code units; for example, "Zoe" sorts before
        // "adam".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            comparator = (u, v) -> {
                Locale locale = Locale.getDefault();
                Collator collator = Collator.getInstance(locale);
                return collator.compare(u.name, v.name);
            };
        } else {
            comparator = (u, v) -> u.name.compareTo(v.name);
        }
        Collections.sort(memberSection.items, comparator);
    }

    private void loadMembers() {
        // The previous request is cancelled, so only the latest response can update the list.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = getApiService(requireContext())
                .fetchLiveRoomMembers(new LiveRoomPageParam(this.roomId))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<MResponse<LiveMember.MemList>>) rsp -> {
                            refreshWrapper.setRefreshing(false);
                            // The list is replaced, not appended to. It is then filtered and
                            // sorted before adapter.notifyDataSetChanged() runs, so the unsorted list is never bound.
                            memberSection.items.clear();
                            memberSection.items.addAll(rsp.getData().memlist);
                            sortMembers();
                            adapter.notifyDataSetChanged();
                        },
                        (Consumer<Throwable>) err -> {
                            refreshWrapper.setRefreshing(false);
                            showError(err.getMessage());
                        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown and no load is running, so resuming after the list is
        // filled does not refetch.
        if (memberSection.items.isEmpty() && !refreshWrapper.isRefreshing()) {
            refreshWrapper.setRefreshing(true);
            loadMembers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置对话框显示的大小
        Dialog dlg = requireDialog();
        Window win = dlg.getWindow();
        Display display = win.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = win.getAttributes();
        // With a dim amount of 1 the content behind the dialog is fully darkened.
        params.dimAmount = 1f;
        // Integer arithmetic sizes the window to three quarters of the display width and two
        // thirds of its height; a 1080x1920 display gives 810x1280.
        params.width = size.x * 3 / 4;
        params.height = size.y * 2 / 3;
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
    }

    /**
     * The application object must implement AppComponent, or the cast throws.
     */
    protected final ApiService getApiService(Context context) {
        AppComponent app = (AppComponent) context.getApplicationContext();
        return app.apiService();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, and onCreate comes before that.
        setStyle(STYLE_NO_TITLE, R.style.WindowStyle);
        Bundle args = getArguments();
        if (args != null) {
            roomId = args.getLong("roomId", roomId);
            Object saved = args.getSerializable("selectedUids");
            // The instanceof check also rejects a missing value, which leaves the set passed to
            // show() or the empty set.
            if (saved instanceof HashSet) {
                selectedUids = new HashSet<>((HashSet<Long>) saved);
            }
        }
    }

    public void showError(String errorMessage) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // When getActivity() returns null, the message is dropped without an error.
        if (activity == null) {
            return;
        }
        ToastUtil.showToast(activity, errorMessage);
    }

    public void onCloseClicked(View v) {
        dismiss();
    }

    @Override
    @Nullable
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater,
                  @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        Dialog dlg = requireDialog();
        Window f = dlg.getWindow();
        // requestFeature must be called before the window's content is set, so it runs here while
        // the view is still being created.
        f.requestFeature(Window.FEATURE_NO_TITLE);
        //设置触摸取消
        dlg.setCanceledOnTouchOutside(true);
        //设置返回按钮取消
        dlg.setCancelable(true);
        imageLoader = UrlImageView.GlideConfig.forFragment(this);
        View view = inflater.inflate(R.layout.fragment_live_member_picker, container, false);
        view.findViewById(R.id.closeView).setOnClickListener(this::onCloseClicked);
        refreshWrapper = view.findViewById(R.id.recyclerWrapper);
        refreshWrapper.setOnRefreshListener(() -> loadMembers());
        adapter = new TableComponents.GroupedAdapter();
        adapter.addCells(new TableComponents.Cell[]{memberSection});
        RecyclerView recyclerView = refreshWrapper.getRecyclerView();
        recyclerView.setAdapter(this.adapter);
        androidx.recyclerview.widget.DividerItemDecoration decoration = new androidx.recyclerview.widget.DividerItemDecoration(requireContext(), 1);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_line));
        recyclerView.addItemDecoration(decoration);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulling the field after dispose keeps loadMembers from disposing an already finished
        // subscription a second time.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onInvite(LiveMember member) {
        if (this.listener != null) {
            this.listener.onMemberPicked(member.uid);
        }
        // dismiss() runs whether or not a listener is set.
        dismiss();
    }

    public interface OnMemberPickedListener {
        void onMemberPicked(long memberUid);
    }
}
