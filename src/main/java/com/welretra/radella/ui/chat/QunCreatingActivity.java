/*
 * Runs the group-creation screen: onCreate injects the routing extras, binds the row views, then
 * builds a default QunCreation (fans or normal) that every row handler edits. The name field,
 * portrait upload, place picker, authority popup and member picker each write into that one
 * qunCreation object and refresh their row's subtitle; picker results come back through
 * onActivityResult. doConfirmOK validates the name and portrait, then submits through
 * QunMemberCache and, on a zero response code, finishes with RESULT_OK and opens the new group's
 * chat.
 */
package com.welretra.radella.ui.chat;

import core.infra.app.AppComponent;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import app.qun.QunMemberCache;
import app.locale.ToastUtil;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sytavik.welretra.lib.util.CoordinateFormat;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.welretra.radella.R;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.share2.BaseImagePicker;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.members.IntentLauncher;
import com.welretra.radella.ui.members.MembersPickerActivity;
import com.welretra.radella.widget.BasePopupWindow;
import com.welretra.uikit.UrlImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

@Route(path = "/chat/group/create")
public class QunCreatingActivity extends ToolbarActivity implements TextWatcher {
	/**
	 * Intent extra key for the member uid array, used both by start and by the member picker's
	 * result in onActivityResult.
	 */
	private static final String UIDS_KEY = "UidsKey";

	/**
	 * Filled from the intent extra of the same name by the injector; when non-empty it replaces
	 * the toolbar title.
	 */
	@Autowired
	public String title;
	/**
	 * Selects the fans-group defaults in initCreation; stays false when the extra is absent.
	 */
	@Autowired
	public boolean isFansQun;
	private UrlImageView portraitView;
	private QunItemView nameItem, scaleItem, placeItem, authorityItem, membersItem;

	/**
	 * Distinct request codes: onActivityResult uses the place and member codes to tell results
	 * apart, and the portrait code is given to the image picker.
	 */
	private static final int REQUEST_PORTRAIT = 0x7F23;
	private static final int REQUEST_PLACE    = 0x7F24;
	private static final int REQUEST_MEMBERS  = 0x7F25;

	/**
	 * Stays null until initCreation runs from onCreate. Every handler relies on that having
	 * happened.
	 */
	private QunCreation qunCreation = null;
	/**
	 * Viewport of the last accepted place, passed to the next place picker so it opens around that
	 * area.
	 */
	private LatLngBounds placeBounds = null;
	/**
	 * Maps qunCreation.authority to its label: 0, 2 and 1 pick the three verification strings, and
	 * any other value leaves id at 0 and returns an empty string.
	 */
	private String getAuthorityText() {
		int id = 0;
		switch (qunCreation.authority) {
		case 0:
			id = R.string.chat_group_verification_allow_all;
			break;
		case 2:
			id = R.string.chat_group_verification_not_allow_all;
			break;
		case 1:
			id = R.string.chat_group_verification_allow_by_master;
		}
		return id != 0 ? getString(id) : "";
	}

	/**
	 * Binds the rows and their listeners. It must run before initCreation, which writes
	 * into these views.
	 */
	private void bindViews() {
		portraitView = findViewById(R.id.portrait_imgview);
		portraitView.glideConfig = UrlImageView.GlideConfig.forActivity(this);
		nameItem = findViewById(R.id.item_name);
		scaleItem = findViewById(R.id.item_scale);
		placeItem = findViewById(R.id.item_place);
		authorityItem = findViewById(R.id.item_auth);
		membersItem = findViewById(R.id.item_members);

		findViewById(R.id.portrait_btn).setOnClickListener(this::onPortraitClick);
		nameItem.addSubTextWatcher(this);
		nameItem.setOnClickListener(this::onNameClick);
		placeItem.setOnClickListener(this::onPlaceClick);
		authorityItem.setOnClickListener(this::onAuthorityClick);
		scaleItem.setOnClickListener(this::onScaleClick);
		membersItem.setOnClickListener(this::onMembersClick);

		nameItem.setMoreIconVisible(false);
		scaleItem.setMoreIconVisible(false);
	}

	private void hideNameKeyboard() {
		nameItem.setSoftInputVisible(false);
	}

