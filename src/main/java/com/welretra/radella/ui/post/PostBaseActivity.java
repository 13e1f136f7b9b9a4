package com.welretra.radella.ui.post;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.widget.EditText;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.PostBean;
import com.welretra.radella.model.bean.PostBeanResult;
import com.welretra.radella.model.bean.TextPosition;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.event.PostSuccessEvent;
import com.welretra.radella.model.event.RefreshPostEvent;
import com.welretra.radella.ui.home.PostChooseFriendActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The base of the post screens: the screen's content (inflateContent(), then bindViews() finds the
 * text input), the post being built, the channel it goes to (the "channelId" extra of the
 * starters) and the mentioned users. Typing "@" opens the tag page (the friend picker); the picked
 * friends are added to the text as "@name" mentions, and while there are mentions the back arrow
 * returns to the tag page. The toolbar's post item sends (the subclass's onOptionsItemSelected).
 */
public abstract class PostBaseActivity extends BaseActivity2 {

    public enum MenuType {
        MENU_POST,
        MENU_TAG
    }

    protected static final String TAG = "PostBaseActivity-->>";

    protected ViewDataBinding binding;
    protected EditText contentInput;
    protected String channelId;
    protected final PostBean postBean = new PostBean();
    protected final ArrayList<TextPosition> selectedTags = new ArrayList<>();
    protected MenuType menuType = MenuType.MENU_POST;

    /** Puts the screen's layout into container. */
    public abstract void inflateContent();

    /** Finds the screen's views, contentInput among them. */
    public abstract void bindViews();

    @Override
    public void inflateBinding() {
        inflateContent();
    }

    @Override
    public void initViews() {
        bindViews();
        channelId = getIntent().getStringExtra("channelId");
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && before == 0 && s.charAt(start) == '@') {
                    goToTagPage();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_base, menu);
        return true;
    }

    /** Opens the tag page: the friends picked there are mentioned in the post. */
    public void goToTagPage() {
        PostChooseFriendActivity.startChooseFriends(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<UserInfoOtherBean> friends = (ArrayList<UserInfoOtherBean>) data.getSerializableExtra("result_friends");
            if (friends == null) {
                return;
            }
            // the "@" that opened the tag page is replaced by the mentions
            Editable text = contentInput.getText();
            if (text.length() > 0 && text.charAt(text.length() - 1) == '@') {
                text.delete(text.length() - 1, text.length());
            }
            for (UserInfoOtherBean friend : friends) {
                TextPosition tag = new TextPosition();
                tag.setText("@" + friend.getIdentity().getUsername());
                tag.setStart(text.length());
                text.append(tag.getText()).append(' ');
                tag.setEnd(tag.getStart() + tag.getText().length());
                tag.setBean(friend);
                selectedTags.add(tag);
            }
            menuType = selectedTags.isEmpty() ? MenuType.MENU_POST : MenuType.MENU_TAG;
        }
    }

    /** Only a signed-in user posts. */
    public boolean checkPostPermission() {
        return UserSessionManager.getInstance(this).getUserId() != UserSessionManager.NO_USER_ID;
    }

    /** The post was published: the feeds take it in (followed, not liked or favourited) and refresh. */
    public void handleResult(PostBeanResult result) {
        Feeds.FeedsItem item = new Feeds.FeedsItem();
        item.setPost(result);
        item.setFollowed(true);
        item.setFavorite(false);
        item.setLiked(false);
        PostSuccessEvent event = new PostSuccessEvent();
        event.setEvent(item);
        EventBus.getDefault().post(event);
        EventBus.getDefault().post(new RefreshPostEvent());
    }
}
