/*
 * An int type with its typename and a list of UserWithQuickView entries.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class RecommendUserList {
    public int type;
    public String typename;
    public List<UserWithQuickView> list;
}
