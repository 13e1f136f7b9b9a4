/*
 * Tracks one background post, either a list of images or a single video, through compression,
 * upload and publishing. The factories fill the content paths and give the supplied
 * PublishPostParam fresh empty source and thumbnail URL lists. Compression results go into
 * compressedContentList and upload results into those URL lists, while processingIndex marks the
 * item in progress. hasNextContent and the isNext checks compare that index with the list sizes,
 * so a caller can resume where a run stopped. The record methods log analytics events and keep
 * start and end times.
 */
package com.welretra.radella.background;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.protocol.model.UrlImgInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PostOperation {
	public static Object BITRATE_UPDATE = new Object();

	/**
	 * processState holds one of these codes and starts at STATE_WAITING.
	 */
	public static final int STATE_WAITING = 0;
	public static final int STATE_PROCESSING = 1;
	public static final int STATE_FAIL = 2;
	public static final int STATE_PAUSE = 3;
	public static final int STATE_FINISH = 4;

	public static final int SUBSTATE_NONE = 0;
	public static final int SUBSTATE_COMPRESSING = 1;
	public static final int SUBSTATE_UPLOADING = 2;
	public static final int SUBSTATE_PUBLISHING = 3;

	public static final int FAIL_UPLOAD = 1;
	public static final int FAIL_COMPRESS = 2;
	public static final int FAIL_FILE_NOT_EXIST = 3;
	public static final int FAIL_PUBLISHING = 4;
	public static final int FAIL_CANCEL = 5;
	public static final int FAIL_UNKNOWN = 99;

	private PublishPostParam publishPostParam;

	public boolean useHighVideoQuality = false;

	@Expose
	private int processedCount = 0;
	@Expose
	private long startTime = System.currentTimeMillis();
	@Expose
	private long endTime = System.currentTimeMillis();
	@Expose
	private boolean isCleanStart = false;

	protected boolean isVideo;

	protected List<String> contentPathList = new ArrayList<>();
	protected int processingIndex = 0;
	@Expose
	protected int processState = STATE_WAITING;
	@Expose
	protected int processSubState = SUBSTATE_NONE;

	protected List<String> compressedContentList = new ArrayList<>();

	protected String cachePath;

	protected long videoSize = 0;

	/**
	 * Filled with a random UUID in the constructor, giving each operation its own id.
	 */
	protected String uuid; //不会重复

	@Expose
	public int uploadPercent;
	@Expose
	public long uploadBitrate;
	@Expose
	public String errorDescription;

	/**
	 * Private, so instances come only from getImageOperation or getVideoOperation.
	 */
	private PostOperation() {
		uuid = UUID.randomUUID().toString();
	}

	protected void appendCompressResult(String resultPath) {
		compressedContentList.add(resultPath);
	}

	/**
	 * Both URL lists grow together, so their size counts uploaded items. The index advances but
	 * stops at the last item: with three paths it moves 0, 1, 2 and stays at 2, while
	 * processedCount keeps counting.
	 */
	protected void appendUploadResult(UrlImgInfo sourceImgInfo, UrlImgInfo thumbImgInfo) {
		publishPostParam.sourceimgurllist.add(sourceImgInfo);
		publishPostParam.thumbimgurllist.add(thumbImgInfo);

		if(processingIndex < contentPathList.size() - 1)
			processingIndex += 1;

		processedCount += 1;
	}

	/**
	 * Returns megabytes, truncated and raised to 1 for an existing file: 500 KB gives 1 and 5.5 MB
	 * gives 5. With nothing compressed yet it uses the size recorded at creation, and a missing
	 * compressed file gives 0.
	 */
	protected long getCompressedVideoSize() {
		if(!isVideo)
			return 0;

		long compressSize;
		if(compressedContentList.size() == 0) {
			compressSize = videoSize;
		} else {
			File file = new File(compressedContentList.get(0));
			if(!file.exists()) {
				compressSize = 0L;
			} else {
				compressSize = file.length() / 1024 / 1024;
				if(compressSize <= 0)
					compressSize = 1;
			}
		}

		return compressSize;
	}

	public int getContentNumber() {
		return contentPathList.size();
	}

	protected List<String> getContentPathList() {
		return contentPathList;
	}

	public String getFirstContent() {
		if(contentPathList.size() == 0)
			return null;

		return contentPathList.get(0);
	}

	/**
	 * Returns null instead of throwing when processingIndex is outside the compressed list.
	 */
	protected String getNextCompressedContentPath() {
		if(compressedContentList == null
				|| processingIndex < 0
				|| processingIndex >= compressedContentList.size())
			return null;

		return compressedContentList.get(processingIndex);
	}

	protected String getNextContentPath() {
		if(contentPathList == null
				|| processingIndex < 0
				|| processingIndex >= contentPathList.size())
			return null;

		return contentPathList.get(processingIndex);
	}

	public int getProcessState() {
		return processState;
	}

	public int getProcessSubState() {
		return processSubState;
	}

	public int getProcessingIndex() {
		return processingIndex;
	}

	public PublishPostParam getPublishPostParam() {
		return publishPostParam;
	}

	/**
	 * The index never moves past the last item, so only the last item needs the compressed and
	 * uploaded checks. With two paths, index 1 and both lists of size 2 means nothing is left.
	 */
	protected boolean hasNextContent() {
		if(processingIndex >= contentPathList.size())
			return false;

		//最后一项可能已经压缩但还没有上传
		if(processingIndex == contentPathList.size() - 1) {
			return !isNextContentCompressed() || !isNextContentUploaded();
		} else {
			return true;
		}
	}

	protected boolean isNextContentCompressed() {
		return processingIndex >= 0 && compressedContentList.size() > processingIndex;
	}

	protected boolean isNextContentUploaded() {
		return processingIndex >= 0 && publishPostParam.sourceimgurllist.size() > processingIndex;
	}

	public boolean isVideo() {
		return isVideo;
	}

	/**
	 * Logs one analytics event with a fixed name.
	 */
	protected void recordFailAction(@Nullable final String exceptionClassName) {
		AnalyticsLogger.logEvent(null, "\u53d1\u5e16\u5931\u8d25", "",  "", 1);
	}

	protected void recordStartAction() {
		processedCount = 0;
		startTime = System.currentTimeMillis();
		// True only when nothing has been uploaded or compressed yet, meaning the run is not a
		// resume.
		isCleanStart = publishPostParam.sourceimgurllist.size() == 0
				&& compressedContentList.size() == 0;
	}

	protected void recordSuccessAction() {
		endTime = System.currentTimeMillis();
		long timeCost = (endTime - startTime) / 1000;

		AnalyticsLogger.logEvent(null, "\u53d1\u5e16\u6210\u529f", "",  "", 1);
	}

	/**
	 * Stores whole megabytes but never 0: a 300 KB file records 1 and a 12.8 MB file records 12.
	 */
	protected void recordVideoSize(String videoPath) {
		videoSize = new File(videoPath).length() / 1024 / 1024;
		if(videoSize == 0)
			videoSize = 1;
	}


	public static PostOperation getImageOperation( List<String> imagePaths, PublishPostParam param) {
		PostOperation result = new PostOperation();
		result.isVideo = false;
		result.contentPathList.addAll(imagePaths);
		result.publishPostParam = param;
		// The caller's param object is used as is, and its source and thumbnail lists are replaced
		// with new empty ones, dropping any URLs already in it.
		result.publishPostParam.sourceimgurllist = new ArrayList<UrlImgInfo>();
		result.publishPostParam.thumbimgurllist = new ArrayList<UrlImgInfo>();
		return result;
	}


	public static PostOperation getVideoOperation( String videoPath, PublishPostParam param) {
		PostOperation result = new PostOperation();
		result.isVideo = true;
		// The size is read from disk here and serves getCompressedVideoSize until a compressed
		// file is recorded.
		result.recordVideoSize(videoPath);
		result.contentPathList.add(videoPath);
		result.publishPostParam = param;
		result.publishPostParam.sourceimgurllist = new ArrayList<UrlImgInfo>();
		result.publishPostParam.thumbimgurllist = new ArrayList<UrlImgInfo>();
		return result;
	}
}
