/*
 * Base class for the beans: it carries a _links object whose self entry holds an href, and extends
 * BaseObservable so subclasses can call notifyPropertyChanged to refresh data-bound views.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;

public class BasicBean extends android.databinding.BaseObservable implements Serializable {

    private _links _links;

    public _links get_links() {
        return _links;
    }

    public void set_links(_links _links) {
        this._links = _links;
    }

    /**
     * Inner, non-static classes, so each instance belongs to an enclosing BasicBean.
     */
    public class _links implements Serializable {

        private Self self;

        public void setSelf(Self self) {
            this.self = self;
        }

        public Self getSelf() {
            return self;
        }

    }

    public class Self implements Serializable {

        private String href;

        public void setHref(String href) {
            this.href = href;
        }

        public String getHref() {
            return href;
        }
    }


}
