/*
 * Sends a game event for the given id to the API service without waiting for a result. The request
 * runs on the io scheduler, and both its result and any error are discarded.
 */
package com.sytavik.welretra.repository;

import android.content.Context;

import app.network.api.ApiService;

import com.sytavik.welretra.protocol.model.ObjectActionEvent;

import core.infra.app.AppComponent;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class GameEventReporter {
  private GameEventReporter() {
  }

  /**
   * Does nothing when the context is null or the application has no ApiService. The application
   * context must be an AppComponent, or the cast throws.
   */
  public static void reportGameEvent(final Context context, final long id) {
    if(context == null) {
      return;
    }
    final AppComponent application = (AppComponent)context.getApplicationContext();
    final ObjectActionEvent event = ObjectActionEvent.gameEvent(id);
    final ApiService service = application.apiService();
    if(service == null) {
      return;
    }
    service.logObjectAction(event)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
  }
}
