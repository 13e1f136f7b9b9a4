/*
 * Mirrors a nested shape: the top object holds Embedded, which holds the list of entries, and each
 * entry pairs a Labels object with its text. A reader walks get_embedded().getLabelDicts() and
 * must check each step for null, since fields that are never filled stay null.
 */
package com.welretra.radella.model.bean;

import java.util.List;

/** The label dictionary: each label with its text in the asked language. */
public class LabelsBean {
    private Embedded _embedded;

    public Embedded get_embedded() {
        return _embedded;
    }

    public static class Embedded {
        private List<LabelsWithLanguage> labelDicts;

        public List<LabelsWithLanguage> getLabelDicts() {
            return labelDicts;
        }
    }

    /** A label (hobby or channel type), selected or not in the screen that shows it. */
    public static class Labels {
        private String id;
        private String name;
        /**
         * False after the no-argument constructor; only the boolean constructor or setSelected
         * change it.
         */
        private boolean selected;

        public Labels() {
        }

        /**
         * Builds a label with no id or name, only its selected state.
         */
        public Labels(boolean selected) {
            this.selected = selected;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class LabelsWithLanguage {
        private Labels label;
        private String text;

        public Labels getLabel() {
            return label;
        }

        public String getText() {
            return text;
        }
    }
}
