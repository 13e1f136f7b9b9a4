/*
 * Turns a server response into the next step of an RxJava chain. On success it continues with the
 * session manager's role-status load. Otherwise it shows the response message as a toast and emits
 * a response that carries that message and code -2000. The session manager, the expected uid and
 * the activity are fixed at construction.
 */
package com.sytavik.welretra.repository;

import android.app.Activity;

import app.locale.ToastUtil;

import com.sytavik.welretra.model.MResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ResponseToastMapper implements Function<MResponse<Object>, ObservableSource<MResponse<Integer>>> {

    final UserSessionManager sessionManager;
    final long expectedUid;
    final Activity activity;

    ResponseToastMapper(UserSessionManager sessionManager, long expectedUid, Activity activity) {
        this.sessionManager = sessionManager;
        this.expectedUid = expectedUid;
        this.activity = activity;
    }

    @Override
    public ObservableSource<MResponse<Integer>> apply(MResponse<Object> response) {
        if (response.getCode() == 0) {
            // continue only when no uid was given or it is the current user's
            if (expectedUid == Long.MAX_VALUE || expectedUid == sessionManager.getUserId()) {
                return sessionManager.loadRoleStatus(activity);
            } else {
                ToastUtil.showToast(activity, response.getMessage());
                // A success for a uid other than the signed-in user is still shown as a toast and
                // ends the chain with the same -2000 response as a failure.
                return Observable.just(MResponse.ofMessage(response.getMessage(), -2000));
            }
        } else {
            ToastUtil.showToast(activity, response.getMessage());
            return Observable.just(MResponse.ofMessage(response.getMessage(), -2000));
        }
    }
}
