/*
 * Keeps props grouped by groupid and one PropGroup per group, both rebuilt by every load call,
 * which then tells the single data listener. Within a group, a prop whose id was already seen is
 * dropped and the first one is kept. Static helpers recognise the "none" sentinel and proptype
 * values 0 and 1.
 */
package com.welretra.radella.face;

import com.sytavik.welretra.protocol.model.PropInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropManager {
    /**
     * Id of the "none" item made by createNoneItem.
     */
    public static final int NO_ID = -99;

    private HashMap<Integer, ArrayList<PropInfo>> propsByGroup = new HashMap<>();
    private HashMap<Integer, PropGroup> groups = new HashMap<>();

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private OnDataChangedListener listener;

    public static boolean isNoneItem(PropInfo info) {
        return info.propname.equals("none") ? true : false;
    }

    /**
     * Grouping must run first because buildGroups reads propsByGroup; the listener fires last so
     * getGroups already sees the new data.
     */
    public void load(List<PropInfo> props) {
        groupProps(props);
        buildGroups();

        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Groups come back in HashMap order, not in the order props were loaded.
     */
    public PropGroup[] getGroups() {
        PropGroup[] ms = new PropGroup[0];
        if (groups == null || groups.isEmpty()) {
            return ms;
        } else {
            return groups.values().toArray(ms);
        }
    }

    private void buildGroups() {
        groups.clear();
        if (propsByGroup == null || propsByGroup.isEmpty()) {
            return;
        }

        // Empty groups are removed after the loop, since removing keys while iterating keySet
        // would throw ConcurrentModificationException.
        List<Integer> removeGroups = new ArrayList<>();

        for (int groupId : propsByGroup.keySet()) {
            List<PropInfo> infos = propsByGroup.get(groupId);

            if (infos == null || infos.isEmpty()) {
                removeGroups.add(groupId);
                continue;
            }
            // the group's id and name come from its first prop
            for (PropInfo info : infos) {
                PropGroup group = new PropGroup();
                group.groupId = info.groupid;
                group.groupName = info.groupname;
                groups.put(groupId,group);
                break;
            }
        }
        if (!removeGroups.isEmpty()) {
            for (int groupId : removeGroups) {
                propsByGroup.remove(groupId);
            }
        }
    }

    /**
     * Example: props (id 5, group 1), (id 7, group 1), (id 5, group 1), (id 5, group 2) yield
     * group 1 = [5, 7] and group 2 = [5].
     */
    private void groupProps(List<PropInfo> infos) {
        propsByGroup.clear();
        for (PropInfo info : infos) {
            ArrayList<PropInfo> arrayList = propsByGroup.get(info.groupid);
            if (arrayList == null) {
                arrayList = new ArrayList<>();
                propsByGroup.put(info.groupid, arrayList);
            }

            boolean duplicate = false;
            for (PropInfo existInfo : arrayList) {
                if (info.id == existInfo.id) {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                arrayList.add(info);
            }
        }
    }

    public List<PropInfo> getGroupProps(int groupId) {
        ArrayList<PropInfo> props = propsByGroup.get(groupId);
        // clone() gives a shallow copy, so callers can insert items without touching the stored
        // list.
        return (List<PropInfo>) props.clone();
    }

    public PropInfo createNoneItem() {
        PropInfo noneItem = new PropInfo();
        // Marked local so PropAdapter draws its icon from the mipmap named by imgurl.
        noneItem.isLocal = true;
        noneItem.id = NO_ID;
        noneItem.imgurl = "face_ic_delete_all";
        noneItem.propname = "none";
        return noneItem;
    }

    /**
     * True only for proptype 1; null gives false.
     */
    public static boolean isType1(PropInfo info) {
        if (info == null) {
            return false;
        } else return info.proptype == 1 ? true : false;
    }

    public static boolean isType0(PropInfo info) {
        if (info == null) {
            return false;
        } else return info.proptype == 0 ? true : false;
    }

    public void setListener(OnDataChangedListener listener) {
        this.listener = listener;
    }
}
