package com.welretra.radella.im.chat.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.sytavik.welretra.protocol.model.Qun.QunBaseInfo;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;

import core.infra.app.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Asking to join a group that admits by the owner's leave: the request is sent, the screen says so and closes. */
@RunWith(ImAppRunner.class)
public class JoinGroupApplyActivityTest {

    @Test
    public void theRequestIsSentAndTheScreenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ImApp.signIn();
        // a group that another user owns: made with that user in it, then left to that user
        long owner;
        synchronized (ImAppRunner.SERVER.store) {
            owner = ImAppRunner.SERVER.store.newUser(1).id;
        }
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "climbers";
        creation.authority = QunBaseInfo.AuthSomebody;
        creation.addMemberUids(new long[]{owner});
        AppComponent component = (AppComponent) app;
        long groupId = component.apiService().createGroup(creation).blockingFirst().getData().qunid;
        component.apiService().exitGroup(QunID.with(groupId)).blockingFirst();

        // as the group card and the group discovery screen open it
        JoinGroupApplyActivity.start(groupId, "newcomer");
        Intent[] started = new Intent[1];
        ImApp.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        JoinGroupApplyActivity apply = Robolectric.buildActivity(JoinGroupApplyActivity.class, started[0]).setup().get();
        EditText text = apply.findViewById(R.id.et);
        assertEquals(apply.getString(R.string.im_chat_group_authentication_format, "newcomer"), text.getText().toString());

        // an empty request is not sent
        text.setText("");
        apply.findViewById(R.id.save).performClick();
        assertEquals(apply.getString(R.string.im_joingroup_content_null_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());

        text.setText("I climb on weekends");
        apply.findViewById(R.id.save).performClick();
        ImApp.waitFor(apply::isFinishing);
        assertEquals("waiting for the owner", ShadowToast.getTextOfLatestToast());
    }
}
