/*
 * Holds RecommendUserList groups and a categorylist of Integer codes, both possibly null.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class RecommendUserListResult {
    public List<RecommendUserList> recommendlist;
    public List<Integer> categorylist;
}
