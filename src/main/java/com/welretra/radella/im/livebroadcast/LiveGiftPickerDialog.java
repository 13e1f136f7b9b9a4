/*
 * Bottom dialog for choosing a gift from horizontally paged pages, showing the coin balance and an
 * optional charge banner, then sending the gift to a post or to a receiver in a live room.
 * newInstance stores the target and callback and shows the dialog. onCreateView builds the paged
 * list and the receiver area, and onStart sizes the window and reloads live receivers. onResume
 * loads the gifts on first entry, otherwise only the balance, and also the banner. Selection
 * changes, balance results and receiver updates all re-run canAfford to enable the award button,
 * and award sends one request at a time before reporting to the callback and dismissing.
 */
package com.welretra.radella.im.livebroadcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.alibaba.android.arouter.launcher.ARouter;

import core.infra.app.AppComponent;
import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;
import app.network.api.ApiService;
import app.network.api.PayApi;
import app.network.api.PayApiKt;
import app.locale.ToastUtil;
import app.locale.UrlHelper;

import com.bumptech.glide.load.DecodeFormat;
import com.sytavik.welretra.lib.GlideHelper;
import com.bumptech.glide.RequestManager;
import com.sytavik.welretra.protocol.model.GiftDescription;
import com.sytavik.welretra.protocol.model.NFavorableChargeParam;
import com.sytavik.welretra.protocol.model.RewardLiveRoomParam;
import com.sytavik.welretra.protocol.model.RewardPostParam;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.utils.IMAssistActivity;
import com.welretra.radella.im.utils.UserNavigator;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.table.RecyclerViewWrapper;
import com.welretra.uikit.table.TableComponents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives taps from the gift pages and receiver changes from the live receiver holder, routing
 * both into the award button state.
 */
public class LiveGiftPickerDialog extends DialogFragment implements UILiveGiftPageView.GiftSelectListener, LiveGiftPickerHolder.OnLiveGiftToUpdate{
    /**
     * Set by show() and onResume() and cleared by dismiss() and onPause(). This flag makes repeated show calls
     * no-ops and stops async callbacks from touching views when not shown.
     */
    private boolean visible = false;
    //user balance
    private long balance = 0;
    private TextView balanceText;
    private Button awardButton;

    //the selected page
    private int selectedPage = -1;
    private int selectedPosition = -1;
    /**
     * Decides which cell each page marks when it is rebound; the first successful load sets it to
     * the first gift if nothing was chosen.
     */
    private GiftDescription selectedGift = null;
    /**
     * Single cell type whose items are the pages produced by GiftPager.paginate.
     */
    private TableComponents.ListCell<UILiveGiftPageView.GiftPager, UILiveGiftPageView> giftSection;
    private TableComponents.GroupedAdapter adapter;

    private UrlImageView.GlideConfig imageLoader;
    private RecyclerViewWrapper refreshWrapper;
    private ImageView chargeTipView;

    /**
     * Set by newInstance. When null, no receiver area is built, canAfford returns false and award
     * does nothing.
     */
    private RewardTarget target;
    private AwardCallback callback;
    /**
     * True while an award request is in flight, so repeated taps send nothing.
     */
    private boolean awarding = false;

    /**
     * Created only for live targets, in onCreateView.
     */
    private LiveGiftPickerHolder liveRoomPicker;


    public LiveGiftPickerDialog(){
        giftSection = new TableComponents.ListCell<>(ImResources.LayoutResources.page_live_gift);
        // Each page is bound with the selected gift's identifier, or 0 when nothing is selected,
        // so the page can mark the current choice.
        giftSection.binder = (pager, view) -> {
           view.bindPager(
                   pager,
                   imageLoader,
                   selectedGift != null ? selectedGift.identifier : 0);
           view.selectListener = LiveGiftPickerDialog.this;
        };
    }


    public static LiveGiftPickerDialog newInstance(FragmentManager fm, RewardTarget target, AwardCallback awardCallback){
        LiveGiftPickerDialog view = new LiveGiftPickerDialog();
        view.target = target;
        view.callback = awardCallback;
        // Creating the dialog also passes it to show(), which shows it unless it is already visible.
        view.show(fm, "LiveGiftPickerView");
        return view;
    }


