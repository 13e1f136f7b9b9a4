/*
 * Final step of adding an identity: the user picks a theme color not yet used, can make the
 * identity private with a four-character password, and submits. Submitting first uploads any
 * background and avatar images on an IO thread and swaps their paths for the URLs the upload
 * returns. It then sends userInfo to addUserInfo. On success it posts AddAccountEvent, records
 * private identities in AccountManager and finishes. The complete item stays disabled until a
 * valid color is picked and while a submit is in flight.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivityAddAccountNextBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.api.FileApi;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.AccountManager;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.event.AddAccountEvent;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.ThemeUtils;
import com.welretra.radella.utils.log.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AddAccountNextActivity extends BaseActivity2 {

    private static final String TAG = AddAccountNextActivity.class.getSimpleName();

    private ActivityAddAccountNextBinding binding = null;
    /**
     * Built on the first tap of the private option and then reused, so passwordInput keeps any
     * text typed earlier.
     */
    private AlertDialog dialog = null;
    private EditText passwordInput = null;
    private UserInfoBean userInfo = null;
    /**
     * Full palette from ThemeUtils; the grid shows only the subset built as available in
     * initViews.
     */
    private int[] colors = null;
    private ColorAdapter colorAdapter = null;
    private ArrayList<String> chosenColors = null;
    /**
     * Kept from onCreateOptionsMenu so that saveProfile and its failure paths can disable and
     * re-enable it directly.
     */
    private MenuItem completeItem = null;

    /**
     * Null until a grid cell is tapped, and while it is null isColorValid keeps the complete item
     * disabled.
     */
    private String themeColor = null;

    @Override
    public void inflateBinding() {
        binding = android.databinding.DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_add_account_next, container, true);
    }

    @Override
    public void initViews() {
        // The bean placed under "user" by start(), with image URLs that hold the paths recorded by
        // AddAccountActivity.
        userInfo = (UserInfoBean) getIntent().getSerializableExtra("user");
        // Each new identity starts public; clickIsPrivate is what can change this.
        userInfo.setPrivate(false);
        chosenColors = getIntent().getStringArrayListExtra("chosenColor");

        colors = ThemeUtils.getColors(this);

        // A set gives fast lookups for the per-color check in the loop below.
        Set<String> chosenColorSet = new LinkedHashSet<>();
        chosenColorSet.addAll(chosenColors);

        final List<Integer> available = new ArrayList<>();

        // only offer colors that no other identity uses yet
        for (int i = 0; i < colors.length; i++) {
            // The comparison uses the string form from ThemeUtils.toColorString, so chosenColors
            // must hold strings in that same format or no color is filtered out.
            if (!chosenColorSet.contains(ThemeUtils.toColorString(this, colors[i]))) {
                available.add(colors[i]);
            }
        }

        colorAdapter = new ColorAdapter(available);
        binding.colorGrid.setAdapter(colorAdapter);

        binding.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colorAdapter.setSelectedPosition(position);
                colorAdapter.notifyDataSetChanged();

                // position indexes available rather than colors, because the adapter was built
                // from available.
                final int color = available.get(position);
                themeColor = ThemeUtils.toColorString(AddAccountNextActivity.this, color);
                LogUtils.d(TAG, "select color: " + themeColor);
                // Triggers onPrepareOptionsMenu, which re-checks isColorValid now that themeColor
                // is set.
                supportInvalidateOptionsMenu();
            }
        });
    }

    public void clickIsPrivate(View view) {
        switch (view.getId()) {
            case R.id.rl_public:
                binding.setIsPrivate(false);
                userInfo.setPrivate(false);
                break;
            case R.id.rl_private:
                // The switch shows private at once, but userInfo only becomes private when the
                // dialog's confirm button accepts the password.
                binding.setIsPrivate(true);

                if (dialog == null) {
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_password, null);
                    passwordInput = dialogView.findViewById(R.id.et_password);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    builder.setView(dialogView);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    binding.setIsPrivate(false);
                                    userInfo.setPrivate(false);
                                }
                            })
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                // Only exactly four characters are accepted: "1234" passes, while
                                // "123" or "12345" show a toast and put both the switch and
                                // userInfo back to public.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //verify password
                                    if (passwordInput.getText().toString().length() == 4) {
                                        binding.setIsPrivate(true);
                                        userInfo.setPassword(passwordInput.getText().toString());
                                        userInfo.setPrivate(true);
                                    } else {
                                        showToast("密码长度不够~");
                                        binding.setIsPrivate(false);
                                        userInfo.setPrivate(false);
                                    }
                                }
                            })
                            .setCancelable(false);

                    // The dialog was made non-cancelable above, so it closes only through one of
                    // the two buttons, and each button handler sets both the switch and userInfo.
                    dialog = builder.create();
                }
                dialog.show();
                // Buttons exist only after show().
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.text_middle_gray));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        completeItem = menu.findItem(R.id.menu_complete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_complete:
                saveProfile();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.menu_complete);
            if (menuItem != null) {
                // Runs when the menu first appears and after each supportInvalidateOptionsMenu, so
                // the item turns on only once a valid color exists.
                menuItem.setEnabled(isColorValid());
            }
        }
        return true;
    }

    private boolean isColorValid() {
        // Example: "#1E88E5" passes, while null, "" or text without a leading "#" fails.
        return !(TextUtils.isEmpty(themeColor)) && themeColor.startsWith("#");
    }

    public void saveProfile() {
        if (completeItem != null) {
            // Disabled to block a second submit. The error paths enable it again.
            completeItem.setEnabled(false);
        }

        // Set before the uploads start, so the bean sent by saveUserInfo carries the chosen color.
        userInfo.setThemeColor(themeColor);

        showProgressDialog();
        // The "" value only starts the chain. map runs on Schedulers.io because the uploads use
        // blocking execute() calls, and the result returns on the main thread, where the
        // subscriber touches views.
        rx.Observable.just("")
                .map(new Func1() {
                    @Override
                    public Object call(Object input) {
                        return buildImageMap((String) input);
                    }

                    // uploads the local images and maps them to the returned urls
                    public HashMap<String, ImageBean> buildImageMap(String input) {
                        HashMap<String, ImageBean> imageBeanMap = new HashMap<>();
                        // Only an image with a URL is uploaded; that URL is the path recorded
                        // earlier, which AppUtils.toImagePart turns into a multipart part.
                        if (userInfo.getBackgroundImage() != null && userInfo.getBackgroundImage().getUrl() != null) {
                            String backgroundImageUrl = userInfo.getBackgroundImage().getUrl();
                            MultipartBody.Part file = AppUtils.toImagePart(backgroundImageUrl);
                            try {
                                ResponseBody responseBody = FileApi.getInstance().uploadImage(file).execute().body();
                                // The response body's text, decoded as UTF-8, is used as the
                                // uploaded image's URL.
                                String realImageUrl = new String(responseBody.bytes(), "UTF-8");
                                ImageBean realImageBean = new ImageBean();
                                realImageBean.setUrl(realImageUrl);
                                imageBeanMap.put("bg", realImageBean);
                            } catch (IOException e) {
                                // Wrapping the IOException lets RxJava route it to onError, which
                                // re-enables the complete item, so a failed upload stops the save
                                // before addUserInfo is called.
                                throw new RuntimeException(e);
                            }
                        }
                        // Runs after the background upload on the same thread, so if the
                        // background upload throws, the avatar is never uploaded.
                        if (userInfo.getAvatar() != null && userInfo.getAvatar().getUrl() != null) {
                            String avatarImageUrl = userInfo.getAvatar().getUrl();
                            MultipartBody.Part file = AppUtils.toImagePart(avatarImageUrl);
                            try {
                                ResponseBody responseBody = FileApi.getInstance().uploadImage(file).execute().body();
                                String realImageUrl = new String(responseBody.bytes(), "UTF-8");
                                ImageBean realImageBean = new ImageBean();
                                realImageBean.setUrl(realImageUrl);
                                // "bg" and "icon" are the keys that saveUserInfo reads.
                                imageBeanMap.put("icon", realImageBean);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        return imageBeanMap;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HashMap<String, ImageBean>>() {
                    @Override
                    public void onCompleted() {
                        // The progress dialog is hidden in onNext and shown again by saveUserInfo
                        // for the second request.
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        showToast(e.getMessage());
                        if (completeItem != null) {
                            completeItem.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNext(HashMap<String, ImageBean> imageMap) {
                        hideProgressDialog();
                        if (imageMap != null) {
                            saveUserInfo(imageMap);
                        }
                    }
                });
    }

    protected void saveUserInfo(HashMap<String, ImageBean> map) {
        showProgressDialog();

        // A missing "bg" key means no background URL existed to upload, so an existing bean's null
        // URL is turned into an empty one instead.
        if (map.get("bg") != null) {
            userInfo.setBackgroundImage(map.get("bg"));
        } else {
            if (userInfo.getBackgroundImage() != null) {
                userInfo.getBackgroundImage().setUrl("");
            }
        }
        if (map.get("icon") != null) {
            userInfo.setAvatar(map.get("icon"));
        } else {
            if (userInfo.getAvatar() != null) {
                userInfo.getAvatar().setUrl("");
            }
        }

        // Ties the new identity to the signed-in user's id from UserSessionManager, written as a
        // string.
        userInfo.setAccount(String.valueOf(UserSessionManager.getInstance(AddAccountNextActivity.this).getUserId()));

        LogUtils.d(TAG, "set user theme color: " + userInfo.getThemeColor());

        ApiService2.getInstance()
                .addUserInfo(userInfo)
                .enqueue(new ApiCallback<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean userInfoBean) {
                        // AddAccountActivity subscribes to this event and finishes, so both
                        // screens of the flow close.
                        EventBus.getDefault().post(new AddAccountEvent(userInfoBean));
                        if (userInfoBean.isPrivate()) {
                            // The account's identities (and so its count of private ones) grow by
                            // this one without refetching them.
                            AccountManager.getInstance().addAccount(userInfoBean);
                        }
                        finish();
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // The screen stays open on failure, and re-enabling the item lets the user
                        // submit again.
                        showToast(errorMessage);
                        hideProgressDialog();
                        if (completeItem != null) {
                            completeItem.setEnabled(true);
                        }
                    }
                });
    }

    public static void start(Context context, ArrayList<String> chosenColor, UserInfoBean userInfoBean) {
        Intent intent = new Intent();
        intent.setClass(context, AddAccountNextActivity.class);
        // Read back as a Serializable extra in initViews under "user".
        intent.putExtra("user", userInfoBean);
        intent.putStringArrayListExtra("chosenColor", chosenColor);
        context.startActivity(intent);
    }
}
