/*
 * Base for one screen in a ViewControllerManager stack: the manager creates its view, attaches it
 * and reports each showing, and the controller hands navigation, loading display and result
 * delivery back to the manager. A controller remembers one pending request code so an activity
 * result can reach onActivityResult. It also records the orientation at its last showing to detect
 * rotation. The constructor reads the manager's activity, so the manager must already hold one.
 */
package com.sytavik.accountkit.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.sytavik.accountkit.util.OrientationUtils;

public class ViewController {
    /**
     * Shared by every controller in the process, so codes from launchActivity stay distinct across
     * screens.
     */
    private static int requestCounter;
    private ViewControllerManager manager;
    /**
     * Zero means no request is pending.
     */
    private int requestCode = 0;
    private LoadingDialog loadingDialog;
    private Bundle savedState;
    private int orientation = -1;

    /**
     * Marks this entry as the boundary where popWithState stops; showAsDialog sets it.
     */
    boolean replacing = false;

    public ViewController(ViewControllerManager manager) {
        this.manager = manager;
        loadingDialog = new LoadingDialog(getActivity());
        orientation = OrientationUtils.getOrientation(getActivity());
    }

    protected final void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    /**
     * A matching pending code is cleared before onActivityResult, so a later result with the same
     * code falls through to handleActivityResult; any result that does not match goes straight to
     * handleActivityResult.
     */
    final boolean routeActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.requestCode != 0 && this.requestCode == requestCode) {
            this.requestCode = 0;
            onActivityResult(requestCode, resultCode, data);
            return true;
        }
        return handleActivityResult(requestCode, resultCode, data);
    }

    public boolean canGoBack() {
        return false;
    }

    protected View createView(Activity activity) {
        return null;
    }

    public final boolean popWithState(Bundle restoredState) {
        return manager.popWithState(restoredState);
    }

    public final void dismissLoading() {
        loadingDialog.dismiss();
    }

    public final void finishActivity() {
        manager.finishAll();
    }

    public final Activity getActivity() {
        return manager.getActivity();
    }

    protected final Bundle getSavedState() {
        return this.savedState;
    }

    public final Context getAppContext() {
        return manager.getActivity().getApplicationContext();
    }

    protected int getOrientation() {
        return this.orientation;
    }

    public final ViewControllerManager getManager() {
        return this.manager;
    }

    final boolean isReplacing() {
        return this.replacing;
    }

    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onDetach() {
    }

    protected void onHide() {
    }

    /**
     * A new entry reports shown directly; a reshown entry first compares the current orientation
     * with the one recorded at its last showing, calling onOrientationChanged before updating it.
     */
    final void onEntryShown(ViewControllerManager.Entry entry, boolean newlyAdded, Bundle savedState) {
        if (newlyAdded) {
            onShown(true, savedState);
        } else {
            final int orientation = OrientationUtils.getOrientation(getActivity());
            if (orientation != this.orientation) {
                onOrientationChanged();
                this.orientation = orientation;
            }
            onShown(false, savedState);
        }
    }

    protected void onOrientationChanged() {
    }

    protected void onViewAttached(Activity activity, View contentView) {
    }

    protected void onShown(boolean newlyAdded, Bundle savedState) {
    }

    public final void replaceTop(ViewController viewController, Bundle options) {
        manager.replaceTop(viewController, options);
    }

    public final void showAsDialog(ViewController viewController, Bundle options) {
        manager.showAsDialog(viewController, options);
    }

    public final boolean popAndShow(Bundle savedState) {
        return manager.popAndShow(savedState);
    }

    public final <T extends Parcelable> void finishWithResult(int code, String result, T extra) {
        setResultData(code, result, extra);
        finishActivity();
    }

    public void launchActivity(Intent intent){
        // The first call in the process gives code 1 and the next gives 2, so the pending code is
        // nonzero.
        ++requestCounter;
        this.requestCode = requestCounter;
        manager.getActivity().startActivityForResult(intent, requestCode);
    }

    public final void showLoading(String message) {
        loadingDialog.setMessage(message);
    }

    /**
     * Unlike launchActivity, the caller chooses the code, and the activity transition animation is
     * suppressed.
     */
    public void launchForResult(int requestCode, Intent intent) {
        this.requestCode = requestCode;
        manager.getActivity().startActivityForResult(intent, this.requestCode);
        manager.getActivity().overridePendingTransition(0, 0);
    }

    public final void replaceCurrent(ViewController controller, Bundle bundle) {
        manager.replaceCurrent(controller, bundle);
    }

    /**
     * Packs the code, description and optional parcelable into the activity's result intent with
     * RESULT_OK; finishWithResult then tears the stack down.
     */
    public final <T extends Parcelable> void setResultData(int i, String str, T parcelable) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", i);
        intent.putExtra("intent_key_callback_result_desc", str);
        intent.putExtra("intent_key_callback_extradata", parcelable);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

}
