/*
 * Renders a row of one anchor slot followed by four audience microphone slots for a voice live
 * room, and highlights each slot according to Agora volume reports. setUpViews rebuilds everything
 * from a VoiceLivePageInfo: it turns the connect list into ConnectMicrophoneInfo entries keyed by
 * position, fills the missing positions with empty entries, inflates one slot layout per entry,
 * and records each view under the same position in viewsMap. Later status changes go through
 * updateAudienceView, which replaces the entry and re-renders its view, and the query methods scan
 * that same map. Clicks and a throttled page refresh request are reported through
 * OnVoiceLiveConnecterActionListener.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytavik.welretra.protocol.model.ConnectedUserInfo;
import com.sytavik.welretra.protocol.model.LiveRoomAnchorInfo;
import com.sytavik.welretra.protocol.model.VoiceLivePageInfo;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.R;
import com.welretra.radella.im.agora.AgoraEngine;
import com.welretra.radella.im.easeui.widget.PortraitAndNameViewSetUp;
import com.welretra.radella.im.livebroadcast.model.ConnectMicrophoneInfo;
import com.welretra.radella.im.utils.FastClickUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceLiveConnectersView extends LinearLayout {
    /**
     * Number of audience slots; positions 0 to MAXCOUNT-1 are filled with empty entries when the
     * connect list does not cover them.
     */
    private final int   MAXCOUNT = 4;
    /**
     * Slot views keyed by seat position, kept in step with connectMicrophoneInfoMap so that a
     * position finds both its data and its view.
     */
    private Map<Integer, View> viewsMap = new HashMap<>();
    /**
     * Seat data keyed by position. Lookup loops read keys 0 to size-1, so they rely on positions
     * running from 0 without gaps.
     */
    private Map<Integer, ConnectMicrophoneInfo> connectMicrophoneInfoMap = new HashMap<>();
    /**
     * The anchor's slot, kept apart from viewsMap because the anchor has no seat position.
     */
    private View anchorView;
    private LiveRoomAnchorInfo liveinfo;
    private OnVoiceLiveConnecterActionListener onVoiceLiveConnecterActionListener;
    private VoiceLivePageInfo voiceLivePageInfo;
    /**
     * Static, so the refresh throttle in isFastRequest is shared by every instance of this view,
     * not kept per room.
     */
    private static long lastRequestTime;

    /**
     * Refresh throttle window in milliseconds (30 seconds).
     */
    private static final long TIME = 30000;
    /**
     * 声音大小
     */
    private final int BIG_VOLUME = 100;
    /**
     * Volumes below this clear the indicator; from this value up to BIG_VOLUME the small indicator
     * shows, and above BIG_VOLUME the big one.
     */
    private final int MIN_VOLUME = 30;



    public VoiceLiveConnectersView(Context context) {
        super(context);
    }

    public VoiceLiveConnectersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceLiveConnectersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always clears the old views and both maps first, so a null page or null liveinfo leaves the
     * row empty. The anchor is added before the audience slots, which keeps it as the first child
     * of the row.
     */
    public void setUpViews(VoiceLivePageInfo voiceLivePageInfo){
        this.removeAllViews();
        viewsMap.clear();
        connectMicrophoneInfoMap.clear();
        if(voiceLivePageInfo == null || voiceLivePageInfo.liveinfo == null)return;
        this.voiceLivePageInfo = voiceLivePageInfo;
        this.liveinfo = voiceLivePageInfo.liveinfo;
        addAnchorView(liveinfo);
        addAudienceViews(voiceLivePageInfo);
    }

    /**
     * 释放所有连接信息
     */
    public void release(){
        // Same clearing as setUpViews, but builds nothing afterwards; the query methods then find
        // no slots.
        this.removeAllViews();
        viewsMap.clear();
        connectMicrophoneInfoMap.clear();
    }


    /**
     * Builds the slot data first, then walks positions 0 to size-1 in order, so the views are
     * added left to right by seat position. Each view is stored under the entry's own position for
     * later updates.
     */
    private void addAudienceViews(VoiceLivePageInfo voiceLivePageInfo) {
        transfAudienceusers(voiceLivePageInfo);
        for (int i = 0; i < connectMicrophoneInfoMap.size(); i++) {
            ConnectMicrophoneInfo connectMicrophoneInfo = connectMicrophoneInfoMap.get(i);
            View audienceView = createConnecterView();
            setUpAudienceView(audienceView , connectMicrophoneInfo);
            addConnecterView(audienceView);
            viewsMap.put(connectMicrophoneInfo.position, audienceView);
        }
    }

    /**
     * Example: a connect list with users at positions 0 and 2 gives a map with keys {0, 2}. The
     * size 2 is below 4, so positions 1 and 3 get empty NONE entries, and the map ends up with
     * keys 0 to 3. Null list items are skipped. A later item with the same position replaces the
     * earlier one.
     */
    private void transfAudienceusers(VoiceLivePageInfo voiceLivePageInfo){
        if(voiceLivePageInfo.connectlist != null && !voiceLivePageInfo.connectlist.isEmpty()){
            for (ConnectedUserInfo connectedUserInfo : voiceLivePageInfo.connectlist) {
                if(connectedUserInfo == null)continue;
                ConnectMicrophoneInfo connectMicrophoneInfo = buildConnectMicrophoneInfo(connectedUserInfo.positionid, voiceLivePageInfo.liveinfo.anchoruserid , voiceLivePageInfo.liveinfo.liveid, connectedUserInfo);
                connectMicrophoneInfoMap.put(connectedUserInfo.positionid, connectMicrophoneInfo);
            }
        }
        // The fill loop runs only while fewer than MAXCOUNT positions are present, and it adds
        // only the missing keys 0 to 3.
        if(connectMicrophoneInfoMap.size() < MAXCOUNT){
            for (int i = 0; i < MAXCOUNT; i++) {
                if(!connectMicrophoneInfoMap.containsKey(i)){
                    ConnectMicrophoneInfo connectMicrophoneInfo = buildConnectMicrophoneInfo(i, voiceLivePageInfo.liveinfo.anchoruserid , voiceLivePageInfo.liveinfo.liveid, null);
                    connectMicrophoneInfoMap.put(i, connectMicrophoneInfo);
                }
            }
        }

    }

    /**
     * With a user record, its lockstatus picks the status: 0 gives CONNECTED when userid > 0,
     * otherwise UNLOCK; 1 and 2 both give LOCK. With no record, only the ids and position are set
     * and the status is NONE.
     */
    private ConnectMicrophoneInfo buildConnectMicrophoneInfo(int positionid , long anchoruserid , long liveid, ConnectedUserInfo connectedUserInfo){
        ConnectMicrophoneInfo connectMicrophoneInfo = new ConnectMicrophoneInfo();
        if(connectedUserInfo != null){
            connectMicrophoneInfo.anchorId = anchoruserid;
            // In this branch the position comes from the record itself; the positionid argument is
            // only used for empty slots.
            connectMicrophoneInfo.position = connectedUserInfo.positionid;
            connectMicrophoneInfo.audienceId = connectedUserInfo.userid;
            connectMicrophoneInfo.audienceAvatar = connectedUserInfo.useravataurl;
            connectMicrophoneInfo.audienceName = connectedUserInfo.usernickname;
            connectMicrophoneInfo.liveId = liveid;
            connectMicrophoneInfo.muted = connectedUserInfo.ismute;
            switch (connectedUserInfo.lockstatus){
                case 0:
                    if(connectMicrophoneInfo.audienceId > 0 ){
                        connectMicrophoneInfo.setStatus(ConnectMicrophoneInfo.Status.CONNECTED);
                    }else {
                        connectMicrophoneInfo.setStatus(ConnectMicrophoneInfo.Status.UNLOCK);
                    }
                    break;
                case 1:
                    connectMicrophoneInfo.setStatus(ConnectMicrophoneInfo.Status.LOCK);
                    break;
                case 2:
                    connectMicrophoneInfo.setStatus(ConnectMicrophoneInfo.Status.LOCK);
                    break;
            }
            // Repeats the lockstatus 0 rule, so an occupied, unlocked seat ends up CONNECTED after
            // the switch as well.
            if(connectedUserInfo.userid > 0 && connectedUserInfo.lockstatus == 0){
                connectMicrophoneInfo.setStatus(ConnectMicrophoneInfo.Status.CONNECTED);
            }

        }else {
            connectMicrophoneInfo.anchorId = anchoruserid;
            connectMicrophoneInfo.position = positionid;
            connectMicrophoneInfo.liveId = liveid;
            connectMicrophoneInfo.setStatus(ConnectMicrophoneInfo.Status.NONE);
        }
        return connectMicrophoneInfo;
    }


    private void addAnchorView(LiveRoomAnchorInfo liveinfo) {
        if(liveinfo == null) return;
        anchorView = createConnecterView();
        setUpAnchorView(anchorView , liveinfo);
        addConnecterView(anchorView);
    }

    /**
     * Width 0 with weight 1 makes every slot take an equal share of the row's width when it is
     * laid out horizontally: the anchor plus four seats each get one fifth.
     */
    private void addConnecterView(View view){
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1f;
        this.addView(view, layoutParams);
    }

    private View createConnecterView() {
        // Inflating with a null parent discards the layout root's XML layout params, which is why
        // addConnecterView supplies its own.
        return LayoutInflater.from(getContext()).inflate(R.layout.im_voice_live_connecter_header, null);
    }

    /**
     * The anchor slot always shows the portrait, anchor badge and nickname, and hides lock, add
     * and exit controls. Portrait clicks pass through FastClickUtils, so rapid repeated taps are
     * dropped.
     */
    private void setUpAnchorView(View view, LiveRoomAnchorInfo liveinfo) {
        if(view == null || liveinfo == null) return;
        View headerLayout = view.findViewById(R.id.headerlayout);
        UserPortraitView header = view.findViewById(R.id.header);
        View anchorIcon = view.findViewById(R.id.anchoricon);
        View lock = view.findViewById(R.id.lock);
        View add = view.findViewById(R.id.add);
        View bottomLayout = view.findViewById(R.id.bottomlayout);
        TextView nickname = view.findViewById(R.id.nickname);
        View exitConnect = view.findViewById(R.id.exitconnect);

        headerLayout.setVisibility(View.VISIBLE);
        header.setVisibility(View.VISIBLE);
        anchorIcon.setVisibility(View.VISIBLE);
        lock.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        nickname.setVisibility(View.VISIBLE);
        exitConnect.setVisibility(View.GONE);

        header.bindUser(liveinfo.anchoruserid , liveinfo.anchoravatarurl);
        header.glideConfig = UrlImageView.GlideConfig.forContext(getContext());
        header.useDefaultOrnamentStyle();
        nickname.setText(liveinfo.anchornickname);

        headerLayout.setOnClickListener(v -> {
            if(FastClickUtils.isFastClick())return;
            if(onVoiceLiveConnecterActionListener != null && liveinfo != null){
                onVoiceLiveConnecterActionListener.onAnchorProtraitViewClick(headerLayout , liveinfo);
            }
        });

    }

    /**
     * Only the mute and anchor badge are reset before the switch. Any other control the matching
     * case does not touch keeps its earlier visibility, which matters when updateAudienceView
     * re-renders a view that is already in use.
     */
    private void setUpAudienceView(View view , ConnectMicrophoneInfo connectMicrophoneInfo) {
        if(view == null || connectMicrophoneInfo == null) return;
        View top_layout = view.findViewById(R.id.top_layout);
        View headerLayout = view.findViewById(R.id.headerlayout);
        UserPortraitView header = view.findViewById(R.id.header);
        View anchorIcon = view.findViewById(R.id.anchoricon);
        View mutte = view.findViewById(R.id.mute);
        View lock = view.findViewById(R.id.lock);
        View add = view.findViewById(R.id.add);
        View bottomLayout = view.findViewById(R.id.bottomlayout);
        TextView nickname = view.findViewById(R.id.nickname);
        View exitConnect = view.findViewById(R.id.exitconnect);

        mutte.setVisibility(View.GONE);
        anchorIcon.setVisibility(View.GONE);

        switch (connectMicrophoneInfo.getStatus()){
            case APPLY_CONNECT://申请中
                // Only the applicant sees their own pending request with a "connecting" label; for
                // everyone else this case leaves the slot as it was.
                if(isMyself(connectMicrophoneInfo.audienceId)){
                    headerLayout.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);
                    anchorIcon.setVisibility(View.GONE);
                    lock.setVisibility(View.GONE);
                    add.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    nickname.setVisibility(View.VISIBLE);
                    exitConnect.setVisibility(View.GONE);

                    header.bindUser(connectMicrophoneInfo.audienceId , connectMicrophoneInfo.audienceAvatar);
                    header.glideConfig = UrlImageView.GlideConfig.forContext(getContext());
                    header.useDefaultOrnamentStyle();
                    nickname.setText(R.string.im_micphone_connectting);
                }
                break;
            case INVITATION_CONNECT://邀请中
                // A pending invitation is drawn only for the current user when that user is the
                // room's anchor.
                if(isAnchor()){//主播可见
                    headerLayout.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);
                    anchorIcon.setVisibility(View.GONE);
                    lock.setVisibility(View.GONE);
                    add.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    nickname.setVisibility(View.VISIBLE);
                    exitConnect.setVisibility(View.GONE);

                    header.bindUser(connectMicrophoneInfo.audienceId , connectMicrophoneInfo.audienceAvatar);
                    header.glideConfig = UrlImageView.GlideConfig.forContext(getContext());
                    header.useDefaultOrnamentStyle();
                    nickname.setText(R.string.im_invitationing);
                }
                break;
            case CONNECTED://连接成功
                headerLayout.setVisibility(View.VISIBLE);
                header.setVisibility(View.VISIBLE);
                anchorIcon.setVisibility(View.GONE);
                lock.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                // The seated user sees an exit button in place of their own name. Other viewers
                // get a nickname bound by PortraitAndNameViewSetUp from the audience id.
                if(isMyself(connectMicrophoneInfo.audienceId)){
                    nickname.setVisibility(View.GONE);
                    exitConnect.setVisibility(View.VISIBLE);
                }else {
                    nickname.setVisibility(View.VISIBLE);
                    exitConnect.setVisibility(View.GONE);
                    PortraitAndNameViewSetUp.setObserveNickName(connectMicrophoneInfo.audienceId, nickname);
                }
                if(connectMicrophoneInfo.muted){
                    mutte.setVisibility(View.VISIBLE);
                }else {
                    mutte.setVisibility(View.GONE);
                }
                header.bindUser(connectMicrophoneInfo.audienceId , connectMicrophoneInfo.audienceAvatar);
                header.glideConfig = UrlImageView.GlideConfig.forContext(getContext());
                header.useDefaultOrnamentStyle();
                break;
            case LOCK://锁定
                headerLayout.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
                anchorIcon.setVisibility(View.GONE);
                lock.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                exitConnect.setVisibility(View.GONE);
                nickname.setVisibility(View.VISIBLE);
                nickname.setText(R.string.im_locked);
                break;
            case UNLOCK://未锁定
                headerLayout.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
                anchorIcon.setVisibility(View.GONE);
                lock.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                // Resetting audienceId to 0 means the id lookups below no longer match this seat,
                // and getConnectedUserIds leaves it out.
                connectMicrophoneInfo.audienceId = 0;
                break;
            case EXIT_CONNECT://退出连接
            case NONE://无数据
                headerLayout.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
                anchorIcon.setVisibility(View.GONE);
                lock.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                connectMicrophoneInfo.audienceId = 0;
                break;
            default:
                break;
        }

        // The listeners are attached again on every render, so they always capture the entry most
        // recently passed in. Unlike the anchor portrait, these clicks are not debounced.
        top_layout.setOnClickListener(v -> {
            if(onVoiceLiveConnecterActionListener != null && connectMicrophoneInfo != null){
                onVoiceLiveConnecterActionListener.onUserPortraitViewClick(top_layout , connectMicrophoneInfo);
            }
        });
        exitConnect.setOnClickListener(v -> {
            if(onVoiceLiveConnecterActionListener != null && connectMicrophoneInfo != null){
                onVoiceLiveConnecterActionListener.onExitConnectViewClick(exitConnect , connectMicrophoneInfo);
            }
        });
    }


    /**
     * Collects every seat whose audienceId is positive, whatever its status, so locked or pending
     * seats that still hold a user are included. Returns null, not an empty list, when the map is
     * empty, which happens before setUpViews, after release, or after a null page.
     */
    public List<Long> getConnectedUserIds(){
        if(connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty()){
            List<Long> ids = new ArrayList<>();
            for (ConnectMicrophoneInfo connectMicrophoneInfo: connectMicrophoneInfoMap.values()) {
                if(connectMicrophoneInfo !=null && connectMicrophoneInfo.audienceId > 0){
                    ids.add(connectMicrophoneInfo.audienceId);
                }
            }
            return ids;
        }
        return null;
    }

    /**
     * Checks the session's current user.
     */
    public boolean isApplyConnectUser(){
        return isApplyConnectUser(ContactsManager.getInstance().getCurrentUserIdFromSession());
    }

    /**
     * 当前用户是否是连接成功的用户
     * <br/>true：是，false:否
     */
    public boolean isConnectedUser(){
        return isConnectedUser(ContactsManager.getInstance().getCurrentUserIdFromSession());
    }

    /**
     * Returns true only when a seat holds userId and that seat's status is CONNECTED; the first
     * seat holding userId decides, because a non-CONNECTED match falls through to the next
     * position.
     */
    public boolean isConnectedUser(long userId){
        if(connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty()){
            for (int i = 0; i < connectMicrophoneInfoMap.size(); i++) {
                ConnectMicrophoneInfo connectMicrophoneInfo = connectMicrophoneInfoMap.get(i);
                if(connectMicrophoneInfo != null && userId == connectMicrophoneInfo.audienceId){
                    if(connectMicrophoneInfo.getStatus() == ConnectMicrophoneInfo.Status.CONNECTED){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否是申请连接中的用户
     */
    public boolean isApplyConnectUser(long userId){
        if(connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty()){
            for (int i = 0; i < connectMicrophoneInfoMap.size(); i++) {
                ConnectMicrophoneInfo connectMicrophoneInfo = connectMicrophoneInfoMap.get(i);
                if(connectMicrophoneInfo != null && userId == connectMicrophoneInfo.audienceId){
                    if(connectMicrophoneInfo.getStatus() == ConnectMicrophoneInfo.Status.APPLY_CONNECT){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when a seat holds userId and that seat's isInConnection() reports false.
     */
    public boolean isLockInvatedUser(long userId){
        if(connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty()){
            for (int i = 0; i < connectMicrophoneInfoMap.size(); i++) {
                ConnectMicrophoneInfo connectMicrophoneInfo = connectMicrophoneInfoMap.get(i);
                if(connectMicrophoneInfo != null && userId == connectMicrophoneInfo.audienceId){
                    if(!connectMicrophoneInfo.isInConnection()){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when a seat holding userId has status LOCK.
     */
    public boolean isLockUser(long userId){
        if(connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty()){
            for (int i = 0; i < connectMicrophoneInfoMap.size(); i++) {
                ConnectMicrophoneInfo connectMicrophoneInfo = connectMicrophoneInfoMap.get(i);
                if(connectMicrophoneInfo != null && userId == connectMicrophoneInfo.audienceId){
                    if(connectMicrophoneInfo.getStatus() == ConnectMicrophoneInfo.Status.LOCK){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Re-renders the seat from its stored entry; a position with no entry does nothing.
     */
    public void updateAudienceView(int position){
        updateAudienceView(getConnectMicrophoneInfoByPosition(position));
    }


    /**
     * Stores the entry under its own position, replacing whatever was there, and then redraws the
     * view at that position. Example: an entry with position 2 and status CONNECTED replaces seat
     * 2's data and redraws seat 2. If no view exists for the position, the map is still updated
     * but nothing is drawn.
     */
    public void updateAudienceView(ConnectMicrophoneInfo connectMicrophoneInfo){
        if(connectMicrophoneInfo == null)return;
        connectMicrophoneInfoMap.put(connectMicrophoneInfo.position ,connectMicrophoneInfo );
        setUpAudienceView(viewsMap.get(connectMicrophoneInfo.position) , connectMicrophoneInfo);
    }

    /**
     * False until setUpViews has stored a liveinfo; otherwise compares the session user id with
     * the anchor id.
     */
    private boolean isAnchor(){
        if(liveinfo == null ){
            return false;
        }
        return ContactsManager.getInstance().getCurrentUserIdFromSession() == liveinfo.anchoruserid;
    }

    /**
     * Scans positions 0 to size-1 and returns the first seat holding userId. Seats shown as empty
     * have audienceId reset to 0 during rendering, so passing 0 can return one of them.
     */
    public ConnectMicrophoneInfo getConnectMicrophoneInfo(long userId){
        if(connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty()){
            for (int i = 0; i < connectMicrophoneInfoMap.size(); i++) {
                ConnectMicrophoneInfo connectMicrophoneInfo = connectMicrophoneInfoMap.get(i);
                if(connectMicrophoneInfo != null && userId == connectMicrophoneInfo.audienceId){
                    return connectMicrophoneInfo;
                }
            }
        }
        return null;
    }

    /**
     * Direct lookup by seat position; null when the position is absent or the map is empty.
     */
    public ConnectMicrophoneInfo getConnectMicrophoneInfoByPosition(int position){
       if(connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty()){
           return connectMicrophoneInfoMap.get(position);
       }
       return null;
    }


    /**
     * Returns the live map rather than a copy, so changes made through it affect every lookup and
     * the volume handling here.
     */
    public Map<Integer, ConnectMicrophoneInfo> getConnectMicrophoneInfoMap() {
        return connectMicrophoneInfoMap;
    }

    public void setOnVoiceLiveConnecterActionListener(OnVoiceLiveConnecterActionListener onVoiceLiveConnecterActionListener) {
        this.onVoiceLiveConnecterActionListener = onVoiceLiveConnecterActionListener;
    }

    /**
     * Clears the indicator background on every seat and on the anchor slot.
     */
    private void setAllViewIndicationNormal(){
        synchronized (viewsMap){
            if(viewsMap != null && !viewsMap.isEmpty()){
                for (View view : viewsMap.values()) {
                    setNormalIndication(view);
                }
            }
            if(anchorView != null){
                setNormalIndication(anchorView);
            }
        }
    }
    /**
     * Meant to be fed Agora volume reports. An empty or null report clears all indicators.
     * Otherwise, the first pass lights each seat whose user's int uid appears with a nonzero uid;
     * seats with no matching entry keep their previous indicator. Any exception is caught and
     * printed, so a bad report never reaches the caller.
     */
    public void setOnAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos , int totalVolume) {
        try{
            if(audioVolumeInfos == null || audioVolumeInfos.length == 0){
                setAllViewIndicationNormal();
                return;
            }
            List<Integer> audienceIntIds = new ArrayList<>();
            if(connectMicrophoneInfoMap != null && !connectMicrophoneInfoMap.isEmpty() && viewsMap != null && !viewsMap.isEmpty()){
                for (ConnectMicrophoneInfo connectMicrophoneInfo: connectMicrophoneInfoMap.values()) {
                    if(connectMicrophoneInfo ==null)continue;
                    // Every seat's converted uid is recorded, including empty seats, so the second
                    // pass can tell whether a reported speaker is seated.
                    audienceIntIds.add(AgoraEngine.toIntUid(connectMicrophoneInfo.audienceId));
                    IRtcEngineEventHandler.AudioVolumeInfo info = null;
                    for (IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo : audioVolumeInfos) {
                        if(audioVolumeInfo == null)continue;
                        if(audioVolumeInfo.uid != 0 && AgoraEngine.toIntUid(connectMicrophoneInfo.audienceId) == audioVolumeInfo.uid){
                            info = audioVolumeInfo;
                            break;
                        }
                    }
                    if(info != null){
                        View view = viewsMap.get(connectMicrophoneInfo.position);
                        if(view != null){
                            setVolumeIndication(view, info.volume);
                        }
                    }

                }
            }
            /**
             * 循环 设置自己和主播的声音显示
             */
            for (IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo : audioVolumeInfos) {
                if(audioVolumeInfo ==null)continue;
                // Each report entry is handled once: first as the local user, then as the anchor,
                // and only otherwise checked against the seat uids.
                if(setMySelfVolumeIndicationOptional(audioVolumeInfo, totalVolume))continue;
                if(setAnchorVolumeIndicationOptional(audioVolumeInfo))continue;

                /**
                 * 以上都没有 自己也不是主播 肯定在连麦用户里面
                 * 如果有声音 传递过来的uid 一定是连麦用户的
                 * 如果 audienceIntIds 列表里面的uid 也没有能匹配到 那是uid 肯定匹配不到
                 * 刷新页面重新获取连麦信息
                 */
                if(!audienceIntIds.contains(audioVolumeInfo.uid) && !isFastRequest()){
                    if(onVoiceLiveConnecterActionListener != null){
                        onVoiceLiveConnecterActionListener.onLivePageRefresh();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The first call sees a large gap and is allowed. Example: allowed at t=100000 ms; a call at
     * 120000 gives dt 20000 and returns true without moving the timestamp; a call at 131000 gives
     * dt 31000, so it returns false and records 131000. A dt of 0 or less also counts as allowed
     * and resets the timestamp.
     */
    public static boolean isFastRequest(){
        long t = System.currentTimeMillis();
        long dt = t - lastRequestTime;
        if(dt > 0 && dt < TIME){
            return true;
        }else {
            lastRequestTime = t;
        }
        return false;
    }

    /**
     * Agora reports the local user with uid 0; here that entry also has to equal totalVolume. The
     * anchor lights the anchor slot; anyone else lights the seat found by their own id. Returning
     * true even when no seat is found, or when there are no seat views, keeps that entry from
     * triggering a refresh.
     */
    private boolean setMySelfVolumeIndicationOptional(IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo, int totalVolume) {
        if(audioVolumeInfo != null && audioVolumeInfo.uid==0 && audioVolumeInfo.volume == totalVolume){
            if(isAnchor()){
                setVolumeIndication(anchorView, audioVolumeInfo.volume);
            }else {
                if(viewsMap == null || viewsMap.isEmpty())return true;
                ConnectMicrophoneInfo connectMicrophoneInfo = getConnectMicrophoneInfo(getLoginUid());
                if(connectMicrophoneInfo != null){
                    View view = viewsMap.get(connectMicrophoneInfo.position);
                    if(view != null){
                        setVolumeIndication(view, audioVolumeInfo.volume);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Claims an entry whose positive uid equals the anchor's converted uid, and lights the anchor
     * slot with it.
     */
    private boolean setAnchorVolumeIndicationOptional(IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo){
        if(audioVolumeInfo != null && audioVolumeInfo.uid > 0 && isAnchorOptionalUid(audioVolumeInfo.uid)){
            setVolumeIndication(anchorView, audioVolumeInfo.volume);
            return true;
        }
        return false;
    }





    /**
     * 设置声音指示
     */
    private void setVolumeIndication(View view ,  int volume){
        // Example: volume 29 clears the indicator, 30 and 100 show the small one, and 101 shows
        // the big one.
        if(!minimumVolumeLimit(view, volume))return;
        if(volume > BIG_VOLUME){
            setBigVolumeIndication(view);
        }else {
            setSmallVolumeIndication(view);
        }

    }

    /**
     * 声音太小就不显示
     * @return true 声音大 false 声音小
     */
    private boolean minimumVolumeLimit(View view ,  int volume){
        // Returns false after clearing the indicator, which tells setVolumeIndication to stop.
        if(volume < MIN_VOLUME){
            setNormalIndication(view);
            return false;
        }
        return true;
    }


    /**
     * 正常声音
     */
    private void setNormalIndication(View view){
        getVolumeIndicationView(view).setBackgroundResource(R.color.im_transparent);
    }

    /**
     * 小声音
     */
    private void setSmallVolumeIndication(View view){
        getVolumeIndicationView(view).setBackgroundResource(R.drawable.im_volume_bg1);
    }

    /**
     * 大声音
     */
    private void setBigVolumeIndication(View view){
        getVolumeIndicationView(view).setBackgroundResource(R.drawable.im_volume_bg2);
    }

    private View getVolumeIndicationView(View view){
        // Looks the indicator up inside the inflated slot layout, so it works the same for anchor
        // and audience slots.
        return view.findViewById(R.id.volumeindication);
    }

    /**
     * 判断是不是我自己
     */
    private boolean isMyself(long audienceId){
        return ContactsManager.getInstance().getCurrentUserIdFromSession() == audienceId;
    }

    /**
     * 登录后唯一uid
     */
    private long getLoginUid(){
        // Same session id that isMyself and isAnchor compare against.
        return  ContactsManager.getInstance().getCurrentUserIdFromSession();
    }


    /**
     * 判断是不是主播
     */
    private boolean isAnchorOptionalUid(long uid){
        // Compares in the converted int form used by the volume reports, so it matches their uid
        // values.
        if(liveinfo == null )return false;
        return AgoraEngine.toIntUid(liveinfo.anchoruserid) ==uid;
    }




    /**
     * Callbacks raised by this view: portrait taps on seats and on the anchor, the seated user's
     * exit tap, and the throttled request to reload the page data when an unknown speaker is
     * heard.
     */
    public interface OnVoiceLiveConnecterActionListener{
        void onUserPortraitViewClick(View view, ConnectMicrophoneInfo connectMicrophoneInfo);
        void onAnchorProtraitViewClick(View view, LiveRoomAnchorInfo liveRoomAnchorInfo);
        void onExitConnectViewClick(View view, ConnectMicrophoneInfo connectMicrophoneInfo);
        void onLivePageRefresh();
    }
}
