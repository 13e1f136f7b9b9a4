/*
 * Wraps a list of account levels in a nested _embedded object, so callers reach them through
 * get_embedded().getAccountLevels(), each entry a TheLevelBean.LevelBean.
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class AllLevelsBean {

    private _embedded _embedded;

    public _embedded get_embedded() {
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }

    public class _embedded {
        private List<TheLevelBean.LevelBean> accountLevels;

        public List<TheLevelBean.LevelBean> getAccountLevels() {
            return accountLevels;
        }

        public void setAccountLevels(List<TheLevelBean.LevelBean> accountLevels) {
            this.accountLevels = accountLevels;
        }
    }

}
