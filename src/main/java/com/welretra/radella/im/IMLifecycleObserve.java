/*
 * Ties IM refresh work to a lifecycle owner. The constructor adds this observer to the owner. On
 * create, for a logged-in user, it posts a conversation refresh one second later; it also
 * refreshes contacts when some observed owner was destroyed earlier. On resume it clears the badge
 * count. The destroyed flag is static, so all instances share it.
 */
package com.welretra.radella.im;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import core.infra.app.AppComponent;

import com.welretra.radella.im.badge.BadgeHelper;

public class IMLifecycleObserve<T extends LifecycleOwner> implements LifecycleObserver {

    //set once any observed owner has been destroyed
    private static boolean destroyed;
    private Context context;
    private AppComponent app;

    public IMLifecycleObserve(Context context, T owner) {
        this.context = context;
        this.app = (AppComponent) context.getApplicationContext();
        owner.getLifecycle().addObserver(this);
    }

    private void scheduleDelayedLoad() {
        // The no-argument Handler binds to the calling thread's looper, so the delayed refresh
        // runs on the thread that dispatched ON_CREATE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IMManager.getInstance().refreshConversations();
            }
        },1000);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        boolean loggedIn=app.userSessionManager().isLoggedIn();
        if(!loggedIn) return;

        scheduleDelayedLoad();
        if(destroyed) {
            ContactsManager.getInstance().refreshContacts();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        destroyed=true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        BadgeHelper.clearBadgeCount(context);
    }
}
