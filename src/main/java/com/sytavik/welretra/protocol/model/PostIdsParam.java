/*
 * Sends a list of post ids to the server as one comma-joined string in postids, built either
 * through withList or through setPostIdList.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class PostIdsParam {

    public String postids;

    public static PostIdsParam withList(List<Long> postIdList) {
        PostIdsParam param = new PostIdsParam();
        param.setPostIdList(postIdList);
        return param;
    }

    public void setPostIdList(List<Long> postIdList) {
        // A null or empty list leaves postids unchanged, so it stays null on a fresh instance from
        // withList.
        if (postIdList == null || postIdList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder(postIdList.size() * 4);
        for (Long id : postIdList) {
            // Every id is followed by a comma, so the list [3, 5] becomes "3,5," with the trailing
            // comma included.
            builder.append(id).append(',');
        }
        postids = builder.toString();
    }


}
