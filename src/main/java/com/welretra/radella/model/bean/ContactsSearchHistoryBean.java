/*
 * Wraps a response payload whose data is one Label, holding an identity id and a list of name
 * strings; both classes print their fields through toString.
 */
package com.welretra.radella.model.bean;

import java.util.ArrayList;

public class ContactsSearchHistoryBean extends BaseHttpBean {
    private Label data;
    public Label getData() {
        return data;
    }

    public void setData(Label data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ContactsSearchHistoryBean{" +
                "data=" + data +
                '}';
    }

    /**
     * Inner, non-static class, so each Label belongs to an enclosing bean instance.
     */
    public class Label {
        private String identityId;
        private ArrayList<String> name;

        /**
         * Reads and writes the identityId field despite the shorter accessor name.
         */
        public String getId() {
            return identityId;
        }

        public void setId(String id) {
            this.identityId = id;
        }

        public ArrayList<String> getName() {
            return name;
        }

        public void setName(ArrayList<String> name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Label{" +
                    "identityId='" + identityId + '\'' +
                    ", name=" + name +
                    '}';
        }
    }
}
