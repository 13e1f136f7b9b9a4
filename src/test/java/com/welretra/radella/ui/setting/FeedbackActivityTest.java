/*
 * Checks the feedback form's validation order and its send. It starts with no signed-in user.
 * Blank content is refused first, and then a missing email is refused. Once a guest is signed in,
 * the same form is sent without an email, the backend accepts it, and both fields are cleared.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback: checked on the form, then sent to the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Test
    public void contentIsRequiredAndAnEmailOnlyWithoutAUserThenTheBackendTakesItAndTheFormEmpties() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.textView);
        EditText email = activity.findViewById(R.id.email);
        TextView send = activity.findViewById(R.id.btn_commit);
        AppTests.assertOnScreen(send);
        assertEquals(activity.getString(R.string.feedback_commit), send.getText().toString());
        TextView tip = activity.findViewById(R.id.email_tip);
        AppTests.assertOnScreen(tip);
        assertEquals(activity.getString(R.string.feedback_email_tip), tip.getText().toString());

        // Content made only of spaces is refused as empty.
        content.setText("   ");
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.feedback_content_cannot_be_null), ShadowToast.getTextOfLatestToast());
        // With content present but no signed-in user and no email, the email check is what refuses
        // it.
        content.setText("the music tab stays empty");
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.feedback_email_cannot_be_null), ShadowToast.getTextOfLatestToast());

        // Signing in removes the need for an email, so the same unchanged form now goes through.
        ShellTests.signInGuest();
        activity.findViewById(R.id.btn_commit).performClick();
        // Sending is asynchronous, so the test polls for the success toast rather than any toast.
        ShellTests.waitFor(() -> activity.getString(R.string.commit_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful send empties both fields.
        assertEquals("", content.getText().toString());
        assertEquals("", email.getText().toString());
    }
}