	/**
	 * Seeds the default QunCreation with any uids passed through start, then shows its scale,
	 * authority and member count.
	 */
	private void initCreation() {
		setTitleBar();
		if (isFansQun) {
			qunCreation = QunCreation.defaultFansQun();
		} else {
			qunCreation = QunCreation.defaultNormalQun();
		}

		nameItem.setTitleRes(R.string.qun_name);
		scaleItem.setTitleRes(R.string.qun_scale);
		placeItem.setTitleRes(R.string.qun_place);
		authorityItem.setTitleRes(R.string.qun_authority);
		membersItem.setTitleRes(R.string.qun_member);

		Intent intent = getIntent();
		qunCreation.addMemberUids(intent.getLongArrayExtra(UIDS_KEY));

		portraitView.setImageResource(R.drawable.chat_group_default_portrait);
		// Setting the placeholder also switches the name row into edit mode, so the keyboard calls
		// and the text watcher act on a visible field.
		nameItem.setSubTextPlaceHolder(getString(R.string.qun_name_placeholder));
		scaleItem.setSubText(getString(R.string.qun_scale_value, qunCreation.scale));
		authorityItem.setSubText(getAuthorityText());
		updateMembersCount();
	}

	private void setTitleBar() {
		if (!TextUtils.isEmpty(title)) {
			getSupportActionBar().setTitle(title);
		}
	}

	/**
	 * A null uid list shows a count of 0.
	 */
	private void updateMembersCount() {
		List<Long> uids = qunCreation.memUidList;
		int count = 0;

		if (uids != null) {
			count = uids.size();
		}
		membersItem.setSubText("" + count);
	}

	private void onNameClick(View view) {
		nameItem.setSoftInputVisible(true);
	}

