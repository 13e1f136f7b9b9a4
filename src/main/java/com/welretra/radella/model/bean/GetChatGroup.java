/*
 * Wraps a response whose _embedded part lists chat groups as LocationGroupResultBean entries.
 */
package com.welretra.radella.model.bean;

import java.util.ArrayList;

public class GetChatGroup{
    private _embedded _embedded;

    /**
     * Returns null until _embedded is set; no default holder is created.
     */
    public _embedded get_embedded() {
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }
    public class _embedded{
        /**
         * Declared as ArrayList, unlike the List used by the other wrappers.
         */
        private ArrayList<LocationGroupResultBean> chatGroups;

        public ArrayList<LocationGroupResultBean> getChatGroups() {
            return chatGroups;
        }

        public void setChatGroups(ArrayList<LocationGroupResultBean> chatGroups) {
            this.chatGroups = chatGroups;
        }
    }
}
