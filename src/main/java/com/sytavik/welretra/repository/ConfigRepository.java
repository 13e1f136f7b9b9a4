/*
 * Keeps the app configuration as JSON in per-language SharedPreferences and refreshes it from the
 * server. Language 1 selects the en_config preferences and any other value selects ar_config.
 * Reads go through loadLocalConfig, which signals an error when nothing is cached. Callers use
 * that error to fall back to syncConfig, which requests the config and, on success, saves it and
 * caches the file-server address and show-game flag in common_config. getCommonConfig also scales
 * video bitrates and durations by 1000 before handing the config out.
 */
package com.sytavik.welretra.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import core.infra.app.AppComponent;
import app.network.GsonFactory;
import app.locale.LocaleManager;
import app.locale.PrefsUtil;

import com.google.gson.Gson;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.ConfigParam;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class ConfigRepository {

    private Context context;
    private Gson gson;
    public static final String COMMON_CONFIG_PREFS = "common_config";
    private static final String EN_CONFIG_PREFS = "en_config";
    private static final String AR_CONFIG_PREFS = "ar_config";
    private static final String CONFIG_KEY = "config";
    private static final String FILE_SERVER_IP_KEY = "fileserverip";
    private static final String SHOW_GAME_KEY = "showgame";

    public ConfigRepository(Context applicationContext) {
        context = applicationContext.getApplicationContext();
        gson = GsonFactory.createGsonBuilder().create();
    }

    public static ConfigRepository getInstance(Context applicationContext) {
        // A ClassCastException is thrown unless the application object is an AppComponent.
        return ((AppComponent)applicationContext.getApplicationContext()).configRepository();
    }

    /**
     * Refreshes the config without waiting for or returning a result. With a cached config, its
     * versioncode is sent as the request's versioncode, and a failed request becomes a code -1
     * item. With no cache, the local error starts a request with an empty version. The
     * subscription is not kept, and results and errors are dropped.
     */
    public void fetchConfig()
    {
        final int language = getLanguageCode();
        loadLocalConfig(language)
                .flatMap(response -> syncConfig(language, response.getData().versioncode).onErrorReturnItem(MResponse.<AppConfig>ofCode(-1)))
                .onErrorResumeNext(syncConfig(language, ""))
                .observeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // errors are ignored
                    }
                });
    }

    /**
     * Returns null when nothing is stored or the stored JSON does not parse into AppConfig;
     * loadLocalConfig turns that null into an error.
     */
    private AppConfig loadConfig(int language) {
        String prefs = language == 1 ? EN_CONFIG_PREFS : AR_CONFIG_PREFS;
        SharedPreferences sp = PrefsUtil.getPrefs(context, prefs);
        String json = sp.getString(CONFIG_KEY, null);
        if (TextUtils.isEmpty(json)) return null;

        try {
            return gson.fromJson(json, AppConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * apply() writes asynchronously. A serialization failure is only printed, and the earlier
     * stored value stays.
     */
    private void saveConfig(final int language, AppConfig config) {
        String prefs = language == 1 ? EN_CONFIG_PREFS : AR_CONFIG_PREFS;
        try {
            SharedPreferences sp = PrefsUtil.getPrefs(context, prefs);
            String json = gson.toJson(config);
            sp.edit().putString(CONFIG_KEY, json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cache only, with no network fallback. With nothing cached the subscriber gets
     * loadLocalConfig's error, while a cached AppConfig with no config section gives code -1.
     * Values are returned unscaled, and defer reads the language at subscription time.
     */
    public Observable<MResponse<AppConfig.Config>> fetchCommonConfig()
    {
        return Observable.defer(new Callable<ObservableSource<? extends MResponse<AppConfig.Config>>>() {
            @Override
            public ObservableSource<? extends MResponse<AppConfig.Config>> call() throws Exception {
                final int language = getLanguageCode();
                return loadLocalConfig(language).map(new Function<MResponse<AppConfig>, MResponse<AppConfig.Config>>() {
                    @Override
                    public MResponse<AppConfig.Config> apply(MResponse<AppConfig> appConfigMResponse) {
                        if (appConfigMResponse.getCode() == 0 && appConfigMResponse.getData() != null && appConfigMResponse.getData().config != null) {
                            return MResponse.ofMessage("", appConfigMResponse.getData().config);
                        } else {
                            return MResponse.ofCode(-1);
                        }
                    }
                });
            }
        });
    }

    /**
     * The IllegalAccessError only serves as a signal for the onErrorResumeNext calls in callers.
     */
    private Observable<MResponse<AppConfig>> loadLocalConfig(final int language) {
        return Observable.create((ObservableOnSubscribe<MResponse<AppConfig>>) emitter -> {
            AppConfig config = loadConfig(language);
            if (config == null) {
                emitter.onError(new IllegalAccessError(""));
            } else {
                emitter.onNext(MResponse.ofMessage("", config));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    private int getLanguageCode() {
        return LocaleManager.getSavedLanguage(context);
    }

    /**
     * md5 is sent as the request's versioncode and is empty when nothing is cached.
     */
    private Observable<MResponse<AppConfig>> requestConfig(String md5, int language) {
        ConfigParam param = new ConfigParam();
        param.language = language;
        param.versioncode = md5;
        return ((AppComponent)context.getApplicationContext()).apiService().fetchAppConfig(param).subscribeOn(Schedulers.io());
    }

    /**
     * Stores "" when the config has no valid address, which overwrites any earlier one.
     */
    private void cacheFileServerIp(AppConfig.Config config) {
        String ip = getFileServerIp(config);
        PreferenceStore.putString(context, Long.MAX_VALUE, COMMON_CONFIG_PREFS, FILE_SERVER_IP_KEY, ip);
    }

    /**
     * Checks the scheme again on read, so a stored value without http or https comes back as "".
     */
    public String getCachedFileServerIp() {
        String ip = "";
        try {
            ip = PreferenceStore.getString(context, Long.MAX_VALUE, COMMON_CONFIG_PREFS, FILE_SERVER_IP_KEY);
            if (TextUtils.isEmpty(ip) || !isHttpUrl(ip)) {
                ip = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Without commonconfig nothing is written, and the previous flag stays.
     */
    private void cacheShowGame(AppConfig.Config config) {
        if (config.commonconfig != null) {
            PreferenceStore.putBoolean(context, Long.MAX_VALUE, COMMON_CONFIG_PREFS, SHOW_GAME_KEY, config.commonconfig.showgame);
        }
    }

    /**
     * Saves and emits only when the code is 0 and both the data and its config are present.
     * Anything else becomes an IllegalArgumentException, so the callers' onErrorReturnItem(-1)
     * handlers apply.
     */
    private Observable<MResponse<AppConfig>> syncConfig(final int language, String localMd5)
    {
        return requestConfig(localMd5, language)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(response -> {
                    if (response.getCode() == 0 && response.getData() != null && response.getData().config != null) {
                        saveConfig(language, response.getData());
                        cacheFileServerIp(response.getData().config);
                        cacheShowGame(response.getData().config);
                        return Observable.just(response);
                    }
                    return Observable.<MResponse<AppConfig>>error(new IllegalArgumentException(""));
                });
    }

    /**
     * Trims the address, requires an http or https scheme and appends a trailing '/' when missing.
     * A missing commonconfig or address throws inside the try, so the result is then "".
     */
    private String getFileServerIp(AppConfig.Config config) {
        String fileIp = null;
        try {
            String ip = config.commonconfig.fileserverip.trim();
            if(!TextUtils.isEmpty(ip) && isHttpUrl(ip))
            {
                if(ip.charAt(ip.length() - 1) != '/')
                {
                    ip += "/";
                }
                fileIp = ip;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileIp == null ? "" : fileIp;
    }

    /**
     * Only exact "http" or "https" schemes pass; a string with no scheme gives null and fails.
     */
    private static boolean isHttpUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * Uses the cached config first. If there is none, it fetches with an empty version, and a
     * failed fetch becomes code -1, so missing data arrives as a response rather than an error.
     */
    public Observable<MResponse<AppConfig.Config>> getCommonConfig() {
        return Observable.defer(new Callable<ObservableSource<? extends MResponse<AppConfig.Config>>>() {
            @Override
            public ObservableSource<? extends MResponse<AppConfig.Config>> call() throws Exception {
                final int language = getLanguageCode();
                return loadLocalConfig(language)
                        .onErrorResumeNext(syncConfig(language,"")
                                .onErrorReturnItem(MResponse.<AppConfig>ofCode(-1)))
                        .map(new Function<MResponse<AppConfig>, MResponse<AppConfig.Config>>() {
                            @Override
                            public MResponse<AppConfig.Config> apply(MResponse<AppConfig> appConfigMResponse) {
                                if (appConfigMResponse.getCode() == 0 && appConfigMResponse.getData() != null && appConfigMResponse.getData().config != null) {
                                    return MResponse.ofMessage("", convertBitrateUnits(appConfigMResponse.getData().config));
                                } else {
                                    return MResponse.ofCode(-1);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Multiplies in place: a compress entry with bitrate 800 becomes 800000, and a record with
     * duration 15 becomes 15000. Scaling never compounds, because each call works on a freshly
     * parsed config. syncConfig serializes the server copy before this map runs, so the stored
     * JSON keeps the unscaled values.
     */
    private AppConfig.Config convertBitrateUnits(AppConfig.Config config) {
        if (config != null) {
            if (config.videocompresslist != null && !config.videocompresslist.isEmpty()) {
                for (AppConfig.VideoCompress compress : config.videocompresslist) {
                    compress.originbitrate *= 1000;
                    compress.bitrate *= 1000;
                }
            }
            if (config.videorecordlist != null && !config.videorecordlist.isEmpty()) {
                for (AppConfig.VideoRecord record : config.videorecordlist) {
                    record.bitrate *= 1000;
                    record.duration *= 1000;
                }
            }
        }
        return config;
    }
}