	/**
	 * The picker is bounded by the last chosen viewport if there is one; any failure while
	 * building or launching it is logged and shown as a toast.
	 */
	private void onPlaceClick(View view) {
		hideNameKeyboard();
		try {
			PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
			if (placeBounds != null) {
				builder.setLatLngBounds(placeBounds);
			}
			startActivityForResult(builder.build(this), REQUEST_PLACE);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, e.getMessage());
		}
	}

	private void onPortraitClick(View view) {
		hideNameKeyboard();
		// The upload callbacks write into qunCreation only on success; an error just hides
		// progress, so groupheadurl stays empty and doConfirmOK keeps rejecting until an upload
		// succeeds.
		BaseImagePicker picker = new BaseImagePicker(REQUEST_PORTRAIT, ((AppComponent) getApplication()).mediaUploader()) {
			@Override
			protected void onUploadStart(String filePath) {
				QunCreatingActivity.this.showProgress();
			}

			@Override
			protected void onUploadError(String error) {
				QunCreatingActivity.this.hideProgress();
			}

			@Override
			protected void onUploadSuccess(String imageUrl, String imageThumbUrl) {
				qunCreation.groupheadurl = imageUrl;
				qunCreation.groupthumbheadurl = imageThumbUrl;
				portraitView.setStringUrlWithResId(imageThumbUrl, R.drawable.chat_group_default_portrait);
				QunCreatingActivity.this.hideProgress();
			}
		};
		picker.setAvatarMode();

		// Registers the picker so it can take the image result, which it matches by
		// REQUEST_PORTRAIT.
		registerActivityResultHandler(picker);
	}

	/**
	 * The scale row only dismisses the keyboard; its value stays the default shown by
	 * initCreation.
	 */
	private void onScaleClick(View view) {
		hideNameKeyboard();
	}

	private void setAuthority(int value) {
		qunCreation.authority = value;
		authorityItem.setSubText(getAuthorityText());
	}

	/**
	 * A name shorter than 3 characters (for example "ab") or a missing portrait URL shows a toast
	 * and returns before anything is sent.
	 */
	public void doConfirmOK(View view) {
		qunCreation.trimGroupName();
		String name = qunCreation.groupname;

		if (name == null || name.length() < 3) {
			ToastUtil.showToastRes(this, R.string.qun_name_invalid);
			return;
		}
		if (TextUtils.isEmpty(qunCreation.groupheadurl)) {
			ToastUtil.showToastRes(this, R.string.qun_portrait_invalid);
			return;
		}

		hideNameKeyboard();
		showProgress();
		// The response is observed on the main thread because its handlers touch views and finish
		// the activity. A non-zero code only toasts the server message and leaves the form open;
		// progress is hidden in onError or onComplete.
		QunMemberCache.getInstance().createQun(qunCreation)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<MResponse<QunID>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(MResponse<QunID> value) {
						if (value.getCode() != 0) {
							ToastUtil.showToast(QunCreatingActivity.this, value.getMessage());
						} else {
							// The result is set and the activity finished before the chat for the
							// returned qunid is opened.
							setResult(Activity.RESULT_OK);
							finish();
							long qunid = value.getData().qunid;
							IMManager.getInstance().openGroupChat(QunCreatingActivity.this, qunid);
						}
					}

					@Override
					public void onError(Throwable e) {
						hideProgress();
						ToastUtil.showToast(QunCreatingActivity.this, e.getLocalizedMessage());
					}

					@Override
					public void onComplete() {
						hideProgress();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving qunCreation unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_MEMBERS:
			// Existing uids are cleared first, so the returned selection replaces the member list
			// instead of merging with it.
			qunCreation.removeAllUids();
			qunCreation.addMemberUids(data.getLongArrayExtra(UIDS_KEY));
			updateMembersCount();
			break;

		case REQUEST_PLACE:
			Place place = PlacePicker.getPlace(this, data);
			if (place != null) {
				// Places without a name are ignored; otherwise the viewport, location text and
				// both coordinates are all taken from the same place.
				if (!TextUtils.isEmpty(place.getName())) {
					placeBounds = place.getViewport();
					qunCreation.location = formatPlaceName(place);
					qunCreation.latitude = place.getLatLng().latitude;
					qunCreation.longitude = place.getLatLng().longitude;
					placeItem.setSubText(qunCreation.location);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qun_creating);
		// Must come before initCreation, which reads title and isFansQun.
		ARouter.getInstance().inject(this);

		setupToolbar(findViewById(R.id.toolbar));
		bindViews();
		initCreation();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps qunCreation.groupname equal to the name field's text after every edit.
		qunCreation.groupname = s.toString();
	}

	private void onMembersClick(View view) {
		// Passes the current uid list to the picker; its result comes back under REQUEST_MEMBERS.
		MembersPickerActivity.startForSelection(IntentLauncher.forActivity(
				this, REQUEST_MEMBERS), false, qunCreation.memUidList);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Launches the screen with a uid array that initCreation reads back under UIDS_KEY; the caller
	 * gets RESULT_OK once the group is created.
	 */
	public static void start(Activity activity, long[] uids, int requestCode) {
		Intent intent = new Intent(activity, QunCreatingActivity.class);
		intent.putExtra(UIDS_KEY, uids);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Name fallback order: place name, then the address when the name is a coordinate label, then
	 * formatted coordinates.
	 */
	private String formatPlaceName(Place place) {
		// The prefix is the whole-degree latitude: 39.9 gives "39°", and -33.8 gives "-33°"
		// because the int cast truncates toward zero.
		LatLng latLng = place.getLatLng();
		String name = place.getName().toString();
		// A name that starts with the latitude is only a coordinate label
		if (name.startsWith(String.valueOf((int)latLng.latitude) + "°")) {
			name = place.getAddress() != null ? place.getAddress().toString() : "";
		}
		// Reached with an empty name when the place had a coordinate label and no address.
		if (name.length() == 0) {
			name = CoordinateFormat.formatCoordinates(latLng.latitude, latLng.longitude);
		}
		return name;
	}

	private void onAuthorityClick(View view) {
		hideNameKeyboard();
		// Each of the three option ids sets its authority value; cancel matches no case, so value
		// stays -1 and the popup only closes.
		new BasePopupWindow(this) {
			private View.OnClickListener createListener() {
				return view -> {
					int id = view.getId();
					int value = -1;
					switch (id) {
					case R.id.allow_all:
						value = 0;
						break;
					case R.id.not_allow_all:
						value = 2;
						break;
					case R.id.allow_by_master:
						value = 1;
						break;
					}
					if (value >= 0) {
						setAuthority(value);
					}
					dismiss();
				};
			}

			@Override
			protected View createContentView() {
				View.OnClickListener listener = createListener();
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.chat_group_verification_list, null);
				view.findViewById(R.id.allow_all).setOnClickListener(listener);
				view.findViewById(R.id.not_allow_all).setOnClickListener(listener);
				view.findViewById(R.id.allow_by_master).setOnClickListener(listener);
				view.findViewById(R.id.cancel).setOnClickListener(listener);
				return view;
			}
		}.show();
	}

}
