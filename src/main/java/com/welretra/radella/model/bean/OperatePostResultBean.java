/*
 * Carries five boolean flags about blocking and a blacklist inside a nested data object, next to
 * whatever the BaseHttpBean parent holds; callers reach the flags through getData().
 */
package com.welretra.radella.model.bean;

public class OperatePostResultBean extends BaseHttpBean {

    /**
     * Null until setData runs; getData returns this same reference and never creates one, so
     * callers check it before reading any flag.
     */
    private OperatePostResultBeanData data;

    public OperatePostResultBeanData getData() {
        return data;
    }

    public void setData(OperatePostResultBeanData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing OperatePostResultBean;
     * every flag starts as false until its setter runs.
     */
    public class OperatePostResultBeanData{
        private boolean isBLockMyPost;
        private boolean isInBlacklist;
        private boolean isBlockHisPost;
        private boolean isBlockHeatInfo;
        private boolean isBLockHisInfo;

        public boolean isBLockMyPost() {
            return isBLockMyPost;
        }

        public void setBLockMyPost(boolean BLockMyPost) {
            isBLockMyPost = BLockMyPost;
        }

        public boolean isInBlacklist() {
            return isInBlacklist;
        }

        public void setInBlacklist(boolean inBlacklist) {
            isInBlacklist = inBlacklist;
        }

        public boolean isBlockHisPost() {
            return isBlockHisPost;
        }

        public void setBlockHisPost(boolean blockHisPost) {
            isBlockHisPost = blockHisPost;
        }

        public boolean isBlockHeatInfo() {
            return isBlockHeatInfo;
        }

        public void setBlockHeatInfo(boolean blockHeatInfo) {
            isBlockHeatInfo = blockHeatInfo;
        }

        public boolean isBLockHisInfo() {
            return isBLockHisInfo;
        }

        public void setBLockHisInfo(boolean BLockHisInfo) {
            isBLockHisInfo = BLockHisInfo;
        }
    }
}
