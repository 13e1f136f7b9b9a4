/*
 * Sign-up step that shows a paged two-column grid of labels fetched with getLabelDicts. Checking
 * or unchecking a label updates selectedLabels, which drives the count text and the next menu
 * item. Submitting sends one URL per selected label as a plain-text body. After a successful save
 * the screen opens a pending channel, a pending post or WelretraActivity, then posts
 * AuthorizeEvent so subscribers such as AddFriendActivity close, and finishes. Back does nothing
 * here.
 */
package com.welretra.radella.ui.authorize;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.base.BaseListActivity;
import com.welretra.radella.base.LoadMoreAdapter;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.model.event.AuthorizeEvent;
import com.welretra.radella.ui.contacts.channel.ChannelActivity;
import com.welretra.radella.ui.post.postdetail.PostDetailActivity;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.widget.NpaGridLayoutManager;
import com.welretra.radella.widget.decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HobbyActivity extends BaseListActivity {
    /**
     * Set to "hobby" by initType; a subclass that overrides initType sets its own value.
     */
    protected String type = null;
    protected ArrayList<LabelsBean.Labels> labelList;
    /**
     * Null until onCreateOptionsMenu runs. The label callback calls setEnabled on it, so
     * selections rely on the menu already existing.
     */
    protected MenuItem nextMenuItem = null;
    protected ArrayList<LabelsBean.Labels> selectedLabels;

    private TextView nextText;
    private TextView countText;

    /** A channel or post to open once sign-up ends (RadellaApplication kept them; it stays out). */
    public static String pendingChannelId;
    /**
     * Must hold decimal digits when set, since the success path passes it to Long.parseLong.
     */
    public static String pendingPostId;

    @Override
    protected void setupWindow() {
        // KitKat and later get a translucent status bar. On Lollipop and later that flag is
        // cleared again and replaced by a transparent status bar drawn behind a full-screen,
        // stable layout. The orientation is locked to portrait before the base setup runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.setupWindow();
    }

    @Override
    public void initLayout() {
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_hobby_list, contentContainer, true);
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView.setBackgroundColor(Color.WHITE);
        startPage = 0;
        // pageSize 12 is sent with every getLabelDicts request.
        pageSize = 12;
        nextButton.setEnabled(false);
        EventBus.getDefault().register(this);
        selectedLabels = new ArrayList<>();
        setTitle(getString(R.string.hobby));
        // setMargins takes pixels, so these margins are not scaled by screen density, unlike the
        // dpToPx insets below.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nextButton.getLayoutParams();
        layoutParams.setMargins(5, 10, 5, 5);
        initType();
        lastPosition = -1;
        toolbar.setNavigationIcon(null);
        initPaging();
        // With the toolbar hidden, tv_next below submits through the same submitLabels path as the
        // menu item.
        toolbar.setVisibility(View.GONE);
        recyclerView.addItemDecoration(new SpacingItemDecoration(this));
        toolbar.setContentInsetsRelative(AppUtils.dpToPx(this, 16.0F), AppUtils.dpToPx(this, 16.0F));
        nextText = findViewById(R.id.tv_next);
        countText = findViewById(R.id.tv_count);

        // The count starts at 0 and is rewritten on every selection change.
        countText.setText(String.format(getString(R.string.hobby_count), 0));
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting with nothing selected only shows an error. The menu path has no such
                // check, but its item stays disabled while the selection is empty.
                if (selectedLabels.size() == 0) {
                    showError(getString(R.string.choose_one));
                } else {
                    submitLabels();
                }
            }
        });

    }

    protected void initType() {
        type = "hobby";
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        labelList = new ArrayList<>();
        return new LabelsAdapter(labelList, new LabelsAdapter.LabelSelectListener() {
            @Override
            public void onLabelSelected(boolean isChecked, LabelsBean.Labels labels) {
                // remove drops the first element equal to labels. For example, checking three
                // labels and unchecking one leaves size 2, so the menu item stays enabled and the
                // count shows 2; unchecking all of them disables the item.
                if (isChecked) selectedLabels.add(labels);
                else selectedLabels.remove(labels);

                if (selectedLabels.size() > 0) {
                    nextMenuItem.setEnabled(true);
                } else {
                    nextMenuItem.setEnabled(false);
                }

                countText.setText(String.format(getString(R.string.hobby_count), selectedLabels.size()));
            }
        });
    }

    @Override
    protected void loadData(final int offset) {
        // An offset of 0 or less starts over, so a reload from the first page does not append to
        // old rows.
        if (offset <= 0) {
            labelList.clear();
        }
        ApiService2.getInstance().getLabelDicts(offset + "", pageSize + "")
                .enqueue(new ApiCallback<LabelsBean>() {
                    @Override
                    public void onSuccess(LabelsBean labelsBean) {
                        // Each label takes its name from its wrapper's text before being added. A
                        // non-empty page calls onLoadFinished(false). An empty page, a missing
                        // _embedded or labelDicts, and a failure all call onLoadFinished(true).
                        if (labelsBean.get_embedded() != null && labelsBean.get_embedded().getLabelDicts() != null) {
                            List<LabelsBean.LabelsWithLanguage> labels = labelsBean.get_embedded().getLabelDicts();
                            for (int i = 0; i < labels.size(); i++) {
                                labels.get(i).getLabel().setName(labels.get(i).getText());
                                labelList.add(labels.get(i).getLabel());
                            }
                            if (labels.size() == 0) {
                                onLoadFinished(true);
                            } else {
                                onLoadFinished(false);
                            }
                        } else onLoadFinished(true);
                    }

                    @Override
                    public void onFailure(String message) {
                        showError(message);
                        onLoadFinished(true);
                    }
                });
    }

    @Override
    protected void initLayoutManager() {
        // Two columns; position 0 spans both, and so does the last position when the adapter is a
        // LoadMoreAdapter that hasMore. For example, 14 items with more to load make positions 0
        // and 13 full width and give every other item one column.
        layoutManager = new NpaGridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 || (adapter instanceof LoadMoreAdapter && (((LoadMoreAdapter) adapter).hasMore() && position == adapter.getItemCount() - 1)))
                    return ((GridLayoutManager) layoutManager).getSpanCount();
                else return 1;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        // Kept for the selection callback and disabled until a label is checked.
        nextMenuItem = menu.findItem(R.id.next);
        nextMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.next:
                submitLabels();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void submitLabels() {
        // Without a current user, no labels are sent and logout is called instead.
        if (UserSessionManager.getInstance(this).getCurrentUser() == null) {
            UserSessionManager.getInstance(this).logout(this).subscribe();
        } else {
            // Builds one line per label, each ending in a newline. For example, ids 4 and 9 give
            // BASE_URL + "/labels/4" and BASE_URL + "/labels/9" on two lines, sent as text/plain.
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < selectedLabels.size(); i++) {
                stringBuffer.append(ApiService2.BASE_URL + "/labels/" + selectedLabels.get(i).getId() + "\n");
            }

            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("text/plain"), stringBuffer.toString());
            ApiService2.getInstance().submitHobbies(String.valueOf(UserSessionManager.getInstance(this).getUserId()), requestBody).enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // A pending channel wins over a pending post; with neither, the main screen
                    // opens.
                    if (!TextUtils.isEmpty(pendingChannelId)) {
                        ChannelActivity.start(HobbyActivity.this, pendingChannelId);
                    } else if (!TextUtils.isEmpty(pendingPostId)) {
                        PostDetailActivity.start(HobbyActivity.this, Long.parseLong(pendingPostId), 0L);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(HobbyActivity.this, WelretraActivity.class);
                        startActivity(intent);
                    }
                    // Posted after the next screen starts. Subscribers such as AddFriendActivity
                    // finish, and this screen both receives the event and finishes itself on the
                    // next line.
                    EventBus.getDefault().post(new AuthorizeEvent());
                    finish();
                }

                @Override
                public void onFailure(String message) {
                    // On failure the selection stays as it was, so the user can retry.
                    showError(message);
                }
            });
        }
    }

    /**
     * Also finishes this screen when another screen posts AuthorizeEvent.
     */
    @Subscribe
    public void onEvent(AuthorizeEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this screen
    }
}
