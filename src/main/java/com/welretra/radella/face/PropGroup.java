/*
 * Plain holder for one prop group's id and display name.
 */
package com.welretra.radella.face;

public class PropGroup {
    public int groupId;
    public String groupName;
}
