/*
 * Guide page in the supplement flow with two choices. OK replaces it with a SupplementInputStep
 * that carries this page's listener and accountInfo and has recheckRequired set. Cancel, the
 * title-bar close button and the back action all call cancelFlow. Once the view is attached, the
 * back button is hidden and the close button is shown.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class SupplementGuideStep extends SupplementBasePage implements View.OnClickListener {
    private Button okButton;
    private Button cancelButton;

    public SupplementGuideStep(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle data) {
        super.onShown(newlyAdded, data);
    }

    @Override
    protected View createContent(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.mena_accountkit_supplement_guide, null);
    }

    private void openInputStep() {
        SupplementInputStep newStep = new SupplementInputStep(getManager());
        // The flag is set here, before replaceCurrent, so the input step has it from the start; a
        // default-constructed input step leaves it false.
        newStep.recheckRequired = true;
        newStep.setListener(getListener());
        newStep.accountInfo = accountInfo;
        replaceCurrent(newStep, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            openInputStep();
        } else if (v.getId() == R.id.cancel) {
            cancelFlow();
        }
    }

    @Override
    public boolean canGoBack() {
        cancelFlow();
        return true;
    }

    @Override
    protected void onContentBound(View contentView) {
        super.onContentBound(contentView);
        okButton = contentView.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        cancelButton = contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onViewAttached(Activity activity, View contentView) {
        super.onViewAttached(activity, contentView);
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFlow();
            }
        });
    }
}
