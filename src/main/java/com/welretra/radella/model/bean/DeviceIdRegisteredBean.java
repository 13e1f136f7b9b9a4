/*
 * Response wrapper whose nested data carries a single integer exists value.
 */
package com.welretra.radella.model.bean;

public class DeviceIdRegisteredBean extends BaseHttpBean {
    private Exists data;

    public Exists getData() {
        return data;
    }

    public void setData(Exists data) {
        this.data = data;
    }
    /**
     * Falls back to 1 when data is null, so a missing payload reads the same as a reported 1.
     */
    public int getExists(){
        return data==null?1:data.getExists();
    }

    class Exists{
        private int exists;

        public int getExists() {
            return exists;
        }

        public void setExists(int exists) {
            this.exists = exists;
        }
    }
}
