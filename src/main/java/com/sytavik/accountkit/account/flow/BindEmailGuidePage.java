/*
 * First bind-email step, offering to bind or to cancel. Binding replaces this page with a
 * BindEmailInputPage in binding mode that gets the same service and listener. Cancelling, the
 * close button and going back all pop the page and report error code -2000 with an empty message.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.ViewControllerManager;

public class BindEmailGuidePage extends BindEmailBasePage {
    private Button bindButton;
    private Button cancelButton;

    public BindEmailGuidePage(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View createContent(Activity context) {
        return context.getLayoutInflater().inflate(R.layout.mena_accountkit_bind_email_guide, null);
    }

    /**
     * Going back counts as a cancel, so the listener hears -2000 before true is returned.
     */
    @Override
    public boolean canGoBack() {
        cancelBinding();
        return true;
    }

    @Override
    protected void onContentBound(View view) {
        bindButton = view.findViewById(R.id.bind);
        cancelButton = view.findViewById(R.id.cancel);

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBinding();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBinding();
            }
        });
    }

    /**
     * resultListener must be set before the user can cancel, since it is called here without a
     * null check.
     */
    private void cancelBinding() {
        popWithState(null);
        resultListener.onError(this, -2000, "");
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
        super.onShown(newlyAdded, state);
        if (newlyAdded) {
            // The close listener is set when the page is newly added.
            setupCancelListener();
        }
    }

    /**
     * The back button is hidden, so close is the only title-bar way out of this step.
     */
    private void setupCancelListener() {
        backButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBinding();
            }
        });
    }

    /**
     * The input page reads service and isBindingMode when its content is bound, so both are set
     * before the page is handed to replaceCurrent.
     */
    private void startBinding() {
        BindEmailInputPage step = new BindEmailInputPage(getManager());
        step.service = service;
        step.isBindingMode = true;
        step.setResultListener(getResultListener());
        replaceCurrent(step, null);
    }
}
