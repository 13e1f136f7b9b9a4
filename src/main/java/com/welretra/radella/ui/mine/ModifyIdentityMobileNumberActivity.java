/*
 * Reuses RegisterByDeviceIdActivity's phone and SMS form so the user can choose a mobile number
 * for an identity. The header is hidden and the form moved to the top. The complete item checks
 * the SMS code and returns the full number with result code 5000. Nothing is bound on the server
 * here, and back or the toolbar arrow just finishes.
 */
package com.welretra.radella.ui.mine;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.ui.authorize.RegisterByDeviceIdActivity;
import com.welretra.radella.utils.ThemeUtils;

public class ModifyIdentityMobileNumberActivity extends RegisterByDeviceIdActivity {
    @Override
    public void initViews() {
        super.initViews();
        setTitle(getString(R.string.set_mobile_number));
        toolbar.setBackgroundColor(ThemeUtils.getThemeColor(this));
        appBar.setBackgroundColor(ThemeUtils.getThemeColor(this));

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.formLayout.getLayoutParams();
        // Zeroes only the top margin, which otherwise leaves a gap where the header is hidden on
        // the next line.
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
        binding.headerView.setVisibility(View.GONE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        nextMenuItem = menu.findItem(R.id.menu_complete);
        // Starts disabled, and the item is stored in the inherited nextMenuItem field that the
        // parent works with.
        nextMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_complete:
                ApiService2.getInstance()
                        .verifySmsCode(binding.getCountryCode() + getPhoneNumber(), binding.etSmsCode.getText().toString())
                        .enqueue(new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Intent intent = new Intent();
                                intent.putExtra("phone_number", binding.getCountryCode() + getPhoneNumber());
                                ModifyIdentityMobileNumberActivity.this.setResult(5000, intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                // On failure the screen stays open so the code can be entered
                                // again.
                                showToast(errorMessage);
                            }
                        });
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Overrides the parent's back handling, so back simply closes this screen without setting
        // a result.
        finish();
    }
}
