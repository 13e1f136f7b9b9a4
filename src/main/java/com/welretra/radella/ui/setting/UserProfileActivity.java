/*
 * Shows and edits the signed-in user's profile: a header (background, portrait, nickname,
 * description, gender icon) above a list of setting rows. onCreate loads the user's Role, and
 * bindRole stores it, builds the rows and finds the header views; refreshViews then copies the
 * Role's fields into rows and header on every resume and after every change. Gender, birthday,
 * country and image edits each send a ModifyUserParam to the server, and only once the server
 * accepts it is the local Role changed and the screen redrawn. Image and country picking run
 * through result handlers registered with the activity and keyed by the request codes below.
 */
package com.welretra.radella.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.infra.app.AppComponent;
import app.userinfo.UserInfoCache;
import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;
import app.network.api.MediaUploader;
import app.locale.ToastUtil;
import app.locale.UrlHelper;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.ui.ActivityResultHandler;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.Country;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.PrivatePreferences;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.share2.BaseImagePicker;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.ImagesActivity;
import com.welretra.radella.ui.widget.item.RowDelegate;
import com.welretra.radella.ui.widget.item.RowItem;
import com.welretra.radella.util.DateUtils;
import com.welretra.radella.util.FansFormatter;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserProfileActivity extends ToolbarActivity
{
	/**
	 * Request codes that tell the registered handlers apart; REQUEST_BACKGROUND also puts the
	 * picker in banner mode and makes uploadImage write the background field instead of the avatar
	 * fields.
	 */
	private static final int REQUEST_AVATAR     = 0x1234;
	private static final int REQUEST_BACKGROUND = 0xabcd;
	private static final int REQUEST_COUNTRY = 0xabce;
	/**
	 * Intent extra read in onCreate and passed on unchanged to the nickname editor screen.
	 */
	public static final String EXTRA_GUIDE = "guide";
	
	
	/**
	 * Holds the gender dialog's choice index (0 male, 1 female, 2 unknown), not the server value;
	 * it is reset from the Role each time the dialog opens.
	 */
	int              selectedGender = 0;
	
	/**
	 * The order must match the indices used by fromServerGender and toServerGender.
	 */
	private CharSequence[]   getGenderOptions()
	{
		return new CharSequence[]{
				getString(R.string.gender_male),
				getString(R.string.gender_female),
				getString(R.string.gender_unknown),
		};
	}

	private Role role;
	private ImageView backgroundView;
	private UserPortraitView portraitView;
	private TextView nicknameView;
	private TextView descriptionView;
	private ImageView genderView;
	private MultiTypeAdapter adapter;
	private RowItem avatarItem;
	private RowItem nicknameItem;
	private RowItem descriptionItem;
	private RowItem genderItem;
	private RowItem birthdayItem;
	private RowItem countryItem;
	private boolean guideMode=false;

	/**
	 * The picker uploads the chosen image itself and reports back through these callbacks; only a
	 * successful upload reaches uploadImage, which then saves the returned URLs to the profile.
	 */
	private void pickImage(final int requestCode)
	{
		MediaUploader         uploader = ((AppComponent) getApplication()).mediaUploader();
		final BaseImagePicker imagePicker    = new BaseImagePicker(requestCode, uploader)
		{
			@Override
			protected void onUploadStart(String path)
			{
				showProgress();
			}
			
			@Override
			protected void onUploadError(String message)
			{
				hideProgress();
				ToastUtil.showToast(UserProfileActivity.this,message);
			}
			
			@Override
			protected void onUploadSuccess(String url, String thumnailUrl)
			{
				uploadImage(requestCode, this, url, thumnailUrl);
			}
		};
		// The local file is kept after upload because uploadImage decodes it for immediate display
		// and deletes cached files itself in onComplete.
		imagePicker.setDeleteCacheAfterUpload(false);
		if (requestCode == REQUEST_BACKGROUND)
		{
			imagePicker.setBannerMode();
		}
		else
		{
			imagePicker.setAvatarMode();
		}
		registerActivityResultHandler(imagePicker);
	}
	
	// Server gender (1 male, 2 female, other unknown) to dialog choice index
	final int fromServerGender(int gender){
		// For example, 1 gives 0 and 2 gives 1, while 0 or any other value such as 5 gives 2.
		return gender == 1 ? 0 : gender == 2 ? 1 : 2;
	}
	
	// Dialog choice index to server gender
	final int toServerGender(int index){
		// Inverse of fromServerGender for indices 0 and 1; index 2 (unknown) is sent as 0.
		return index == 0 ? 1 : index == 1 ? 2 : 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		setTitle(null);
		setupToolbar(findViewById(R.id.toolbar));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_white_nav_back);
		
		guideMode = getIntent().getBooleanExtra(EXTRA_GUIDE, false);
		
		// The result is handled on the main thread: code 0 binds the returned role and any other
		// code shows the server message. Until bindRole runs, role stays null, and every click
		// handler and refreshViews return early.
		UserSessionManager.getInstance(this).loadUserInfo(this, false)
						  .observeOn(AndroidSchedulers.mainThread())
						  .doOnSubscribe(new Consumer<Disposable>()
						  {
							  @Override
							  public void accept(Disposable disposable) throws Exception
							  {
								  setProgressVisible(false);
							  }
						  })
						  .as(autoDisposeUntilDestroy())
						  .subscribe(new Consumer<MResponse<RoleResult>>()
						  {
							  @Override
							  public void accept(MResponse<RoleResult> response) throws Exception
							  {
								  hideProgress();
								  if (response.getCode() == 0)
									  bindRole(response.getData().role);
								  else
									  ToastUtil.showToast(UserProfileActivity.this,response.getMessage());
							  }
						  }, new Consumer<Throwable>()
						  {
							  @Override
							  public void accept(Throwable e) throws Exception
							  {
								  hideProgress();
								  ToastUtil.showToast(UserProfileActivity.this,e.getLocalizedMessage());
							  }
						  });
		// Sets the "skip_nick_name" private flag to true every time the screen is created,
		// whatever the load result.
		PrivatePreferences.setPrivateBoolean(this,"skip_nick_name",true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws from the current Role whenever the screen comes back to the front; before the
		// first load it does nothing.
		refreshViews();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Adapter positions of the rows whose right-hand text refreshViews updates; setupItems
	 * rebuilds this list.
	 */
	private List<Integer> refreshIndexes = new ArrayList<>();

	/**
	 * One listener is shared by every birthday dialog; it reads the Role at the time the date is
	 * set.
	 */
	private DateSetListener dateSetListener = new DateSetListener();

	private class DateSetListener implements DatePickerDialog.OnDateSetListener
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
		{
			
			// DatePicker months are zero-based, so year 1990, month 0, day 5 becomes "1990-01-05".
			final String date = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
			final Role  role = getRole();
			if (role == null) return;
			final ModifyUserParam param = ModifyUserParam.who(role.id).modifyBirthday(date);
			modifyUser(param, new Runnable()
			{
				@Override
				public void run()
				{
					setBirthday(role, date);
					refreshViews();
				}
			});
		}
	}
	
	/**
	 * Writes the new avatar URL into the contacts manager's record for the signed-in user; nothing
	 * happens if no record is found.
	 */
	private void updateContactAvatar(String avatarUrl)
	{
		WelretraContactUser contactUser = ContactsManager.getInstance().findContactUser(UserSessionManager.getInstance(
				getApplicationContext()).getUserId());
		if (contactUser != null)
		{
			contactUser.setAvatar(avatarUrl);
		}
	}

	private void bindRole(Role role)
	{
		// Must be assigned before setupItems, because createCountryItem reads role.countryname.
		this.role = role;
		// A new adapter and a new set of rows are created each time a role is bound.
		adapter = new MultiTypeAdapter();
		adapter.register(new SpaceItem());
		adapter.register(new RowDelegate());
		setupItems();
		RecyclerView recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		recyclerView.addItemDecoration(new DividerDecoration(this, R.drawable.list_divider));
		recyclerView.setAdapter(adapter);
		
		backgroundView = findViewById(R.id.background);
		portraitView = findViewById(R.id.icon);
		nicknameView = findViewById(R.id.nickname);
		descriptionView = findViewById(R.id.description);
		genderView = findViewById(R.id.gender);
		
		portraitView.glideConfig = UrlImageView.GlideConfig.forActivity(this);
		portraitView.useDefaultOrnamentStyle();
		refreshViews();
	}
	
	/**
	 * The resulting order is avatar, background, spacer, nickname, description, spacer, gender,
	 * birthday, spacer, country, which is positions 0 to 9, so refreshIndexes becomes [3, 6, 7,
	 * 9].
	 */
	private void setupItems()
	{
		refreshIndexes.clear();
		List<Object> items = new ArrayList<>();
		
		avatarItem = createAvatarItem();
		items.add(avatarItem);
		items.add(createBackgroundItem());
		items.add(createSpacerConfig());
		
		nicknameItem = createNicknameItem();
		items.add(nicknameItem);
		descriptionItem = createDescriptionItem();
		items.add(descriptionItem);
		items.add(createSpacerConfig());
		
		genderItem = createGenderItem();
		items.add(genderItem);
		birthdayItem = createBirthdayItem();
		items.add(birthdayItem);
		
		items.add(createSpacerConfig());
		countryItem = createCountryItem();
		items.add(countryItem);
		
		refreshIndexes.add(items.indexOf(nicknameItem));
		refreshIndexes.add(items.indexOf(genderItem));
		refreshIndexes.add(items.indexOf(birthdayItem));
		refreshIndexes.add(items.indexOf(countryItem));
		
		adapter.setItems(items);
	}

	private RowItem createGenderItem()
	{
		// The dialog opens with the current gender selected. Tapping an option only updates
		// selectedGender; nothing is sent until confirm, and role.gender changes only after the
		// server accepts the new value.
		return createItem(R.string.setting_gender, null, new RowItem.RowItemListener()
        {
			@Override
			public void onClick(RowItem item)
			{
				final Role role = getRole();
				if (role == null) return;
				final int updatedGender = fromServerGender(role.gender);
				selectedGender = updatedGender;
				new AlertDialog.Builder(UserProfileActivity.this)
						.setTitle(R.string.setting_gender)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								final int                serverGender = toServerGender(selectedGender);
								final ModifyUserParam param = ModifyUserParam.who(role.id)
																			 .modifyGender(serverGender);
								modifyUser(param, new Runnable()
								{
									@Override
									public void run()
									{
										role.gender = serverGender;
										refreshViews();
									}
								});
							}
						})
						.setSingleChoiceItems(getGenderOptions(), updatedGender, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								selectedGender = which;
							}
						})
						.create()
						.show();
			}
		});
	}

	private RowItem createDescriptionItem()
	{
		return RowItem.RowItemBuilder.createLaunch(this, R.string.setting_description,
				UserDescriptionModifyActivity.class);
	}

	/**
	 * Guide mode is passed on to the nickname editor through the same extra key.
	 */
	private RowItem createNicknameItem()
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_GUIDE,guideMode);
		return RowItem.RowItemBuilder.createLaunchWithExtras(this, R.string.setting_nickname,
				NicknameModifyActivity.class,bundle);
	}

	private RowItem createCountryItem()
	{
		// Reads the role field directly, so bindRole has to have set it before setupItems runs.
		return createItem(R.string.setting_country, role.countryname, new RowItem.RowItemListener()
		{
			@Override
			public void onClick(RowItem item)
			{
				final Role role = getRole();
				if (role == null) return;
				// The current country is handed to the picker only when its code is non-empty;
				// otherwise the list opens with null.
				pickCountry(!TextUtils.isEmpty(role.countrycode)
					? new Country(role.countryname, role.countrycode)
					: null);
			}
		});
	}

	final Role getRole()
	{
		return role;
	}

	private RowItem createBirthdayItem()
	{
		return createItem(R.string.setting_birthday, null, new RowItem.RowItemListener()
		{
			@Override
			public void onClick(RowItem item)
			{
				final Role         role = getRole();
				if (role == null) return;
				
				Calendar           c           = Calendar.getInstance();
				// The dialog starts at the stored birthday and cannot go past the current time.
				c.setTimeInMillis(getBirthdayMillis(role));
				DatePickerDialog   dialog      = new DatePickerDialog(UserProfileActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, c.get(
						Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
				DatePicker         datePicker  = dialog.getDatePicker();
				datePicker.setMaxDate(System.currentTimeMillis());
				dialog.show();
			}
		});
	}

	private String formatBirthday(Role role)
	{
		return DateUtils.formatDate(this, getBirthdayMillis(role));
	}

	// The stored birthday is an offset from the parsed "1970-01-01" base time
	private long getBirthdayMillis(Role role)
	{
		return role.birthday + getBaseBirthday();
	}
	
	private void setBirthday(Role role, String date)
	{
		long millisecond = DateUtils.parseTimeMillis(getApplicationContext(), DateUtils.dateFormat,
				date);
		// Stores the birthday as an offset from the base time: if the base parses to B, a date
		// that parses to B + 86400000 is stored as 86400000.
		role.birthday = millisecond - getBaseBirthday();
	}
	

	private long getBaseBirthday()
	{
		// The base is parsed with the same format as setBirthday, so it cancels out when
		// setBirthday subtracts it and getBirthdayMillis adds it back.
		return DateUtils.parseTimeMillis(this, DateUtils.dateFormat, "1970-01-01");
	}

	private RowItem createBackgroundItem()
	{
		return createItem(R.string.setting_background, null, new RowItem.RowItemListener()
		{
			@Override
			public void onClick(RowItem item)
			{
				pickImage(REQUEST_BACKGROUND);
			}
		});
	}

	private RowItem createAvatarItem()
	{
		return createItem(R.string.setting_avatar, null, new RowItem.RowItemListener()
		{
			@Override
			public void onClick(RowItem item)
			{
				pickImage(REQUEST_AVATAR);
			}
		});
	}

	private SpaceItem.SpaceItemConfig createSpacerConfig()
	{
		return new SpaceItem.SpaceItemConfig(10, 0);
	}
	
	/**
	 * Copies the Role into the rows first, then notifies only the rows listed in refreshIndexes,
	 * then fills the header views and their click handlers.
	 */
	final void refreshViews()
	{
		final Role role = getRole();
		if (role == null) return;
		
		if (nicknameItem != null) nicknameItem.rightText = role.nickname;
		// genderItem and birthdayItem are created in the same bindRole call that sets role, so a
		// non-null role means they exist.
		genderItem.rightText = getGenderLabel(role.gender);
		birthdayItem.rightText = formatBirthday(role);
		for (int i = 0; i < refreshIndexes.size(); i++){
			adapter.notifyItemChanged(refreshIndexes.get(i));
		}
		
		nicknameView.setText(role.nickname);
		// Tapping the header nickname or description acts the same as tapping the matching row.
		nicknameView.setOnClickListener(v -> {
			if (nicknameItem != null) nicknameItem.dispatchClick();
		});
		
		if (TextUtils.isEmpty(role.synopsis)) {
			descriptionView.setText(R.string.empty_user_description);
		}
		else{
			descriptionView.setText(role.synopsis);
		}
		descriptionView.setOnClickListener(v -> {
			if (descriptionItem != null) descriptionItem.dispatchClick();
		});
		
		genderView.setImageResource(FansFormatter.getGenderIcon(role.gender));
		portraitView.bindUser(role.id, role.avatarurl);
		loadImage(role.backgroundimage, R.mipmap.mine_default_bg, backgroundView);
		// With an avatar URL, tapping the portrait opens the image full screen; without one, it
		// acts like the avatar row and starts picking an image.
		if (!TextUtils.isEmpty(role.avatarurl))
		{
			portraitView.setOnClickListener(v -> ImagesActivity.launchWithImage(this, portraitView, role.avatarurl));
		}
		else
		{
			portraitView.setOnClickListener(v -> {
				if (avatarItem != null) avatarItem.dispatchClick();
			});
		}
		if(countryItem!=null)
		countryItem.rightText = role.countryname;
	}
	
	private String getGenderLabel(int gender)
	{
		// 0 is unknown, 1 is male, and any other value (2, or even 5) is shown as female.
		return getString(gender == 0
				? R.string.gender_unknown
				: gender == 1
						? R.string.gender_male
						: R.string.gender_female);
	}

	private RowItem createItem(int labelTextid, String rightText, RowItem.RowItemListener clickListener)
	{
		RowItem item = RowItem.RowItemBuilder.create(this, labelTextid, clickListener);
		item.rightText = rightText;
		return item;
	}
	
	private void loadImage(String path, int placeholder, final ImageView imageView)
	{
		// An empty or null path shows the placeholder directly without starting a load.
		if (TextUtils.isEmpty(path))
		{
			imageView.setImageResource(placeholder);
		}
		else
		{
			GlideHelper.with(this)
					   .load(UrlHelper.resolveUrl(path))
					   .placeholder(placeholder)
					   .into(new SimpleTarget<Drawable>()
					   {
						   // The loaded drawable is set on the view by hand when Glide delivers it
						   // through this target.
						   @Override
						   public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
						   {
							   imageView.setImageDrawable(resource);
						   }
					   });
		}
	}
	
	@Override
	protected void onActivityResultFallback(int requestCode, int resultCode, Intent data)
	{
		// Receives results that no registered handler took; any RESULT_OK redraws from the current
		// Role.
		if (resultCode == RESULT_OK)
		{
			refreshViews();
		}
	}
	
	private void pickCountry(final Country country)
	{
		// attach opens the country list with the current country, and onResult reads the chosen
		// Country from the "country" extra; a cancelled or empty result changes nothing.
		registerActivityResultHandler(new ActivityResultHandler()
		{
			@Override
			public void attach(BaseActivity activity)
			{
				CountryListActivity.start(activity, REQUEST_COUNTRY, country);
			}
			
			@Override
			public void onResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					final Country country = data.getParcelableExtra("country");
					if(country==null)return;
					final ModifyUserParam param = ModifyUserParam.who(role.id)
																 .modifyCountry(country.getCode());
					// Code and name are written to the Role only after the server accepts the new
					// country code.
					modifyUser(param, () -> {
						role.countrycode = country.getCode();
						role.countryname = country.getName();
						UserProfileActivity.this.refreshViews();
					});
				}
			}
			
			@Override
			public int getResultCode()
			{
				return REQUEST_COUNTRY;
			}
		});
	}
	
	/**
	 * Shared by the gender, birthday and country edits. Progress shows on subscribe and hides on
	 * the first result or an error. On success the param is first applied to UserInfoCache and
	 * then onSuccess runs, so the local Role changes only after the server has accepted the
	 * change.
	 */
	private void modifyUser(final ModifyUserParam param, final Runnable onSuccess)
	{
		ApiClient.getService().modifyUser(param)
				 .compose(RxCompose.unwrapFileResponse())
				 .subscribe(new Observer<ApiSchedulers>()
				 {
					 @Override
					 public void onSubscribe(Disposable d)
					 {
						 showProgress();
					 }
					 
					 @Override
					 public void onNext(ApiSchedulers responseBody)
					 {
						 hideProgress();
						 UserInfoCache.getInstance().applyModifyParam(param);
						 if (onSuccess != null)
							 onSuccess.run();
					 }
					 
					 @Override
					 public void onError(Throwable e)
					 {
						 hideProgress();
						 ToastUtil.showToast(UserProfileActivity.this,e.getLocalizedMessage());
					 }
					 
					 @Override
					 public void onComplete()
					 {
					 }
				 });
	}

	@SuppressLint("AutoDispose")
	private void uploadImage(final int requestCode, final BaseImagePicker imagePicker, String path, String thumbnailPath)
	{
		Role role = getRole();
		if (role == null)
			return;
		final ModifyUserParam param = ModifyUserParam.who(role.id);
		// A background request sets only the background image; any other request code sets both
		// the icon and its thumbnail.
		if (requestCode == REQUEST_BACKGROUND)
			param.modifyBackgroundImage(path);
		else
			param.modifyIcon(path, thumbnailPath);
		ApiClient.getService().modifyUser(param)
				 .compose(RxCompose.unwrapFileResponse())
				 .subscribe(new Observer<ApiSchedulers>()
				 {
					 @Override
					 public void onSubscribe(Disposable d)
					 {
						 
					 }
					 
					 @Override
					 public void onNext(ApiSchedulers responseBody)
					 {
						 hideProgress();
						 UserInfoCache.getInstance().applyModifyParam(param);
						 final Role role = getRole();
						 if (role == null)
							 return;
						 
						 if (requestCode == REQUEST_BACKGROUND)
						 {
							 role.backgroundimage = param.backgroundimage;
							 // Shows the local file decoded from the picker right away, so the new
							 // image does not have to be downloaded again.
							 backgroundView.setImageBitmap(decodeBitmap(imagePicker.getImagePath
									 ()));
						 }
						 else
						 {
							 role.avatarurl = param.avatarurl;
							 role.thumbavatarurl = param.thumbavatarurl;
							 portraitView.setImageBitmap(decodeBitmap(imagePicker.getImagePath()));
							 // Now that an avatar URL exists, tapping the portrait opens it full
							 // screen instead of starting a new pick.
							 portraitView.setOnClickListener(v -> ImagesActivity.launchWithImage
									 (UserProfileActivity.this, portraitView, role.avatarurl));
							 updateContactAvatar(param.avatarurl);
						 }
						 refreshViews();
					 }
					 
					 @Override
					 public void onError(Throwable e)
					 {
						 hideProgress();
						 ToastUtil.showToast(UserProfileActivity.this,e.getLocalizedMessage());
					 }
					 
					 @Override
					 public void onComplete()
					 {
						 // Cached files are deleted only when the request completes, after the
						 // local file has been decoded; an error leaves them in place.
						 imagePicker.deleteCachedFiles();
					 }
				 });
	}
	
	private Bitmap decodeBitmap(String path)
	{
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}
	
}
