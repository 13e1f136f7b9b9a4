/*
 * Wraps a list of OperationActivities in an _embedded holder, each entry pairing a list of
 * ImageBean with a label string. Unlike the holder in OperateRecordBean, get_embedded here returns
 * the field as it is, so it is null until set_embedded is called.
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class OperationActivitiesBean {
    private _embedded _embedded;

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }

    public _embedded get_embedded() {
        return _embedded;
    }

    public class _embedded {
        private List<OperationActivities> operationActivities;

        public List<OperationActivities> getOperationActivities() {
            return operationActivities;
        }

        public void setOperationActivities(List<OperationActivities> operationActivities) {
            this.operationActivities = operationActivities;
        }
    }

    /**
     * Static nested class, so it can be built without an outer instance, while _embedded above is
     * an inner class that needs one.
     */
    public static class OperationActivities {
        private List<ImageBean> ImageBean;
        private String labelStr;

        public List<ImageBean> getImageBean() {
            return ImageBean;
        }

        public void setImageBean(List<ImageBean> imageBean) {
            ImageBean = imageBean;
        }

        public String getLabelStr() {
            return labelStr;
        }

        public void setLabelStr(String labelStr) {
            this.labelStr = labelStr;
        }


    }
}
