/*
 * Sends a group join application with the group id and a validation message, then posts the
 * response to admissionResult from an io thread. The response carries the submitted admission, so
 * an observer can tell which request was answered. A thrown error posts a response built from code
 * -1 instead, so observers read the code rather than expecting null.
 */
package com.welretra.radella.im.permission;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.welretra.radella.im.BaseChatViewModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.schedulers.Schedulers;

public class QunAdmissionViewModel extends BaseChatViewModel {
    private MutableLiveData<MResponse<QunAdmission>> admissionResult = new MutableLiveData<>();

    public QunAdmissionViewModel(@NonNull Application application) {
        super(application);
    }

    public void submitAdmission(long qunid, String validmessage) {
        QunAdmission admission = new QunAdmission();
        admission.qunid = qunid;
        admission.validmessage = validmessage;

        addDisposable(getApi().applyGroupAdmission(admission).toFlowable(BackpressureStrategy.LATEST).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(mResponse -> {
                            // copyWith attaches the submitted admission to the server's response.
                            MResponse<QunAdmission> response = MResponse.copyWith(mResponse, admission);
                            admissionResult.postValue(response);
                        },
                        e -> {
                            // A network or parse error becomes a response with code -1 and posts
                            // no admission.
                            admissionResult.postValue(MResponse.ofCode(-1));
                        }));
    }

    public MutableLiveData<MResponse<QunAdmission>> getAdmissionResult() {
        return admissionResult;
    }
}
