/*
 * Holds a list of Integer type codes; setType stores the given list reference as is.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class RecommendUserListParam {
    public List<Integer> type;

    public void setType(List<Integer> type) {
        this.type = type;
    }
}
