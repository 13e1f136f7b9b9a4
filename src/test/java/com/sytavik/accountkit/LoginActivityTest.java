package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.activity.ActivityResultDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        KitTestSupport.initKit();
    }

    @Test
    public void manualLoginScreenSignsInWithPhoneAndPassword() {
        KitTestSupport.signUp("QA", "500000011", "screen1");
        KitTestSupport.initKit();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.FLAG, MenaAccountKit.LOIN_FLAG_UI_MANUAL);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TextView country = activity.findViewById(R.id.country);
        KitTestSupport.waitFor(() -> country.getText().toString().contains("974") || country.getText().length() > 0);

        ((EditText) activity.findViewById(R.id.account_name)).setText("500000011");
        ((EditText) activity.findViewById(R.id.password)).setText("screen1");
        activity.findViewById(R.id.login).performClick();

        KitTestSupport.waitFor(activity::isFinishing);
        assertTrue(MenaAccountKit.isLogin());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra(ActivityResultDispatcher.RESULT_CODE_KEY, -1));
    }
}
