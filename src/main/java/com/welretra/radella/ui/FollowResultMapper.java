/*
 * Rewrites a follow API response so that a successful unfollow carries a FollowResult built from
 * the request: userid set to targetuserid and cancelFollowResult set to true. Responses with a
 * nonzero code, and follow requests, pass through unchanged. The input is cast to MResponse, so
 * any other type throws ClassCastException.
 */
package com.welretra.radella.ui;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;

public final class FollowResultMapper implements io.reactivex.functions.Function {
	private final FollowParam followParam;

	public FollowResultMapper(FollowParam followParam) {
		this.followParam = followParam;
	}

	@Override
	public final Object apply(Object rep) {
		FollowParam followParam = this.followParam;
		MResponse<Object> response = (MResponse<Object>)rep;
		if(response.getCode() == 0){
			// an unfollow request gets a result built from its parameters
			if (followParam.isUnFollow()) {
				FollowResult result = new FollowResult();
				result.userid = followParam.targetuserid;
				result.cancelFollowResult = true;
				response.setData(result);
			}
		}
		return response;
	}
}
