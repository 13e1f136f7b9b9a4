package com.welretra.radella.model.bean;

import java.io.Serializable;

/**
 * A mention ("@name") in a text being written: its text, where it starts and ends in the text, and
 * the user it names. Mentions sort by where they start; that place is their order in the text.
 */
public class TextPosition implements Serializable, Comparable<TextPosition> {
    private String text;
    private int start;
    private int end;
    private UserInfoOtherBean bean;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public UserInfoOtherBean getBean() {
        return bean;
    }

    public void setBean(UserInfoOtherBean bean) {
        this.bean = bean;
    }

    public int getOrder() {
        return start;
    }

    @Override
    public int compareTo(TextPosition other) {
        return Integer.compare(start, other.start);
    }

    @Override
    public String toString() {
        return text + "[" + start + "," + end + ")";
    }
}
