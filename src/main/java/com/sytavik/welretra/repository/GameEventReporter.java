package com.sytavik.welretra.repository;

import android.content.Context;

import app.WelretraApplication;
import app.network.api.ApiService;

import com.sytavik.welretra.protocol.model.ObjectActionEvent;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class GameEventReporter {
  private GameEventReporter() {
  }

  /**
   * fire and forget: a null context or a missing API service drops the event silently, and callers
   * never see the request's outcome.
   */
  public static void reportGameEvent(final Context context, final long id) {
    if(context == null) {
      return;
    }
    final WelretraApplication application = (WelretraApplication)context.getApplicationContext();
    final ObjectActionEvent event = ObjectActionEvent.gameEvent(id);
    final ApiService service = application.getApiService();
    if(service == null) {
      return;
    }
    service.logObjectAction(event)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
  }
}
