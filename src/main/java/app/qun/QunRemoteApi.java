/*
 * Wraps the ApiService group endpoints in callback-style calls for QunMemberCache. Each method
 * subscribes to an endpoint on the RxJava io scheduler through a ResultObserver, which turns the
 * outcome into one onResult call: ok is true only for response code 0, and err is set only when
 * the observable fails. No observeOn is applied, so callbacks run on the thread the endpoint emits
 * on. setApi must be called before any request.
 */
package app.qun;

import androidx.annotation.NonNull;

import app.network.api.ApiSchedulers;
import app.network.api.ApiService;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.sytavik.welretra.protocol.model.Qun.QunAllMembers;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.sytavik.welretra.protocol.model.Qun.QunSomeMems;
import com.sytavik.welretra.protocol.model.Qun.QunUserAdmission;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.List;

class QunRemoteApi {

    private ApiService api;


    private Scheduler ioThread()
    {
        return io.reactivex.schedulers.Schedulers.io();
    }

    private Scheduler mainThread()
    {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    /**
     * Either response or err is set: a received response gives err null, whatever its code; a
     * failed stream gives null data and response.
     */
    public interface ResultCallback<D> {
        void onResult(boolean ok, D data, MResponse response, Throwable err);
    }

    private static class ResultObserver<D> implements Observer<MResponse<D>> {

        private ResultCallback<D> callback;

        public ResultObserver(ResultCallback<D> callback) {
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onNext(MResponse<D> response) {
            // Data is passed even when the code is non-zero, so callers check ok before trusting
            // it; e.g. code 0 gives ok true, any other code ok false with err null.
            D data = response.getData();
            boolean ok = (0 == response.getCode());
            callback.onResult(ok, data, response, null);
        }

        @Override
        public void onError(Throwable e) {
            // Stream failure: no data or response, only the throwable.
            callback.onResult(false,null, null, e);
        }

        @Override
        public void onComplete() {}
    }


    public void setApi(ApiService api) {
        this.api = api;
    }


    /**
     * 获取qun信息，qunid为0时获取全部
     */
    public void fetchItems(long qunid, @NonNull final ResultCallback<List<QunItemInfo>> callback) {
        // subscribeOn moves only the subscription to the io scheduler; the result thread depends
        // on the endpoint.
        api.fetchQunItems(QunID.with(qunid))
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }


    /**
     * 获取Qun所有成员
     */
    public void fetchAllMembers(@NonNull final QunID request, @NonNull final ResultCallback<QunAllMembers> callback) {
        api.fetchQunAllMembers(request)
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }


    /**
     * On success the callback data is a QunID holding the new group's id.
     */
    public void createQun(@NonNull final QunCreation request, @NonNull final ResultCallback<QunID> callback) {
        api.createGroup(request)
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }


    public void admitUser(@NonNull final QunUserAdmission admission, @NonNull final ResultCallback<ApiSchedulers>callback) {
        api.setGroupUserAdmission(admission)
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }


    public void modifyQun(@NonNull final QunModifiedInfo info, @NonNull final ResultCallback<ApiSchedulers>callback) {
        api.modifyGroupInfo(info)
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }


    public void admitQun(@NonNull final QunAdmission info, @NonNull final ResultCallback<QunItemInfo>callback) {
        api.applyGroupAdmission(info)
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * The API has no dismissal of its own: the owner leaves the group, which the server ends when
     * no member is left and otherwise hands on to another member.
     */
    public void dismissQun(@NonNull final QunID id, @NonNull final ResultCallback<ApiSchedulers> callback) {
        api.exitGroup(id)
           .subscribeOn(ioThread())
           .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Same endpoint and handling as dismissQun.
     */
    public void quitQun(@NonNull final QunID id, @NonNull final ResultCallback<ApiSchedulers> callback) {
        api.exitGroup(id)
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }

    public void deleteMembers(@NonNull final QunSomeMems members, @NonNull final ResultCallback<ApiSchedulers>callback) {
        api.removeGroupMembers(members)
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }

    /**
     * Server call used by inviteMembers in QunMemberCache.
     */
    public void addMembers(@NonNull final QunSomeMems members, @NonNull final ResultCallback<ApiSchedulers>callback) {
        api.addGroupMembers(members)
                .subscribeOn(ioThread())
                .subscribe(new ResultObserver<>(callback));
    }

}
