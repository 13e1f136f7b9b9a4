/*
 * Runs the waiting screen for a random match of one of three kinds, text chat, voice or video,
 * picked by matchType from the route. onCreate injects matchType, asks the view model to start
 * matching and observes its countdown, status, error and result; a result opens the chat or call
 * screen and finishes this one. While resumed it loops a waiting sound and listens for SDK command
 * messages, passing face chat commands on to FaceChatManager or answering busy. Leaving by back or
 * by an error tells the view model to stop matching.
 */
package com.welretra.radella.im.randomchat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.load.DecodeFormat;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.RandomMatchResult;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chat.chatui.ChatActivity;
import com.welretra.radella.im.facechat.FaceChatActions;
import com.welretra.radella.im.facechat.FaceChatManager;
import com.welretra.radella.im.facechat.RandomVideoCallActivity;
import com.welretra.radella.im.facechat.RandomVoiceCallActivity;
import com.welretra.radella.im.utils.ScreenUtils;

import java.util.List;

/**
 * Random level chat : loading...and random chat
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/im/randommatch")
public class RandomChatMatchActivity extends LoginGuardActivity implements EMMessageListener {

    /**
     * Values for matchType; any other value takes the TYPE_CHAT branch.
     */
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Filled by the generated injector; with no extra it stays 0, which is TYPE_CHAT.
     */
    @com.alibaba.android.arouter.facade.annotation.Autowired
    public int matchType;

    private ImageView matchImage;
    private RandomMatchViewModel viewModel;
    private TextView matchingText;
    private TextView timeText;
    private Button matchButton;
    private MediaPlayer mediaPlayer;


    /**
     * MediaPlayer.create may return null, and then playSound and releaseSound absorb the failure
     * in their catch blocks.
     */
    private void initMediaPlayer(){
        try{
            mediaPlayer=MediaPlayer.create(this, ImResources.RawResources.im_auto_match);
            mediaPlayer.setLooping(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void initViews() {
        setupToolbar();
        matchImage = findViewById(ImResources.IdResources.image_match);
        GlideHelper.getRequestManager(matchImage.getContext())
                .load(Integer.valueOf(ImResources.MipmapResources.im_match_waiting))
                .format(DecodeFormat.PREFER_ARGB_8888)
                .placeholder(ImResources.MipmapResources.im_match_waiting)
                .into(matchImage);

        matchingText = findViewById(ImResources.IdResources.matching_text);
        timeText = findViewById(ImResources.IdResources.time);
        matchButton = findViewById(ImResources.IdResources.match_btn);
        // The button is shown only after a failed match; tapping it starts a new match and shows
        // the countdown again.
        matchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMatch();
                timeText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(ImResources.IdResources.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ScreenUtils.setStatusBarMargin(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ImResources.StringResources.im_random_chat_match);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void observeMatchState() {
        viewModel.getCountdownLiveData().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long duration) {
                // Shows the remaining time through im_time and hides the timer once it reaches 0.
                timeText.setText(getResources().getString(ImResources.StringResources.im_time, duration + ""));
                if (duration==0) {
                    timeText.setVisibility(View.GONE);
                }
            }
        });
        viewModel.getStatusLiveData().observe(this, new Observer<Status>() {
            @Override
            public void onChanged(@Nullable Status status) {
                // LOADING hides the retry button, ERROR shows it with the fail text; other
                // statuses leave the screen as it is.
                if (status == Status.LOADING) {
                    matchingText.setText(ImResources.StringResources.im_random_chat_match_waiting);
                    matchButton.setVisibility(View.GONE);
                } else if (status == Status.ERROR) {
                    matchingText.setText(ImResources.StringResources.im_random_chat_match_fail);
                    matchButton.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.getErrorLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String error) {
                // Any error value, even an empty one, stops matching and closes the screen; only
                // non-empty text is toasted.
                if (!TextUtils.isEmpty(error)) {
                    ToastHelper.showToast(RandomChatMatchActivity.this, error);
                }
                viewModel.cancelMatch();
                finish();
            }
        });

        viewModel.getMatchResultLiveData().observe(this, new Observer<RandomMatchResult>() {
            @Override
            public void onChanged(@Nullable RandomMatchResult result) {
                if (result != null) {
                    // Text chat stops matching after opening the chat; voice and video open the
                    // call only when FaceChatManager's current session is this peer and
                    // conversation, otherwise the screen just closes.
                    switch (matchType){
                       case TYPE_CHAT:
                       default:
                                openChat(result);
                                viewModel.cancelMatch();
                                break;
                        case TYPE_VOICE:
                            if (FaceChatManager.getInstance().isCurrentSession(result.userid, String.valueOf(result.conversationid))){
                                // The voice and video branches differ only in the last two
                                // constructor arguments and the call screen they open.
                                FaceChatActions actions = new FaceChatActions(result.userid, String.valueOf(result.conversationid), 1, 1, 1);
                                FaceChatManager.getInstance().onRandomMatchSuccess(actions);
                                openVoiceCall(result);
                            } else {
                                finish();
                            }
                            break;
                        case TYPE_VIDEO:
                            if (FaceChatManager.getInstance().isCurrentSession(result.userid, String.valueOf(result.conversationid))) {
                                FaceChatActions actions = new FaceChatActions(result.userid, String.valueOf(result.conversationid), 1, 2, 2);
                                FaceChatManager.getInstance().onRandomMatchSuccess(actions);
                                openVideoCall(result);
                            } else {
                                finish();
                            }
                            break;
                    }
                }
            }
        });
    }

    private void playSound(){
        try{
            mediaPlayer.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private void pauseSound(){

        try {
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The inner try lets release still run when stop fails in the player's current state.
     */
    private void releaseSound(){

        try {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts matching with the current matchType and hides the retry button; used on create and by
     * the retry button.
     */
    private void cancelMatch() {
        viewModel.startMatch(matchType);
        matchButton.setVisibility(View.GONE);
    }

    /**
     * Routes with the matchType extra so the injector sets it; open(Context) passes no extra, so
     * it leaves TYPE_CHAT.
     */
    public static void startMatch(int matchType){
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/im/randommatch")
                .withInt("matchType",matchType)
                .navigation();
    }

    @Override
    public void onBackPressed() {
        // Stops matching once the back press has closed the screen.
        super.onBackPressed();
        viewModel.cancelMatch();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(false);
        setContentView(ImResources.LayoutResources.im_random_chat_match);
        // Must run before cancelMatch, which reads matchType.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);

        viewModel = ViewModelProviders.of(this).get(RandomMatchViewModel.class);
        initViews();
        // Matching starts before observers attach; LiveData hands the latest value to an observer
        // once it becomes active, so early updates are not missed.
        cancelMatch();
        observeMatchState();

        AnalyticsLogger.logEvent(this, "速聊","智能匹配","进入界面", 1L);
        // onResume follows onCreate and starts the player made here.
        initMediaPlayer();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is held only while resumed, so commands arriving in the background are not
        // handled by this screen.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        pauseSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        playSound();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {

    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        // Commands in a batch are handled one by one; batches of more than one are logged.
        if (messages!=null && !messages.isEmpty()){
            if (messages.size()>1){
                Log.i("im face chat flow", "onCmdMessageReceived in match"+messages.size());
            }
            for (EMMessage message:messages) {
                handleCmdMessage(message);
            }
        }
    }

    private void openChat(RandomMatchResult result){
        // Opens the one-to-one chat with the matched user and closes the waiting screen.
        ChatActivity.start(result.userid, EMConversation.EMConversationType.Chat);
        finish();
    }

    private void openVideoCall(RandomMatchResult result){
        // The conversation id is passed both as a string and as its original value.
        RandomVideoCallActivity.launch(result.userid,String.valueOf(result.conversationid),result.conversationid);
        finish();
    }

    private void openVoiceCall(RandomMatchResult result){
        RandomVoiceCallActivity.launch(result.userid,String.valueOf(result.conversationid),result.conversationid);
        finish();
    }


    @Override
    public void onMessageRead(List<EMMessage> messages) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    public static void open(Context context){
        Intent intent = new Intent(context, RandomChatMatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    private void handleCmdMessage(EMMessage message){

        // Any exception while parsing or replying is logged here, so one bad command does not stop
        // the rest of the batch.
        try {
            Log.i("im face chat flow", "disposeCMDMessageAsFaceChatxx");
            FaceChatActions actions = new FaceChatActions(message);
            // Messages that do not parse as face chat actions are ignored.
            if (!actions.valid){
                return;
            }
            Log.i("im face chat flow Match", "randommatch status: acttype=" + actions.actType + "; subtype=" + actions.subType);

            // If another face chat session is active and this command is not for it, reply busy
            // and stop.
            if (FaceChatManager.getInstance().isInSession()){
                if (!FaceChatManager.getInstance().isSessionMatch(actions)){
                    FaceChatManager.getInstance().sendBusyAck(actions.userId, actions.channelId);
                    Log.i("im face chat flow Match", "randommatch session exist and no match");
                    return;
                }
            }

            Log.i("im face chat flow Match", "randommatch session no exist or match");

            // Only act type 1 goes on to handleRandomMatchCmd; any other type gets a busy reply.
            if( actions.actType != 1) {
                FaceChatManager.getInstance().sendBusyAck(actions.userId, actions.channelId);
            } else {
                FaceChatManager.getInstance().handleRandomMatchCmd(message);
            }


        }catch (Exception e){
            e.printStackTrace();
        }


    }
}