    /**
     * 显示充值提示，如果url不为null，加载显示充值提示图片
     */
    private void showChargeTip(String url){
        // Network results can arrive after a pause or dismiss; in that case the views are left
        // alone.
        if(!visible){
            return;
        }
        chargeTipView.setVisibility(View.VISIBLE);
        if(url != null){
            // The image width is fitted to the display width, and Integer.MIN_VALUE as the height
            // is Glide's original-size marker. With a null url the tip is still made visible,
            // showing whatever it already holds.
            Display display = requireDialog().getWindow().getWindowManager().getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            GlideHelper.with(this)
                    .load(UrlHelper.resolveUrl(url))
                    .placeholder(0)
                    .error(0)
                    .override(p.x, Integer.MIN_VALUE)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(chargeTipView);
        }

        // The banner opens the charge route restricted to favorable offers, while openRecharge
        // opens the same route without that flag.
        chargeTipView.setOnClickListener(v ->
                ARouter.getInstance()
                        .build("/payment/charge")
                        .withBoolean("onlyFavorableCharge", true)
                        .navigation());
    }


    private void openRecharge(View v){
        IMAssistActivity.launchRoute(UserNavigator.getActivity(v.getContext()), "/payment/charge");
    }


    private boolean canAfford(){
        // For a post, one gift must cost no more than the balance. For a live room, a receiver id
        // above 0 and a count above 0 are also required, and the total cost is checked. For
        // example, giveCoin 50 with count 3 needs 150, so a balance of 120 gives false.
        if(selectedGift == null || target == null){
            return false;
        }
        if(target.isPost()){
            if(selectedGift.giveCoin <= balance){
                return true;
            }
        }else if(target.isLive()){
            if(liveRoomPicker != null){
                LiveGiftTo giftTo = liveRoomPicker.getGiftTo();
                int count = giftTo.getCount();
                long userId = giftTo.getUid();
                if(count > 0 && userId > 0 && selectedGift.giveCoin * count <= balance){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * load user's favorable charge configure, include a image url, and show it
     */
    @SuppressLint("AutoDispose")
    private void loadFavorableCharge(){
        // Code 0 shows the banner with its picture url, and code 23001 hides it. Any other code
        // leaves the banner as it is, and errors are dropped by the empty consumer.
        PayApiKt.payApi(requireContext())
                .loadFavorableCharge2(new NFavorableChargeParam(1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if(rsp.getCode() == 0){
                        showChargeTip(rsp.getData().getPicurl());
                    }else if(rsp.getCode() == 23001){
                        hideChargeTip();
                    }
                }, Functions.emptyConsumer());
    }


    private void hideChargeTip(){
        if(!visible){
            return;
        }
        chargeTipView.setVisibility(View.GONE);
    }


    @SuppressLint("AutoDispose")
    private void loadBalance(){
        ((PayApi) ApiClient.getPayClient().getApi()).queryBalance(ApiSchedulers.EMPTY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> {
                    // A response without data shows the server message instead, leaving the
                    // balance and the button unchanged.
                    if(resp.getData() != null){
                        balance = resp.getData().balance;
                        balanceText.setText(balance+"");
                        awardButton.setEnabled(canAfford());
                    }else{
                        showToast(resp.getMessage());
                    }
                }, err -> {
                    showToast(err.getMessage());
                });
    }


    /**
     * load gifts from networking
     */
    @SuppressLint("AutoDispose")
    private void loadGifts(){
        // Captured before the request so preloading uses the activity attached at call time.
        Activity activity = getActivity();
        ((PayApi) ApiClient.getPayClient().getApi())
                .getGiftConfigureList(ApiSchedulers.EMPTY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> {
                    refreshWrapper.setRefreshing(false);
                    // Existing pages are cleared first, so a pull-to-refresh replaces the list
                    // instead of appending to it.
                    giftSection.items.clear();
                    List<GiftDescription> gifts = resp.getData();
                    // A gift is auto-selected only when none is chosen yet, so a refresh keeps the
                    // user's choice.
                    if(selectedGift == null && !gifts.isEmpty()){
                        selectedGift = gifts.get(0);
                        selectedPage = 0;
                        selectedPosition = 0;

                        awardButton.setEnabled(canAfford());
                    }
                    preloadEffects(activity, gifts);
                    giftSection.items.addAll(UILiveGiftPageView.GiftPager.paginate(gifts));
                    adapter.notifyDataSetChanged();
                }, err -> {
                    refreshWrapper.setRefreshing(false);
                    showToast(err.getMessage());
                });
        // The balance is fetched in parallel with the gift list rather than after it.
        loadBalance();
    }


    /**
     * Sizes the dialog window to the full display width and the full height, anchors it to the
     * bottom with a light 0.2 dim, then applies full-screen flags. It runs on every onStart.
     */
    private void configureWindow(){
        Window window = requireDialog().getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f;
        params.width = p.x;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        WindowFullScreenKt.applyFullScreen(window);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Later async results no longer touch the banner, and dismiss becomes a no-op until the
        // next resume.
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // The first resume with an empty list starts loading. The isRefreshing check keeps a
        // second load from starting while a pull-to-refresh is already running.
        if(giftSection.items.isEmpty() && !refreshWrapper.isRefreshing()){
            refreshWrapper.setRefreshing(true);
            loadGifts();
        }else{
            loadBalance();
            // Returns the list to the page holding the current selection.
            refreshWrapper.getRecyclerView().scrollToPosition(selectedPage);
        }

        // The banner is reloaded on every resume.
        loadFavorableCharge();
    }


    @Override
    public void onStart() {
        super.onStart();
        configureWindow();

        if(target != null){
            if(target.isLive()){
                if(liveRoomPicker != null){
                    // Live receivers are reloaded on each start; liveRoomPicker already exists
                    // because onCreateView runs before onStart.
                    liveRoomPicker.load();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Only the first call while visible passes through to super.dismiss().
        if(!visible){
            return;
        }
        visible = false;
        super.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, ImResources.StyleResources.TransparentWindowStyle);
    }


    public void showToast(String message){
        FragmentActivity activity = getActivity();
        // A fragment no longer attached has no activity, so the toast is skipped.
        if(activity == null){
            return;
        }

        ToastUtil.showToast(activity, message);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Together with dismiss, this flag keeps a double tap or a repeated newInstance from
        // adding the fragment twice.
        if(visible){
            return;
        }
        visible = true;
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Dialog dialog = requireDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes on the back key and on touches outside its window.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        imageLoader = UrlImageView.GlideConfig.forFragment(this);
        imageLoader.setPlaceholderResIds(ImResources.DrawableResources.default_gift,
                ImResources.DrawableResources.default_gift);

        adapter = new TableComponents.GroupedAdapter();
        adapter.addCells(giftSection);

        View view = inflater.inflate(ImResources.LayoutResources.fragment_live_gift_picker, container, false);
        // A tap on the root view outside the content calls dismiss().
        view.setOnClickListener(v -> dismiss());

        chargeTipView = view.findViewById(ImResources.IdResources.charge_tip);
        awardButton = view.findViewById(ImResources.IdResources.awardBtn);
        LiveGiftPickerDialog self = this;
        awardButton.setOnClickListener(v -> self.award(v));
        balanceText = view.findViewById(ImResources.IdResources.balanceLabel);
        view.findViewById(ImResources.IdResources.rechargeLabel).setOnClickListener(v -> self.openRecharge(v));
        refreshWrapper = view.findViewById(ImResources.IdResources.recyclerWrapper);
        // Pull-to-refresh reloads both the gifts and the balance.
        refreshWrapper.setOnRefreshListener(() -> {
            LiveGiftPickerDialog.this.loadGifts();
        });
        RecyclerView recyclerView = refreshWrapper.getRecyclerView();
        recyclerView.addItemDecoration(new DotIndicatorDecoration());
        // The snap helper with a horizontal linear layout settles the list on one whole page at a
        // time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        ViewGroup receivers = view.findViewById(ImResources.IdResources.picker_to);
        // Without a target, the view is returned with an empty receiver area.
        if(target == null){
            return view;
        }

        if(target.isPost()){
            // A post receiver label is shown only when a nickname was given.
            if(target.nickName != null){
                inflater.inflate(ImResources.LayoutResources.gift_picker_to_post, receivers, true);
                TextView nickNameView = receivers.findViewById(ImResources.IdResources.post_nick_name);
                nickNameView.setText(target.nickName);
            }

        }else if(target.isLive()){
            // The holder reports receiver and count changes through onGiftToUpdated.
            liveRoomPicker = new LiveGiftPickerHolder(this, receivers, target.id, this);
        }

        return view;
    }


    private void award(View v){
        // Nothing happens while a request is running, when no gift is selected, or when there is
        // no callback.
        if(awarding || selectedGift == null || callback == null){
            return;
        }
        if(target == null){
            //not specified the receiver, illegal operation

            return;
        }

        // Set before the request starts; each success and error path below resets it.
        awarding = true;

        if(target.isPost()){
            RewardPostParam req = new RewardPostParam(target.getId(), 0, selectedGift.identifier, 1);
            ((ApiService) ApiClient.getMainClient().getApi()).rewardPost(req)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe((rsp) -> {
                        if(rsp.getCode() != 0){
                            showToast(rsp.getMessage());
                        }else{

                            showToast(getString(ImResources.StringResources.live_award_success));
                            // Post rewards report a null giftTo to the callback.
                            callback.onAwarded(selectedGift, rsp.getData(), null);
                            dismiss();
                        }
                        awarding = false;
                    }, err -> {
                        showToast(err.getMessage());
                        awarding = false;
                    });

        }else if(target.isLive()){
            if(liveRoomPicker == null){
                return;
            }
            LiveGiftTo giftTo = liveRoomPicker.getGiftTo();
            // Count and receiver id are read when the button is tapped, and the same giftTo is
            // handed to the callback on success.
            RewardLiveRoomParam req = new RewardLiveRoomParam(target.getId(), selectedGift.identifier, giftTo.getCount(), giftTo.getUid());
            ((ApiService) ApiClient.getMainClient().getApi()).rewardLiveRoom(req)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(rsp -> {
                        if(rsp.getCode() != 0){
                            showToast(rsp.getMessage());
                        }else{
                            callback.onAwarded(selectedGift, rsp.getData(), giftTo);
                            dismiss();
                        }
                        awarding = false;
                    }, err -> {
                        showToast(err.getMessage());
                        awarding = false;
                    });
        }

    }

    @Override
    public void onGiftSelected(GiftDescription gift, int page, int position) {
        // When the selection moves from page 0 to page 2, page 0 is notified. Its rebind runs on a
        // later layout, after selectedGift below has changed, so it no longer marks the old gift.
        if(selectedPage >= 0 && selectedPage != page){
            //unselect the previous page
            adapter.notifyItemChanged(selectedPage);
        }
        selectedPage = page;
        selectedPosition = position;
        selectedGift = gift;
        awardButton.setEnabled(canAfford());
    }


    @Override
    public void onGiftToUpdated(@NotNull LiveGiftTo giftTo) {
        // A change of receiver or count can change the total cost, so the button state is
        // recomputed.
        this.awardButton.setEnabled(canAfford());
    }

    private void preloadEffects(Activity activity, final List<GiftDescription> gifts){
        RequestManager glideRequests =
                activity != null ? GlideHelper.with(activity) : GlideHelper.getRequestManager(requireContext());
        ((AppComponent)activity.getApplication()).dbContext().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for(GiftDescription gift : gifts){
                    String url = gift.effectPic;
                    if(!gift.effectPic.startsWith("http")){
                        url = UrlHelper.resolveUrl(gift.effectPic);
                    }
                    glideRequests.downloadOnly().load(url).submit();
                }
            }
        });
    }


    /**
     * Can only be built through ofPost or ofLive. Type 1 marks a post and type 2 a live room; the
     * default 0 matches neither.
     */
    public static class RewardTarget{
        private static final int TYPE_POST = 1;
        private static final int TYPE_LIVE = 2;

        private long id;
        private int type = 0;
        public String nickName;

        private RewardTarget(long id, int type){
            this.id = id;
            this.type = type;
        }


        boolean isLive(){
            return TYPE_LIVE == type;
        }

        protected boolean isPost() {
            return TYPE_POST == type;
        }


        /**
         * The nickname may be null, in which case no receiver label is shown for the post.
         */
        public static RewardTarget ofPost(long id, String nickName){
            RewardTarget target =  new RewardTarget(id, TYPE_POST);
            target.nickName = nickName;
            return target;
        }


        public static RewardTarget ofLive(long id){
            return new RewardTarget(id, TYPE_LIVE);
        }

        protected long getId() {
            return id;
        }
    }


    /**
     * T is the data type of the reward response; giftTo is null for post rewards and is the chosen
     * receiver for live rewards.
     */
    public interface AwardCallback<T>{
        void onAwarded(GiftDescription gift, T award, @Nullable LiveGiftTo giftTo);
    }

}
