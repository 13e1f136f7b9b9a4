/*
 * Wraps daily ranking entries in an _embedded holder, each DailyRankBean pairing a user identity
 * with a score kept as a string; get_embedded returns null until set_embedded is called.
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class RanksBean {
    private _embedded _embedded;

    public _embedded get_embedded() {
        return _embedded;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }

    public class _embedded {
        private List<DailyRankBean> dailyRanks;

        public List<DailyRankBean> getDailyRanks() {
            return dailyRanks;
        }

        public void setDailyRanks(List<DailyRankBean> dailyRanks) {
            this.dailyRanks = dailyRanks;
        }
    }

    /**
     * Inner non-static class, so instances need an enclosing RanksBean; score is a String, so
     * comparing scores as numbers needs parsing first.
     */
    public class DailyRankBean {
        private UserInfoBean identity;
        private String score;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public UserInfoBean getIdentity() {
            return identity;
        }

        public void setIdentity(UserInfoBean identity) {
            this.identity = identity;
        }

    }
}
