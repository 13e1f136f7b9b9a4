package com.welretra.radella.model.bean;

import java.util.List;

/**
 * Pairs a list of feed posts with a list of LabelsBean.LabelsWithLanguage entries; both lists are
 * null until set, and the getters return the stored references.
 */
public class SearchGuideBean {
    private List<Feeds.FeedsItem> posts;
    private List<LabelsBean.LabelsWithLanguage> labels;

    public List<Feeds.FeedsItem> getPosts() {
        return posts;
    }

    public void setPosts(List<Feeds.FeedsItem> posts) {
        this.posts = posts;
    }

    public List<LabelsBean.LabelsWithLanguage> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelsBean.LabelsWithLanguage> labels) {
        this.labels = labels;
    }
}
