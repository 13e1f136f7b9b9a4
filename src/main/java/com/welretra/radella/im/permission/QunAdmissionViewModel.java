package com.welretra.radella.im.permission;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.b0;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.welretra.radella.im.BaseChatViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.schedulers.Schedulers;

/**
 * Submits a request to join a qun.
 */
public class QunAdmissionViewModel extends BaseChatViewModel {
    private b0<MResponse<QunAdmission>> admissionResult = new b0<>();

    public QunAdmissionViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The reply is copied together with the submitted admission. A stream error delivers a
     * response with code -1, so observers always receive a value.
     */
    public void submitAdmission(long qunid, String validmessage) {
        QunAdmission admission = new QunAdmission();
        admission.qunid = qunid;
        admission.validmessage = validmessage;

        addDisposable(getApi().applyQunAdmission(admission).toFlowable(BackpressureStrategy.LATEST).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .b(mResponse -> {
                            MResponse<QunAdmission> response = MResponse.copyWith(mResponse, admission);
                            admissionResult.a(response);
                        },
                        e -> {
                            admissionResult.a(MResponse.ofCode(-1));
                        }));
    }

    public b0<MResponse<QunAdmission>> getAdmissionResult() {
        return admissionResult;
    }
}
