/*
 * Carries a single OperateRecordBean.PostActivityType, whose id and weight drive the reason text
 * and score in that class.
 */
package com.welretra.radella.model.bean;

public class PostOperationBean {
    private OperateRecordBean.PostActivityType type;

    public OperateRecordBean.PostActivityType getType() {
        return type;
    }

    public void setType(OperateRecordBean.PostActivityType type) {
        this.type = type;
    }
}
