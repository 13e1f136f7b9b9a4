/*
 * Presents the user's message settings as a list of switch rows built from the role stored in the
 * session, and sends each change to the server. Each switch listener builds a ModifyUserParam for
 * the current user id and hands it, with a success runnable, to updateUser. After the request
 * succeeds or fails, refreshItems rebuilds the rows from the stored role, so the list then shows
 * stored values rather than the user's last tap. The stranger and chat corner switches are linked,
 * and the detail, sound and vibrate rows appear only while message notifications are allowed.
 */
package com.welretra.radella.ui.setting;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/setting/message")
public class MessageSettingActivity extends ToolbarActivity {

	MultiTypeAdapter adapter;
	/**
	 * Both fields are reassigned on each rebuild, so they refer to the rows currently in the
	 * adapter.
	 */
	RowItem          strangerItem;
	RowItem          chatCornerItem;

	private RowItem createStrangerItem() {
		RowItem item = createSwitchItem(
				R.string.accept_message_from_unknown_people,
				currentUser().allowStrangerMessage,
				row -> {
					// For example, switching strangers off sends allowStrangerMessage false and
					// showChatCorner false in one request, while switching strangers on leaves the
					// chat corner setting as it is.
					boolean isAllowed = row.switchChecked;
					ModifyUserParam param = ModifyUserParam.who(currentUser().id)
							.modifyAllowStrangerMessage(isAllowed);
					// refusing strangers also hides the chat corner
					if (!isAllowed) {
						param.modifyShowChatCorner(isAllowed);
					}
					updateUser(param, new StrangerMessageSwitchRunnable(this, isAllowed));
				});
		item.description = getString(R.string.setting_rec_msge_tips);
		return item;
	}
	private RowItem createChatCornerItem() {
		RowItem item = createSwitchItem(
				R.string.setting_msge_show_chatplace,
				currentUser().isShowChatcorner,
				row -> {
					// Mirror of the stranger rule: turning the chat corner on sends both flags as
					// true, while turning it off changes only the chat corner.
					boolean isAllowed = row.switchChecked;
					ModifyUserParam param = ModifyUserParam.who(currentUser().id)
							.modifyShowChatCorner(isAllowed);
					// showing the chat corner also accepts messages from strangers
					if (isAllowed) {
						param.modifyAllowStrangerMessage(isAllowed);
					}
					updateUser(param, new ChatCornerSwitchRunnable(this, isAllowed));
				});
		item.description = getString(R.string.setting_msge_chatplace_tips);
		return item;
	}
	private DividerDecoration createDividerDecoration() {
		return new DividerDecoration(this, R.drawable.list_divider);
	}

	private RowItem createVibrateItem() {
		return createSwitchItem(
				R.string.message_setting_vibrate,
				currentUser().vibrateOnMessage,
				row -> {
					boolean isAllowed = row.switchChecked;
					ModifyUserParam param = ModifyUserParam.who(currentUser().id)
							.modifyVibrateOnMessage(isAllowed);

					updateUser(param, new VibrateOnMessageRunnable(this, isAllowed));
				});
	}

	private RowItem createMessageDetailItem() {
		RowItem item = createSwitchItem(
				R.string.show_message_detail_on_notify,
				currentUser().showMessageDetail,
				row -> {
					boolean isShowMore = row.switchChecked;
					updateUser(ModifyUserParam.who(currentUser().id)
							.modifyShowMessageNotificationDetail(isShowMore), new MessageDetailRunnable(this, isShowMore));
				});
		item.description = getString(R.string.show_message_detail_on_notify_description);
		return item;
	}

	private RowItem createNotificationItem() {
		return createSwitchItem(
				R.string.notify_when_message_arrived,
				currentUser().allowMessageNotification,
				row -> {
					boolean isAllowed = row.switchChecked;
					updateUser(ModifyUserParam.who(currentUser().id)
							.modifyAllowMessageNotification(isAllowed), new MessageNotificationRunnable(this, isAllowed));
				});
	}



