/*
 * Keeps the face prop list and the state of prop downloads for the UI. At construction it
 * publishes the prop list from the preference cache or the bundled config, then asks the remote
 * service for the list with the local version code. It caches and republishes the list only when
 * the server's version code differs. downloadProp saves a prop file into the prop folder and
 * reports start and end through propLiveData, keeping in-flight props in a map that isDownloading
 * reads.
 */
package com.welretra.radella.face;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import core.base.app.download.DownloadRequest;
import core.base.app.download.DownloadResult;
import core.base.app.download.FileDownloader;

import com.google.gson.Gson;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.PropInfo;
import com.sytavik.welretra.protocol.model.PropListResult;
import com.sytavik.welretra.protocol.model.PropParam;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.util.PrefsUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class FacePropViewModel extends BaseViewModel {

    /**
     * Props with a download in progress, keyed by prop id; an entry is added before the download
     * starts and removed on success or failure.
     */
    private HashMap<Integer, PropInfo> downloadingProps = new HashMap<>();
    private MutableLiveData<PropInfo> propLiveData;
    private MutableLiveData<List<PropInfo>> propListLiveData;
    /**
     * Version code of the list read locally, or "-1" when it had none; the server's version code
     * is compared with it to decide whether to overwrite the cache.
     */
    private String propVersion = "";
    private FileDownloader fileDownloader;

    public FacePropViewModel(@NonNull Application application) {
        super(application);
        fileDownloader = new FileDownloader();
        propListLiveData = new MutableLiveData<>();
        // loadProps runs before propLiveData is created, but it only touches propListLiveData and
        // propVersion, so this order works.
        loadProps();
        propLiveData = new MutableLiveData<>();
    }

    private void loadProps() {
        try {
            addDisposable(Observable.create(new ObservableOnSubscribe<PropListResult>() {
                @Override
                public void subscribe(ObservableEmitter<PropListResult> emitter) throws Exception {
                    // The cached JSON in preferences wins; the bundled config file is read only
                    // when nothing is cached, and a parse failure leaves fromSp null.
                    String stringValue = PrefsUtil.getString(getContext(), FaceConfig.PROP_NAME_KEY);
                    PropListResult fromSp = null;
                    if (TextUtils.isEmpty(stringValue)) {
                        stringValue = FaceBundleLoader.readPropConfig(getContext());
                    }
                    if (!TextUtils.isEmpty(stringValue)) {
                        try {
                            fromSp = new Gson().fromJson(stringValue, PropListResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fromSp != null && fromSp.config != null) {
                        // The local list is published before the network request, so observers
                        // have a list to show while the fetch is pending.
                        propListLiveData.postValue(fromSp.config);
                    }
                    // Something is always emitted, an empty result when nothing parsed, so the
                    // remote fetch still runs.
                    emitter.onNext(fromSp != null ? fromSp : new PropListResult());
                }
            }).flatMap(new Function<PropListResult, ObservableSource<MResponse<PropListResult>>>() {
                @Override
                public ObservableSource<MResponse<PropListResult>> apply(PropListResult propListResult) throws Exception {
                    PropParam param = new PropParam();
                    // An empty or versionless local result sends "-1", so the server's version
                    // code differs and its list gets cached.
                    propVersion = propListResult.versioncode == null ? "-1" : propListResult.versioncode;
                    param.versioncode = propVersion;
                    return getRemoteService().fetchProps(param);
                }
            })
                    .compose(this.<PropListResult>resultTransformer())
                    .toFlowable(BackpressureStrategy.LATEST).subscribe(new Consumer<Resource<PropListResult>>() {
                @Override
                public void accept(Resource<PropListResult> resp) throws Exception {
                    if (resp != null && resp.status == Status.SUCCESS && resp.data != null) {
                        // Example: local "3" and server "4" means the server list is saved and
                        // posted; server "3" changes nothing and the list posted from local data
                        // stays.
                        if (!resp.data.versioncode.equals(String.valueOf(propVersion))) { // version updated
                            if (resp.data.config != null) {
                                // The whole result is stored, not just the list, so the next start
                                // reads back the version code too.
                                String jsonStr = new Gson().toJson(resp.data);
                                PrefsUtil.putString(getContext(), FaceConfig.PROP_NAME_KEY, jsonStr);
                                propListLiveData.postValue(resp.data.config);
                            }
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                // Having an error consumer keeps a failed fetch from reaching RxJava's global
                // error handler; observers keep the list already posted.
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            }));
        } catch (Exception e) {
            // Catches only exceptions thrown while the chain is built; failures inside the stream
            // go to the consumers above.
            e.printStackTrace();
        }
    }

    public MutableLiveData<PropInfo> getPropLiveData() {
        return propLiveData;
    }

    public MutableLiveData<List<PropInfo>> getPropListLiveData() {
        return propListLiveData;
    }

    public boolean isDownloading(PropInfo info) {
        // Looks up by id alone, so two PropInfo objects with the same id count as one download.
        return downloadingProps.get(info.id) != null;
    }

    /**
     * Canonical paths resolve ".." and links before the check. The trailing separator keeps a
     * sibling from matching: a file in /x/face/prop2/ fails against /x/face/prop/.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void downloadProp(Context context, final PropInfo prop) {
        // Props marked local return without touching any state or posting anything.
        if (prop.isLocal) { // Already downloaded.
            return;
        }
        String propDir = FaceConfig.getPropDir(context);

        File dir = new File(propDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // getPropDir ends with a separator, so the prop's file name is appended directly; the
        // check below refuses names that resolve outside the folder.
        File f = new File(propDir + prop.filename);
        if (!isInsideDir(dir, f)) {
            return;
        }
        // Any existing file is removed first so the download writes a fresh one.
        if (f.exists()) {
            f.delete();
        }
        downloadingProps.put(prop.id, prop);
        DownloadRequest request = new DownloadRequest();
        request.savePath = f.getPath();
        request.url = prop.filedownurl;

        prop.isDownLoading = true;
        // LiveData.setValue must run on the main thread, so downloadProp must be called there; the
        // callbacks below run on the io scheduler and use postValue instead.
        propLiveData.setValue(prop);

        addDisposable(fileDownloader.download(request, prop)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<DownloadResult>() {
                    @Override
                    public void accept(DownloadResult downloadResult) throws Exception {
                        // Success and failure both clear the flag and republish the same object,
                        // so observers learn the download ended either way.
                        downloadingProps.remove(prop.id);
                        prop.isDownLoading = false;
                        propLiveData.postValue(prop);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        downloadingProps.remove(prop.id);
                        prop.isDownLoading = false;
                        propLiveData.postValue(prop);
                    }
                }));
    }
}
