/*
 * Starts a picture-selector screen only after camera permissions are granted, from either an
 * activity or a fragment, and manages the external cache folders the selector uses. Every public
 * entry point goes through checkPermissionThenStart. That method asks RxPermissions on an io
 * thread, observes the answer on the main thread, and calls startSelectorActivity on a true grant.
 * startSelectorActivity fills the static f_2.i cache path and, when config.e4 is true, the
 * compress directory. It then launches either the library's PictureSelectorActivity or
 * WelretraPictureSelectorActivity. clearCompressCache later empties that same compress directory.
 */
package com.welretra.radella.WelretraPictureSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.i.c_2;
import com.luck.picture.lib.n.d_2;
import com.luck.picture.lib.n.f_2;
import com.welretra.radella.R;
import com.welretra.radella.im.utils.ImagePermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class PictureSelectorLauncher {
	/**
	 * Opens the library's own PictureSelectorActivity; the other two entry points open
	 * WelretraPictureSelectorActivity instead.
	 */
	public static void openPictureSelector(final Activity activity, final int requestCode) {
		checkPermissionThenStart(activity, null, requestCode, true);
	}

	public static void openWelretraPictureSelector(final Activity activity, final int requestCode) {
		checkPermissionThenStart(activity, null, requestCode, false);
	}

	/**
	 * The fragment's host activity is used for the permission request and the intent, but the
	 * fragment itself starts the screen, so the result arrives in the fragment's onActivityResult.
	 */
	public static void openPictureSelectorFromFragment(Fragment fragment, int requestCode) {
		checkPermissionThenStart(fragment.getActivity(), fragment, requestCode, false);
	}

	private static void checkPermissionThenStart(Activity activity, Fragment fragment,
												 final int requestCode,final boolean useDefaultActivity) {
		final Activity activityOrNull = activity;
		final Fragment fragmentOrNull = fragment;
		// RxPermissions needs a FragmentActivity, so the activity must be one for this cast to
		// succeed. The request emits one Boolean that is true only when every requested permission
		// is granted; a false value starts nothing.
		new com.tbruyelle.rxpermissions2.RxPermissions((androidx.fragment.app.FragmentActivity) activity)
				.request(ImagePermissions.getCameraPermissions())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Boolean granted) {
						if(granted) {
							startSelectorActivity(activityOrNull, fragmentOrNull, requestCode, useDefaultActivity);
						}
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {

					}
				});
	}

	private static void startSelectorActivity(final Activity activity, final Fragment fragmentOrNull,
											  final int requestCode, final boolean useDefaultActivity) {
		// When d_2.a() returns true, nothing is launched.
		if (!d_2.a()) {
			Context context;
			if (activity != null) {
				// The cache paths are built from the application context when an activity is
				// present, otherwise from the fragment's context.
				context = activity.getApplicationContext();
			} else {
				context = fragmentOrNull.getContext();
			}
			c_2 config = c_2.b();
			// The picture cache path is set only while f_2.i is empty, so later launches keep the
			// first path.
			initPictureCacheDir(context);
			if (config.e4) {
				// Passing true creates compress_dir under the external cache directory if it does
				// not exist yet.
				config.J3 = getCompressCacheDir(context, true);
			}
			Intent intent = new Intent(activity, useDefaultActivity ? PictureSelectorActivity.class : WelretraPictureSelectorActivity.class);
			if (fragmentOrNull != null) {
				fragmentOrNull.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
			// The enter animation is R.anim.a5 with no exit animation, applied to the activity
			// even when a fragment started the screen.
			activity.overridePendingTransition(R.anim.a5, 0);
		}
	}

	/**
	 * Deletes only entries directly inside dirPath; File.delete fails on non-empty subfolders, so
	 * those stay, and a missing directory does nothing.
	 */
	private static void deleteFilesIn(String dirPath) {
		File file = new File(dirPath);
		if(file.exists()) {
			File[] files = file.listFiles();
			for(File f: files)
				f.delete();
		}
	}

	/**
	 * Passes false so that clearing never creates the compress directory just to empty it.
	 */
	public static void clearCompressCache(Context context) {
		deleteFilesIn(getCompressCacheDir(context,false));
	}

	private static String getCompressCacheDir(Context context, boolean createIfNotExist) {
		return getCacheDir(context, "/compress_dir/", createIfNotExist);
	}

	private static void initPictureCacheDir(Context context) {
		if(TextUtils.isEmpty(f_2.i))
			f_2.i = getCacheDir(context, "/picture_cache/",true);
	}

	private static String getCacheDir(Context context, String dir, boolean createIfNotExist) {
		// The path is built by string concatenation, so a cache directory of /x/cache with
		// "/compress_dir/" gives /x/cache/compress_dir/.
		String defDir = context.getExternalCacheDir() + dir;
		ensureDir(defDir, createIfNotExist);
		return defDir;
	}

	private static void ensureDir(String dirPath, boolean createIfNotExist) {
		File dir = new File(dirPath);
		// mkdirs also creates any missing parent folders along the path.
		if(!dir.exists() && createIfNotExist)
			dir.mkdirs();
	}
}
