/*
 * Shows a user's profile and lets it be edited in place. onCreate binds a UserInfoBean from the
 * "user" intent extra into a data-binding layout, then setupListeners wires the country picker,
 * background and avatar image picking, birthday and gender dialogs, and three sharing switches.
 * Each sharing switch sends a one-attribute update through ApiService2 and posts the returned bean
 * as a ModifyUserInfo event, which this activity also receives in onEvent to rebind its views. The
 * country list is read from a CSV asset on a background thread into the list already held by the
 * dialog's adapter. Scrolling fades the app bar and status bar between transparent and the theme
 * colour through the titleBarAlpha property.
 */
package com.welretra.radella.ui.mine;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Keep;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.model.AccountManager;
import com.welretra.radella.base.BaseActivity;
import com.welretra.radella.databinding.ChooseCountryBinding;
import com.welretra.radella.databinding.UserInfoBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.event.ModifyUserInfo;
import com.welretra.radella.model.request.CountryBean;
import com.welretra.radella.ui.authorize.CountryAdapter;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.util.DateUtils;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.ThemeUtils;
import com.welretra.radella.utils.binding.BindingListener;
import com.welretra.radella.widget.DialogBuilder;
import com.welretra.radella.widget.ObservableScrollView;
import com.welretra.radella.widget.StringArrayAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.locale.LocaleManager;
import app.network.ApiConfig;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoActivity extends BaseActivity {

    /**
     * Generated binding for activity_user_info; assigned in onCreate and read by nearly every
     * handler below, so none of them may run before onCreate sets it.
     */
    UserInfoBinding binding = null;

    /**
     * The profile being shown; it comes from the "user" extra, is replaced by onEvent and
     * onRestoreInstanceState, and is changed in place by the pickers, switches and dialogs.
     */
    protected UserInfoBean userInfo = null;
    protected AlertDialog countryDialog = null;
    /**
     * Backing list of the country adapter; created empty in initCountryDialog and filled by the
     * CSV loader's onNext. An empty search query hands this same list to the adapter.
     */
    protected ArrayList<CountryBean> countries;
    protected CountryAdapter countryAdapter = null;
    /**
     * Assigned on the loader's background thread just before sorting, so it stays null until the
     * CSV has been read.
     */
    protected CountryBean.CountryBeanComparator countryComparator = null;
    protected View countryView = null;
    protected BackgroundPicker backgroundPicker;
    protected AvatarPicker avatarPicker;
    /**
     * Routes the next path delivered to imagePicker's callback: true stores it as the avatar,
     * false as the background. It is set before each hand-off to imagePicker.
     */
    protected boolean uploadingAvatar = false;
    /**
     * Local paths of the last picked background and avatar; the previous file is deleted when a
     * new path arrives, and both are deleted in finish, so at most one file of each kind is kept.
     */
    protected String backgroundImagePath;
    protected String avatarImagePath;
    /**
     * Static, so the snapshot from getViewBitmap outlives the call and can be reached without an
     * instance; onDestroy recycles it and resets it to null.
     */
    public static Bitmap cacheBitmap = null;
    /**
     * One evaluator shared by every title animator; it interpolates each ARGB channel separately,
     * so a fade from 0 to the theme colour changes alpha and colour together.
     */
    protected static final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    com.d.a.g imagePicker;

    protected ObjectAnimator titleAnimator;

    /**
     * Last visibility applied by updateTitleBar; it prevents restarting the fade while the scroll
     * position stays on the same side of the threshold.
     */
    private boolean titleBarVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, content is laid out behind a transparent status bar, so the
        // colour set by setTitleBarAlpha on the app bar also shows where the status bar is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_info);
        binding.appBar.setBackgroundColor(ThemeUtils.getThemeColor(this));
        ViewCompat.setElevation(binding.appBar, 0);
        // Colour 0 makes the app bar, toolbar and status bar fully transparent, replacing the
        // theme colour set just above.
        setTitleBarAlpha(0);
        // gotoModifyUser writes the same "user" key; a missing extra yields an empty bean, so
        // later getters still have an object.
        userInfo = (UserInfoBean) getIntent().getSerializableExtra("user");
        if (userInfo == null) {
            userInfo = new UserInfoBean();
        }
        setTitle(R.string.my_profile);
        binding.toolbar.setTitle(R.string.my_profile);
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(binding.toolbar);
        // bindUserInfo runs before setupListeners, so its setChecked calls on the three switches
        // happen while no change listener is attached and send no update requests.
        bindUserInfo();
        setupListeners();
        // When isSelfProfile is false, the title bar starts hidden and the scroll listener below
        // toggles it.
        if (!binding.isSelfProfile()) {
            binding.titleBar.setVisibility(View.INVISIBLE);
        }
        binding.scrollView.addScrollListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // The threshold is the title bar's own height. With a 168 px bar, y = 200 makes it
                // visible and y = 100 hides it again.
                int offset = binding.titleBar.getHeight();
                if (!binding.isSelfProfile()) {
                    updateTitleBar(y >= offset);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume; the preference flag checked inside limits the dialog to one
        // appearance.
        showSharePhoneDialog();
    }

    @Override
    public void finish() {
        // Picked images not yet saved are removed whenever the activity finishes, including
        // through the back arrow and clickBack.
        deleteTempFile(backgroundImagePath);
        deleteTempFile(avatarImagePath);
        super.finish();
    }

    /**
     * Pushes userInfo into the layout and seeds one BindingListener per text field with its
     * current value. onEvent calls this again with the bean returned by the server.
     */
    protected void bindUserInfo() {
        // Do binding
        binding.setUserInfo(this.userInfo);
        binding.setEditable(false);
        binding.setIdentityEditable(false);
        BindingListener usernameListener = new BindingListener();
        usernameListener.set(userInfo.getUsername());
        binding.setUsernameListener(usernameListener);
        BindingListener synopsisListener = new BindingListener();
        synopsisListener.set(userInfo.getSynopsis());
        binding.setSynopsisListener(synopsisListener);
        BindingListener cityListener = new BindingListener();
        cityListener.set(userInfo.getCity());
        binding.setCityListener(cityListener);
        BindingListener hobbyListener = new BindingListener();
        hobbyListener.set(userInfo.getHobby());
        binding.setHobbyListener(hobbyListener);
        BindingListener occupationListener = new BindingListener();
        occupationListener.set(userInfo.getOccupation());
        binding.setOccupationListener(occupationListener);
        // A null or non-positive birthday leaves the birthday text unset, so an epoch value of 0
        // counts as no birthday.
        if (userInfo.getBirthday() != null && userInfo.getBirthday() > 0) {
            binding.setBirthday(DateUtils.formatDate(this, userInfo.getBirthday()));
        }
        // A switch's change listener fires only when setChecked changes its state, so a rebind
        // with the value the switch already shows sends nothing.
        binding.locationSwitch.setChecked(userInfo.isSharingLocation());
        binding.phoneSwitch.setChecked(userInfo.isSharingPhoneNumber());
        binding.facebookSwitch.setChecked(userInfo.isFindByFacebook());
    }

    public void setupListeners() {
        // This must run before the loader below. It creates the countries list and countryAdapter,
        // which onNext fills and refreshes.
        this.initCountryDialog();
        {
            Observable.create(
                    new Observable.OnSubscribe<ArrayList<CountryBean>>() {
                        @Override
                        public void call(Subscriber<? super ArrayList<CountryBean>> subscriber) {
                            // Runs on a new thread. Each CSV row is read as ISO code, phone code
                            // and display name, in that order.
                            ArrayList<CountryBean> loaded = new ArrayList<>();
                            try {
                                InputStream inputStream = getResources().getAssets().open(AppUtils.getCountryFileName(UserInfoActivity.this));
                                com.csvreader.CsvReader reader = new com.csvreader.CsvReader(inputStream, ',', Charset.forName("utf-8"));
                                while (reader.readRecord()) {
                                    String[] record = reader.getValues();
                                    CountryBean country = new CountryBean();
                                    country.setIso(record[0]);
                                    country.setNicename(record[2]);
                                    country.setPhonecode(record[1]);
                                    loaded.add(country);
                                }
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            countryComparator = new CountryBean.CountryBeanComparator();
                            Collections.sort(loaded, countryComparator);
                            // Exactly one list is emitted and the stream completes; observeOn
                            // moves onNext to the main thread, where the adapter can be touched.
                            subscriber.onNext(loaded);
                            subscriber.onCompleted();
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<CountryBean>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onNext(ArrayList<CountryBean> countryBeans) {
                            // Appends into the list the adapter already holds and refreshes it;
                            // the adapter itself is not replaced.
                            countries.addAll(countryBeans);
                            countryAdapter.notifyDataSetChanged();
                        }
                    });
        }
        /*
            设置图片展示框属性
         */
        imagePicker = new com.d.a.g(this);
        imagePicker.a(com.d.a.b_2.a(this).getPath());
        imagePicker.a(800, 600);
        imagePicker.a(80);

        imagePicker.a(new com.d.a.g.a_2() {
            @Override
            public void a(String path) {

                // The callback receives the picked file path. uploadingAvatar, set just before
                // imagePicker was last given this activity, decides whether it becomes the
                // background or the avatar.
                if (!uploadingAvatar) {
                    // Use as background image
                    ImageBean background = new ImageBean();
                    background.setUrl(path);
                    userInfo.setBackgroundImage(background);
                    // The old temp file is deleted before the new path is stored, so repeated
                    // picks keep only the latest file.
                    deleteTempFile(backgroundImagePath);
                    backgroundImagePath = path;
                } else {
                    // Use as avatar image
                    deleteTempFile(avatarImagePath);
                    avatarImagePath = path;
                    ImageBean avatar = new ImageBean();
                    avatar.setUrl(path);
                    userInfo.setAvatar(avatar);
                    // Only the avatar view is refreshed here. A new background is stored in
                    // userInfo, but this callback updates no view for it.
                    binding.avatar.setUserInfo(userInfo);
                }
            }

            @Override
            public void a() {

            }
        });

        // View picker
        backgroundPicker = new BackgroundPicker(this, new BackgroundPicker.BackgroundPickerListener() {
            @Override
            public void onPickImage() {
                // Clearing the flag makes the returned path be treated as a background image.
                uploadingAvatar = false;
                imagePicker.a(UserInfoActivity.this);
                backgroundPicker.hide();

            }

            @Override
            public void onViewBackground() {
                if (userInfo.getBackgroundImage() != null) {
                    // A snapshot of the avatar container goes into the static cacheBitmap, and the
                    // return value is not used here. With no background image nothing opens, but
                    // the sheet still closes.
                    UserInfoActivity.getViewBitmap(binding.avatarContainer);
                    Intent intent = new Intent();
                    intent.putExtra("bg", userInfo.getBackgroundImage());
                    intent.setClass(UserInfoActivity.this, ModifyUserBgActivity.class);
                    startActivity(intent);
                }
                backgroundPicker.hide();
            }
        });

        // Avatar picker
        avatarPicker = new AvatarPicker(this, new AvatarPicker.AvatarPickerListener() {
            @Override
            public void onPickImage() {
                // Setting the flag makes the returned path be stored as the avatar.
                uploadingAvatar = true;
                imagePicker.a(UserInfoActivity.this);
                avatarPicker.hide();
            }

            //圆形图像开关
            @Override
            public void onRoundAvatarChanged(boolean roundAvatar) {
                // Updates the model and redraws the avatar at once; nothing is sent to the server
                // here.
                userInfo.setUsingRoundAvatar(roundAvatar);
                binding.avatar.setUserInfo(userInfo);
            }

        });

        ((RelativeLayout.LayoutParams) binding.avatarContainer.getLayoutParams()).setMargins(0,
                DensityUtils.getScreenHeight(this.getApplicationContext()) * 3 / 4 - DensityUtils.dp2px(this.getApplicationContext(), 43.0F), 0, 0);

        if (userInfo.getBackgroundImage() != null && userInfo.getBackgroundImage().getUrl() != null) {
        }

        // Optional views
        setupOptionalViews();
        // Unregistered in onDestroy. While registered, every ModifyUserInfo post reaches onEvent,
        // including posts this activity makes after a save.
        EventBus.getDefault().register(this);

        binding.facebookSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each switch updates the local bean first, then sends only its own attribute as
                // the string "true" or "false".
                userInfo.setFindByFacebook(isChecked);
                Map<String, String> attrs = new HashMap<>();
                attrs.put("findByFacebook", String.valueOf(isChecked));
                saveSharingSettings(attrs);
            }
        });
        binding.phoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                userInfo.setSharingPhoneNumber(isChecked);
                Map<String, String> attrs = new HashMap<>();
                attrs.put("sharingPhoneNumber", String.valueOf(isChecked));
                saveSharingSettings(attrs);
            }
        });
        binding.locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                userInfo.setSharingLocation(isChecked);
                Map<String, String> attrs = new HashMap<>();
                attrs.put("sharingLocation", String.valueOf(isChecked));
                saveSharingSettings(attrs);
            }
        });
    }

    /**
     * Shows a progress dialog, sends the given attributes as a partial update for this user id,
     * and hides the dialog on both outcomes. On success the returned bean is broadcast, and this
     * activity also receives it and rebinds.
     */
    private void saveSharingSettings(Map<String, String> attrs) {
        showProgressDialog();
        ApiService2
                .getInstance()
                .updateUserInfo(userInfo.getId(), attrs)
                .enqueue(new ApiCallback<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean userInfoBean) {
                        ModifyUserInfo event = new ModifyUserInfo();
                        event.setEvent(userInfoBean);
                        EventBus.getDefault().post(event);
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showErrorMessage(errorMsg);
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Builds the country dialog content once: an empty list, its adapter, a search field with an
     * icon hint, and an item click handler. It must run before the CSV loader, because onNext
     * writes into the list and adapter created here.
     */
    public void initCountryDialog() {
        countries = new ArrayList<>();
        countryView = LayoutInflater.from(this).inflate(R.layout.dialog_register_choose_country, null);
        ChooseCountryBinding countryBinding = DataBindingUtil.bind(countryView);
        // The RTL flag is true only when the saved language equals LocaleManager.ARABIC.
        countryBinding.setRtl(LocaleManager.getSavedLanguage(this) == LocaleManager.ARABIC);
        EditText editText = countryView.findViewById(R.id.et_search);
        ImageSpan imgSpan = new ImageSpan(this, R.drawable.search, ImageSpan.ALIGN_BOTTOM) {
            @Override
            public void draw(@androidx.annotation.NonNull Canvas canvas, CharSequence text, @androidx.annotation.IntRange(from = 0L) int start,
                             @androidx.annotation.IntRange(from = 0L) int end,
                             float x, int top, int y, int bottom,
                             @androidx.annotation.NonNull Paint paint) {
                Drawable drawable = getDrawable();
                canvas.save();
                int transY = 0;
                // Shifts the icon down by the gap between the line bottom and the icon bottom,
                // adjusted by half the difference between font height and icon height. Example:
                // bottom 60, bounds bottom 48, font height 40 and icon 48 give 12 - (20 - 24) =
                // 16.
                transY = (bottom - drawable.getBounds().bottom) -
                        ((paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top) / 2 - drawable.getIntrinsicHeight() / 2);
                canvas.translate(x, transY);
                drawable.draw(canvas);
                canvas.restore();
            }
        };
        // The ImageSpan below covers the first three characters, "pic", so the hint shows the
        // icon, a space and the localised search text.
        SpannableString spanStr = new SpannableString("pic " + this.getString(R.string.search));
        spanStr.setSpan(imgSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        editText.setHint(spanStr);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit, including when the field is cleared.
                filterCountries(s.toString());
            }
        });
        ListView listView = countryView.findViewById(R.id.lv_country);
        countryAdapter = new CountryAdapter(countries);
        listView.setAdapter(countryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The item comes from the adapter, so after filtering it is the filtered row, not
                // the row at this index in countries.
                CountryBean countryBean = (CountryBean) parent.getItemAtPosition(pos);

                // Only the country name is stored on the bean; the binding is not refreshed here.
                userInfo.setCountry(countryBean.getNicename());
                if (countryView != null) {
                    countryDialog.dismiss();
                }
            }
        });
    }

    public void setupOptionalViews() {
    }

    /**
     * An empty query sorts the full list itself and hands it to the adapter. Otherwise a new list
     * keeps the countries whose name starts with the query, ignoring case; for example, "ge" keeps
     * "Germany" but not "Algeria".
     */
    protected void filterCountries(String query) {
        ArrayList<CountryBean> filterCountries = new ArrayList<CountryBean>();
        if (TextUtils.isEmpty(query)) {
            filterCountries = countries;
        } else {
            filterCountries.clear();
            for (CountryBean tempCountry : countries) {
                if (tempCountry.getNicename().toLowerCase().startsWith(query.toString().toLowerCase())) {
                    filterCountries.add(tempCountry);
                }
            }
        }
        Collections.sort(filterCountries, countryComparator);
        countryAdapter.updateList(filterCountries);
    }

    /**
     * The dialog is created around the shared countryView on the first click and reused
     * afterwards, so the same search field and list come back each time.
     */
    public void clickChooseCountry(View view) {
        //点击时显示国家列表
        if (countryDialog == null) {
            AlertDialog.Builder builder = DialogBuilder.newBuilder(this, R.style.AppCompatAlertDialogStyleCountry);
            builder.setView(countryView);
            countryDialog = builder.create();
        }
        countryDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item goes to the superclass.
        boolean ret = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_edit:
                gotoModifyUser(null);
                break;
            case android.R.id.home:
                // Closing through finish also deletes the temporary image files.
                this.finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Sends the current, possibly locally changed, bean under the "user" key that onCreate reads.
     */
    public void gotoModifyUser(View view) {
        Intent intent = new Intent();
        intent.putExtra("user", this.userInfo);
        intent.setClass(this, ModifyUserInfoActivity.class);
        startActivity(intent);
    }

    public void clickChangeMobileNumber(View view) {
        // With no stored signed-in user, the session is logged out and nothing else happens.
        if (PrefUtils.getUserInfo() == null) {
            UserSessionManager.getInstance(this).logout(this).subscribe();
            return;
        }
        // On the own profile, the number editor opens with type "add" when no number is set and
        // "change" otherwise. Any other profile opens the identity variant with no type. Both use
        // request code 100, which onActivityResult reads back.
        if (PrefUtils.getUserInfo().getId().equals(userInfo.getId())) {
            String type = "change";
            if (userInfo.getMobilePhoneNumber() == null) {
                type = "add";
            }
            Intent intent = new Intent();
            intent.setClass(this, ModifyMobileNumberActivity.class);
            intent.putExtra("type", type);
            startActivityForResult(intent, 100);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ModifyIdentityMobileNumberActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    public void clickChangeBirthday(android.view.View view) {
        // create a new DatePicker
        final CalendarDatePickerDialogFragment.OnDateSetListener dateSetListener =
                new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The date comes from the picker. The time is set to 09:00 in the default
                        // time zone, while seconds and milliseconds keep their current values.
                        Calendar c = Calendar.getInstance();    //get calendar of the default timezone
                        c.set(Calendar.HOUR_OF_DAY, 9);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        c.getTimeInMillis();

                        userInfo.setBirthday(c.getTimeInMillis());
                        String date = DateUtils.formatDate(UserInfoActivity.this, c.getTimeInMillis());
                        binding.setBirthday(date);
                    }
                };
        // On Cancel
        CalendarDatePickerDialogFragment.OnDialogDismissListener dateCancelListener = new CalendarDatePickerDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss(DialogInterface dialog) {
                // 不处理取消
            }
        };
        CalendarDatePickerDialogFragment cal = new CalendarDatePickerDialogFragment();
        cal.setOnDateSetListener(dateSetListener);
        cal.setOnDismissListener(dateCancelListener);
        cal.setThemeDark(false);
        // Selectable dates run from the epoch instant up to now, so a future birthday cannot be
        // picked.
        cal.setDateRange(new MonthAdapter.CalendarDay(0L), new MonthAdapter.CalendarDay(System.currentTimeMillis()));//最小时间到现在
        cal.show(getSupportFragmentManager(), "DATE_PICKER_TAG");
    }

    public void clickChangeGender(android.view.View view) {
        final String[] gender = getResources().getStringArray(R.array.gender);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setAdapter(new StringArrayAdapter(gender), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice index maps by position in R.array.gender: 0 to "M", 1 to "F", and any
                // other index to "O".
                if (which == 0) {
                    userInfo.setGender("M");
                } else if (which == 1) {
                    userInfo.setGender("F");
                } else {
                    userInfo.setGender("O");
                }
            }
        });
        builder.show();
    }

    public void clickEditGoto(View view) {
        // Acts only when isSelfProfile is false; otherwise the tap does nothing.
        if (!binding.isSelfProfile()) {
            gotoModifyUser(view);
        }
    }

    public void clickModifyBg(View view) {
        // When isSelfProfile is true, the tap opens the background sheet; otherwise it opens the
        // full editor.
        if (binding.isSelfProfile()) {
            backgroundPicker.show();
        } else {
            gotoModifyUser(view);
        }
    }

    public void clickModifyIcon(View view) {
        if (binding.isSelfProfile()) {
            // This path skips the avatar sheet: the round avatar is turned off, and the flag
            // routes the returned path to the avatar before imagePicker is given this activity.
            userInfo.setUsingRoundAvatar(false);
            binding.avatar.setUserInfo(userInfo);
            uploadingAvatar = true;
            imagePicker.a(UserInfoActivity.this);
            avatarPicker.hide();
        } else {
            gotoModifyUser(view);
        }
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to imagePicker first, whatever its request code.
        imagePicker.a(requestCode, resultCode, data);
        // Request code 100 matches clickChangeMobileNumber. The number is read whenever data is
        // present, whatever the resultCode.
        if (requestCode == 100 && data != null) {
            userInfo.setMobilePhoneNumber(data.getStringExtra("phone_number"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // imagePicker saves its own state next to the bean, which is stored under "currentBean"
        // and read back in onRestoreInstanceState.
        imagePicker.a(state);
        state.putSerializable("currentBean", this.userInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        imagePicker.b(state);
        // Replaces the bean bound in onCreate with the saved one.
        this.userInfo = (UserInfoBean) state.getSerializable("currentBean");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are forwarded to imagePicker after the superclass handles them.
        imagePicker.a(requestCode, permissions, grantResults);

    }


    /*
     *   Save UserInfo
     */

    //更新多项个人信息
    protected void collectUserInfo() {
        // Copies the edited text and switch states into userInfo. Only the username is trimmed;
        // the other text fields are stored as typed.
        userInfo.setUsername(binding.username().get().trim());
        userInfo.setSynopsis(binding.synopsis().get());
        userInfo.setCity(binding.city().get());
        userInfo.setOccupation(binding.occupation().get());
        userInfo.setHobby(binding.hobby().get());
        userInfo.setSharingLocation(binding.locationSwitch.isChecked());
        userInfo.setSharingPhoneNumber(binding.phoneSwitch.isChecked());
        userInfo.setFindByFacebook(binding.facebookSwitch.isChecked());
    }

    // Save user info with the given images
    protected void saveUserInfo(HashMap<String, ImageBean> images) {
        collectUserInfo();
        // The keys "bg" and "icon" carry new images. A missing key keeps the existing image, with
        // AppUtils.stripUrlParams applied to its URL.
        if (images.get("bg") != null) {
            userInfo.setBackgroundImage(images.get("bg"));
        } else {
            if (userInfo.getBackgroundImage() != null) {
                String tmp = AppUtils.stripUrlParams(userInfo.getBackgroundImage().getUrl());
                userInfo.getBackgroundImage().setUrl(tmp);
            }
        }

        if (images.get("icon") != null) {
            userInfo.setAvatar(images.get("icon"));
        } else {
            if (userInfo.getAvatar() != null && !TextUtils.isEmpty(userInfo.getAvatar().getUrl())) {
                // The avatar URL is stripped only when it is longer than
                // ApiConfig.UPLOAD_BASE_URL; a URL of that length or shorter is sent unchanged.
                if (userInfo.getAvatar().getUrl().length() > ApiConfig.UPLOAD_BASE_URL.length()) {
                    String tmp = AppUtils.stripUrlParams(userInfo.getAvatar().getUrl());
                    userInfo.getAvatar().setUrl(tmp);
                }
            }
        }

        {
            // Sends the whole bean. Success goes to onUserInfoUpdated, which ends the activity;
            // failure only shows a snackbar and leaves the screen open.
            ApiService2
                    .getInstance()
                    .updateUserInfo(userInfo.getId(), userInfo)
                    .enqueue(new ApiCallback<UserInfoBean>() {
                        @Override
                        public void onSuccess(UserInfoBean userInfoBean) {
                            onUserInfoUpdated(userInfoBean);
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            showErrorMessage(errorMsg);
                        }
                    });
        }
    }

    /**
     * Updates the stored account, broadcasts the bean so that onEvent rebinds from it, and then
     * finishes.
     */
    public void onUserInfoUpdated(UserInfoBean resp) {
        AccountManager.getInstance().updateAccount(resp);
        ModifyUserInfo event = new ModifyUserInfo();
        event.setEvent(resp);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Null or empty paths and missing files are ignored, and the result of delete is not checked.
     */
    private void deleteTempFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Enables and builds the view's drawing cache and keeps the bitmap in cacheBitmap; the bitmap
     * can be null when the view has no size yet.
     */
    public static Bitmap getViewBitmap(View view) {
        view.setWillNotCacheDrawing(false);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        cacheBitmap = view.getDrawingCache();
        return cacheBitmap;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in setupListeners.
        EventBus.getDefault().unregister(this);
        // The static bitmap is recycled here, so any other holder of the same reference must be
        // finished with it by then.
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }


    @Subscribe
    public void onEvent(final ModifyUserInfo event) {
        // Refresh user info
        this.userInfo = event.getEvent();
        bindUserInfo();
    }

    public void showSharePhoneDialog() {
        // Shown only when phone sharing is off and the preference flag is unset. The flag is
        // written before the dialog shows, so dismissing it or choosing later still counts as
        // shown.
        if (!userInfo.isSharingPhoneNumber() && !PrefUtils.getBoolean("has_show_share_phone_dialog")) {
            PrefUtils.putBoolean("has_show_share_phone_dialog", true);

            // Show a alert dialog
            AlertDialog.Builder builder = DialogBuilder.newBuilder(this);
            builder.setMessage(R.string.share_phone_alert);
            builder.setNegativeButton(R.string.later, null);
            builder.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Map<String, String> attrs = new HashMap<>();
                    // Sends only sharingPhoneNumber=true; the switch changes when the resulting
                    // event rebinds the views.
                    attrs.put("sharingPhoneNumber", String.valueOf(true));
                    saveSharingSettings(attrs);
                }
            });
            builder.show();
        }
    }

    protected void showErrorMessage(String msg) {
        // Errors appear as a snackbar on the root view.
        AppUtils.showSnackbar(binding.rootView, msg);
    }

    /**
     * Elevation follows titleBarVisible as it was on entry: 12 when visible, 0 otherwise. The fade
     * runs only on a change, cancelling any running fade first. Becoming visible animates from 0
     * to the theme colour over 250 ms, and hiding runs the reverse.
     */
    public void updateTitleBar(boolean visible) {
        if (titleBarVisible) {
            ViewCompat.setElevation(binding.appBar, 12);
        } else {
            ViewCompat.setElevation(binding.appBar, 0);
        }
        if (titleBarVisible != visible) {
            titleBarVisible = visible;
            if (visible) {
                binding.titleBar.setVisibility(View.VISIBLE);
            } else {
                binding.titleBar.setVisibility(View.INVISIBLE);
            }
            if (titleAnimator != null) {
                titleAnimator.cancel();
            }
            int color = ThemeUtils.getThemeColor(this);
            // ObjectAnimator finds setTitleBarAlpha through the property name "titleBarAlpha", so
            // renaming that method stops the fade.
            titleAnimator = ObjectAnimator.ofInt(this, "titleBarAlpha", visible ? 0 : color, !visible ? 0 : color).setDuration(250);
            titleAnimator.setEvaluator(argbEvaluator);
            titleAnimator.start();
        }
    }

    @Keep
    public void setTitleBarAlpha(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
        binding.appBar.setBackgroundColor(color);
        binding.toolbar.setBackgroundColor(color);
    }

}
