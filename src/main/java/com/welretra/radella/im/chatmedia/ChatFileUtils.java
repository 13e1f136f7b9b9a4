package com.welretra.radella.im.chatmedia;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ChatFileUtils {

	/**
	 * Check if external storage is available
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Find the existing file with the given full path
	 */
	public static File findExistingFile(String filePath) {
		// Returns null whenever external storage is not mounted, whatever the path.
		if (isExternalStorageMounted()) {
			File file = new File(filePath);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Get {@link Uri} of a {@link File}
	 */
	public static Uri getFileUri(Context context, File file) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// Do it the old way
			return Uri.fromFile(file);

		} else {
			// Use a content uri from the FileProvider
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
	}

	/**
	 * @param sources files that will be archived
	 * @param target target zip file
	 */
	public static void zipFiles(List<File> sources, File target) {

		Log.d("toZip", "start");
		if (target == null) return;
		// A null target, or a name not ending in ".zip" (case-sensitive), returns silently with
		// nothing written.
		if (!target.getName().endsWith(".zip")) return;

		try (FileOutputStream dest = new FileOutputStream(target);
			 ZipOutputStream zipOutputStream = new ZipOutputStream(dest)) {

			for (File source : sources) {
				byte data[] = new byte[1024];
				// Entries use the bare file name, so two sources with the same name make
				// putNextEntry throw ZipException.
				ZipEntry entry = new ZipEntry(source.getName());
				zipOutputStream.putNextEntry(entry);
				try (FileInputStream fi = new FileInputStream(source)) {
					int count;
					while ((count = fi.read(data)) != -1) {
						zipOutputStream.write(data, 0, count);
					}
					zipOutputStream.closeEntry();
					fi.close();
				}
			}

			zipOutputStream.close();
			dest.close();
			Log.d("toZip", "end");

		} catch (Exception e) {
			// Any failure is rethrown unchecked, and the target may be left partly written.
			throw new RuntimeException("zipFile error from ZipUtils", e);
		}
	}
}