	private RowItem createVoiceItem() {
		return createSwitchItem(
				R.string.message_setting_voice,
				currentUser().beepOnMessage,
				row -> {
					boolean isAllowed = row.switchChecked;
					updateUser(ModifyUserParam.who(currentUser().id)
							.modifyBeepOnMessage(isAllowed), new BeepOnMessageRunnable(this, isAllowed));
				});
	}

	private SpaceItem.SpaceItemConfig createSpacer() {
		return new SpaceItem.SpaceItemConfig(10, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ARouter.getInstance().inject(this);
		setContentView(R.layout.activity_message_setting);
		setTitle(R.string.setting_message);
		setupToolbar(findViewById(R.id.toolbar));

		adapter = new MultiTypeAdapter();
		adapter.register(new RowDelegate());
		adapter.register(new SpaceItem());
		adapter.setHasStableIds(true);
		// The items are set before the RecyclerView is attached, so the first layout already has
		// the rows.
		refreshItems();

		RecyclerView recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		recyclerView.addItemDecoration(
				createDividerDecoration());
		recyclerView.setAdapter(adapter);
	}

	private void refreshItems() {
		RoleResult profile = UserSessionManager.getInstance(this).getCurrentUser();
		// With no signed-in profile the adapter keeps whatever items it already held.
		if (profile != null) {
			adapter.setItems(buildItems(profile.role.allowMessageNotification));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// reload the user info once when leaving the screen
		if (this.isFinishing()) {
			// Only a finishing activity refetches; the request runs on the io scheduler, and both
			// its result and any error are discarded, so this screen neither waits for it nor
			// reacts to it.
			UserSessionManager.getInstance(this)
					.fetchUserInfo(this, true, true)
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
		}
	}

	private RowItem createSwitchItem(int titleRes,
									 boolean isChecked,
									 RowItem.RowItemListener listener) {
		RowItem item = new RowItem();
		item.title = getString(titleRes);
		item.hasSwitch = true;
		item.switchChecked = isChecked;
		item.listener = listener;
		return item;
	}

	final Role currentUser() {
		RoleResult profile = UserSessionManager.getInstance(this).getCurrentUser();
		// Returns null with no signed-in profile; the create methods read its fields without a
		// check, so buildItems calls them only after testing this.
		return profile != null ? profile.role : null;
	}

	private List<Object> buildItems(boolean allowNotification) {
		List<Object> list = new ArrayList<>();

		// With notifications allowed, the list holds nine entries (spacer, stranger, chat corner,
		// notification, then spacer, detail, spacer, voice, vibrate); with them off, it holds only
		// the first four.
		if (currentUser() != null) {
			list.add(createSpacer());

			strangerItem = createStrangerItem();
			list.add(strangerItem);

			chatCornerItem = createChatCornerItem();
			list.add(chatCornerItem);

			list.add(createNotificationItem());

			// allowNotification comes from the same stored role, so toggling the notification
			// switch changes which rows exist on the next rebuild.
			if (allowNotification) {
				list.add(createSpacer());
				list.add(createMessageDetailItem());

				list.add(createSpacer());
				list.add(createVoiceItem());

				list.add(createVibrateItem());
			}
		}

		return list;
	}

	private void updateUser(ModifyUserParam params, Runnable onSuccess) {
		Observable<MResponse<ApiSchedulers>> call = ApiClient.getService().modifyUser(params);
		call.compose(RxCompose.unwrapFileResponse())
				.subscribe(new Observer<ApiSchedulers>() {
					@Override
					public void onSubscribe(Disposable d) {
						showProgress();
					}

					@Override
					public void onNext(ApiSchedulers apiSchedulers) {
						// The success runnable runs before the rows are rebuilt, so whatever it
						// changes is already seen by refreshItems.
						hideProgress();
						onSuccess.run();
						refreshItems();
					}

					@Override
					public void onError(Throwable e) {
						hideProgress();
						showToast(e.getLocalizedMessage());
						// Rebuilding after a failure puts the tapped switch back to the stored
						// value, since the success runnable did not run.
						refreshItems();
					}

					@Override
					public void onComplete() {

					}
				});
	}
}
