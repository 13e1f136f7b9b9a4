/*
 * Lets the user write text about a post and send it either as a comment or, when the forward box
 * is ticked, as a forward of that post. initViews reads whether the channel is private, which
 * disables forwarding, and ties the send menu item's enabled state to the input text. Tapping send
 * shows a progress dialog and calls one of the two requests. On success the screen posts EventBus
 * events for other screens and finishes; on failure it shows the message and stays open.
 */
package com.welretra.radella.ui.home;

import android.databinding.DataBindingUtil;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseProgressActivity;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.CommentBeanRequest;
import com.welretra.radella.model.bean.CommentListBean;
import com.welretra.radella.model.bean.Feeds;
import com.welretra.radella.model.bean.ForwardBean;
import com.welretra.radella.model.bean.PostBeanResult;
import com.welretra.radella.model.event.PostSuccessEvent;
import com.welretra.radella.model.event.RefreshPostEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * comment activity, in which the user publishes a comment on a post
 * or forwards the post with the comment, depending on the checkbox
 */
public class CreateCommentActivity extends BaseProgressActivity {

    private EditText commentInput;
    private AppCompatCheckBox forwardCheckBox;
    private MenuItem sendMenuItem;
    /**
     * Taken from the "isPrivateChannel" extra, false when missing; when true the forward checkbox
     * is forced off and locked.
     */
    private boolean privateChannel;


    @Override
    public void inflateContentView() {
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_create_comment, container,true);
    }

    @Override
    public void initViews() {

        privateChannel = getIntent().getBooleanExtra("isPrivateChannel",false);

        setTitle(getString(R.string.title_comment_no_s));

        commentInput = findViewById(R.id.et_comment);
        forwardCheckBox = findViewById(R.id.checkbox_forward);

        if (privateChannel){
            //if privateChannel, forwarding is not allowed;
            forwardCheckBox.setChecked(false);
            forwardCheckBox.setEnabled(false);
            forwardCheckBox.setClickable(false);
        }

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher can fire before onCreateOptionsMenu has stored the send item, so a
                // null item is skipped; onCreateOptionsMenu then sets the initial state itself.
                if (sendMenuItem == null) {
                    return;
                }
                // Only an empty string disables sending; text made only of spaces still enables
                // it.
                if (TextUtils.isEmpty(s.toString())) {
                    sendMenuItem.setEnabled(false);
                } else {
                    sendMenuItem.setEnabled(true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comment, menu);
        // The send item is taken as the first item of menu_comment. It starts enabled only if the
        // input already holds text.
        sendMenuItem = menu.getItem(0);
        sendMenuItem.setEnabled(!TextUtils.isEmpty(commentInput.getText()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_comment:

                // The progress dialog shown here is hidden in both callbacks of both requests, on
                // success and on failure.
                showProgressDialog();
                if (forwardCheckBox.isChecked()){
                    submitForward();
                } else {
                    submitComment();
                }
                break;
        }

        // Every item, including send, is also passed to the base class, and its return value is
        // used.
        return super.onOptionsItemSelected(item);
    }

    private void submitComment() {
        // The "id" extra names the commented post; the poster is the signed-in user's id as a
        // string.
        String post = getIntent().getStringExtra("id");
        CommentBeanRequest commentBeanRequest = new CommentBeanRequest();
        commentBeanRequest.setPost(post);
        commentBeanRequest.setPoster(String.valueOf(UserSessionManager.getInstance(this).getUserId()));
        commentBeanRequest.setContent(commentInput.getText().toString());
        ApiService2.getInstance().createComment(commentBeanRequest).enqueue(new ApiCallback<CommentListBean.CommentBean>() {

            @Override
            public void onSuccess(CommentListBean.CommentBean commentResult) {

                hideProgressDialog();
                // RefreshPostEvent goes out before finish; on failure the activity stays open and
                // the typed text remains.
                EventBus.getDefault().post(new RefreshPostEvent());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                hideProgressDialog();
                showToast(msg);
            }
        });
    }

    private void submitForward(){
        // A forward uses different extras from a comment: "forwardPostId" for the forwarded post
        // and "forwardId" for the forwarded identity.
        String realPost = getIntent().getStringExtra("forwardPostId");
        String forwardId = getIntent().getStringExtra("forwardId");
        ForwardBean forwardBean = new ForwardBean();
        forwardBean.setPoster(String.valueOf(UserSessionManager.getInstance(this).getUserId()));
        forwardBean.setForwardedPost(realPost);
        forwardBean.setContent(commentInput.getText().toString());
        forwardBean.setForwardedIdentity(forwardId);

        ApiService2.getInstance().forwardPost(forwardBean).enqueue(new ApiCallback<PostBeanResult>() {
            @Override
            public void onSuccess(PostBeanResult postBean) {
                hideProgressDialog();
                // The returned post is wrapped in a FeedsItem marked followed but not liked or
                // favorited and sent as PostSuccessEvent, then RefreshPostEvent is posted, and
                // only then does the activity finish.
                PostSuccessEvent event = new PostSuccessEvent();
                Feeds.FeedsItem feedsItem = new Feeds.FeedsItem();
                feedsItem.setPost(postBean);
                feedsItem.setFollowed(true);
                feedsItem.setFavorite(false);
                feedsItem.setLiked(false);
                event.setEvent(feedsItem);
                EventBus.getDefault().post(event);
                EventBus.getDefault().post(new RefreshPostEvent());
                finish();
            }

            @Override
            public void onFailure(String msg) {
                hideProgressDialog();
                showToast(msg);
            }
        });
    }
}
