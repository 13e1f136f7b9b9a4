/*
 * Shows the VIP levels and lets the user open one, falling back to an in-app purchase when the
 * server refuses. initViews loads the current level and all levels in parallel and fills the
 * binding once both arrive. It separately starts billing setup, which sets isBillingReady.
 * clickOpenVip first asks the server to open the level with charge on. On a 412 failure it
 * launches the purchase flow, and after the purchase is consumed it resends the same request with
 * charge off and the purchase token attached. pendingOpenLevel and pendingPurchaseToken carry that
 * state across the async callbacks.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.View;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.PayVipBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.AllLevelsBean;
import com.welretra.radella.model.bean.TheLevelBean;
import com.welretra.radella.model.request.OpenLevelBean;
import com.welretra.radella.utils.billingutil.IabHelper;
import com.welretra.radella.utils.billingutil.IabResult;
import com.welretra.radella.utils.billingutil.Purchase;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.EmptyView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class PayVIPActivity extends BaseActivity2 {

    private PayVipBinding binding;
    private TheLevelBean currentLevel;

    /**
     * This list is filled by initViews, and clickOpenVip indexes into it, so it must be loaded
     * before a pay button is handled.
     */
    List<TheLevelBean.LevelBean> levels;

    private IabHelper iabHelper;
    private boolean isBillingReady = false;
    String billingPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * The purchase flow indexes this array with finalLevelId - 1. For example, btn_pay_1 gives
     * finalLevelId 2, which selects index 1.
     */
    private String[] vipProductIds = {"gold", "premier", "platinum", "centurion"};
    /**
     * Built in clickOpenVip and reused by consumeListener after a purchase completes.
     */
    private OpenLevelBean pendingOpenLevel;
    /**
     * Holds the token of the last successful purchase, which is sent as the transaction id.
     */
    private String pendingPurchaseToken = null;

    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // A failed purchase only shows a message. Nothing is sent to the server, and the
            // pending request stays as it was.
            if (result.isFailure()) {
                showMessage("Error purchasing: " + result);
                return;
            } else {
                LogUtils.debug("Purchasesuccessful.");
                try {
                    pendingPurchaseToken = info.getToken();
                    // The purchase is consumed so the same product can be bought again. The server
                    // is told about it only after consumption succeeds.
                    iabHelper.consumeAsync(info, consumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtils.debug("Consumptionfinished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {

                showMessage(getString(R.string.pay_success));


                // The pending request is resent with charge switched off and the purchase token as
                // the transaction id.
                pendingOpenLevel.setCharge(false);
                pendingOpenLevel.setTransactionId(pendingPurchaseToken);
                ApiService2.getInstance()
                        .openLevel(String.valueOf(UserSessionManager.getInstance(PayVIPActivity.this).getUserId()), pendingOpenLevel)
                        .enqueue(new ApiCallback<TheLevelBean>() {
                            @Override
                            public void onSuccess(TheLevelBean data) {
                                // Same updates as a direct successful open: binding, currentLevel,
                                // and an EventBus post of the new level.
                                binding.setCurrentLevel(data.getLevel().getId());
                                // currentLevel must already have been loaded by initViews at this
                                // point.
                                currentLevel.setVipExpiredAt(data.getVipExpiredAt());
                                binding.setVipExpiredAt(data.getVipExpiredAt());
                                // post event
                                EventBus.getDefault().post(data);
                            }

                            @Override
                            public void onFailure(String msg) {
                                showMessage(msg);
                            }
                        });
            } else {
                showMessage("Error while consuming: " + result);
            }
        }
    };

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_pay_vip, container, true);
    }

    @Override
    public void initViews() {
        setTitle(R.string.vip_level);
        ApiService2 service = ApiService2.getInstance();
        showProgressDialog();
        // zip waits for both requests to finish. The combiner stores both results in fields and
        // returns null, so onNext receives null and the UI is filled in onCompleted instead.
        Observable.zip(
                ApiService2.rx(service.getVipLevel(String.valueOf(UserSessionManager.getInstance(PayVIPActivity.this).getUserId()))),
                ApiService2.rx(service.getAllLevels()),
                new Func2<TheLevelBean, AllLevelsBean, AllLevelsBean>() {
                    @Override
                    public AllLevelsBean call(TheLevelBean theLevelBean, AllLevelsBean allLevelsBean) {
                        currentLevel = theLevelBean;
                        levels = allLevelsBean.get_embedded().getAccountLevels();
                        return null;
                    }
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AllLevelsBean>() {
                    @Override
                    public void onCompleted() {

                        binding.setCurrentLevel(currentLevel.getLevel().getId());
                        binding.setLevels(levels);
                        binding.setVipExpiredAt(currentLevel.getVipExpiredAt());
                        binding.contentView.setVisibility(View.VISIBLE);

                        EmptyView emptyView = findViewById(R.id.empty_view);
                        if (emptyView != null) {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // If either request fails, the zip ends here, the progress dialog closes
                        // and the empty view shows the unstable-connection text.
                        showMessage(throwable.getMessage());
                        hideProgressDialog();
                        EmptyView emptyView = findViewById(R.id.empty_view);
                        if (emptyView != null) {
                            emptyView.setEmptyText(R.string.your_internet_connection_is_unstable);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(AllLevelsBean allLevelsBean) {

                    }
                });


        // Billing setup runs alongside level loading. A purchase is launched only after setup
        // reports success and sets isBillingReady.
        iabHelper = new IabHelper(this, billingPublicKey);
        iabHelper.enableDebugLogging(false);
        LogUtils.debug("Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtils.info("Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    showMessage(getString(R.string.problem_billing) + result);
                    return;
                } else {
                    // onDestroy sets iabHelper to null, so a setup callback that arrives after
                    // destruction does not mark billing as ready.
                    if (iabHelper != null) {
                        isBillingReady = true;
                    }
                }
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PayVIPActivity.class);
        context.startActivity(intent);
    }

    public void clickOpenVip(final View view) {


        // A view id not matched below leaves levelId at 0, which the increment then turns into 1.
        int levelId = 0;

        switch (view.getId()) {
            case R.id.btn_pay_1:
                levelId = 1;
                break;
            case R.id.btn_pay_2:
                levelId = 2;
                break;
            case R.id.btn_pay_3:
                levelId = 3;
                break;
        }
        // Trace: btn_pay_3 gives 3, then 4 here, so the code calls levels.get(4) and uses
        // vipProductIds[3]. levels therefore needs at least five entries.
        levelId += 1;

        pendingOpenLevel = new OpenLevelBean();
        pendingOpenLevel.setLevel(levels.get(levelId));
        // The first attempt asks the server to charge, with no transaction id.
        pendingOpenLevel.setCharge(true);
        pendingOpenLevel.setTransactionId(null);

        final int finalLevelId = levelId;
        ApiService2.getInstance()
                .openLevel(String.valueOf(UserSessionManager.getInstance(PayVIPActivity.this).getUserId()), pendingOpenLevel)
                .enqueue(new ApiCallback<TheLevelBean>() {
                    @Override
                    public void onSuccess(TheLevelBean data) {
                        binding.setCurrentLevel(data.getLevel().getId());
                        currentLevel.setVipExpiredAt(data.getVipExpiredAt());
                        binding.setVipExpiredAt(data.getVipExpiredAt());
                        // post event
                        EventBus.getDefault().post(data);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // ApiCallback's message starts with the HTTP status.
                        int code = msg != null && msg.startsWith("412") ? 412 : 0;

                        // Only this status leads to the purchase flow. Any other failure message
                        // is shown as it is.
                        if (code == 412) {
                            if (isBillingReady) {
                                try {
                                    // The result of the purchase comes back through
                                    // onActivityResult, which passes it to iabHelper, and then on
                                    // to purchaseListener.
                                    iabHelper.launchPurchaseFlow(PayVIPActivity.this, vipProductIds[finalLevelId - 1], 10001, purchaseListener);
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(getString(R.string.google_failed));
                            }
                        } else {
                            showMessage(msg);
                        }

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results that iabHelper recognises are handled there. All other results go to the base
        // class.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            LogUtils.debug("onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is disposed before the field is cleared. An IabAsyncInProgressException
        // during dispose is only logged.
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        iabHelper = null;
    }
}
