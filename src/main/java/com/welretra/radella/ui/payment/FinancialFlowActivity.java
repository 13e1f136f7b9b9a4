package com.welretra.radella.ui.payment;

import android.os.Bundle;

import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;

/**
 * The bill screen that the Mine tab's bill row opens: the account's cash flow list
 * (FinancialFlowFragment) under a toolbar.
 */
public class FinancialFlowActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bill_title);
        setContentView(R.layout.activity_financial_flow);
        setupToolbar(findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FinancialFlowFragment())
                    .commit();
        }
    }
}
