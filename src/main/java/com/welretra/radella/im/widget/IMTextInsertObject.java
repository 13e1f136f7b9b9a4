/*
 * A mutable holder for a piece of text and the start and end rules that IMEditText wraps around
 * it. Both rules start empty, and once the object is inserted, objectText holds the wrapped form.
 */
package com.welretra.radella.im.widget;

public class IMTextInsertObject implements Cloneable {

    private CharSequence objectText;

    private CharSequence startRule = "";

    private CharSequence endRule = "";

    public CharSequence getEndRule() {
        return endRule;
    }

    public CharSequence getObjectText() {
        return objectText;
    }

    public CharSequence getStartRule() {
        return startRule;
    }

    public void setEndRule(CharSequence endRule) {
        this.endRule = endRule;
    }

    public void setObjectText(CharSequence object) {
        this.objectText = object;
    }

    public void setStartRule(CharSequence start) {
        this.startRule = start;
    }

    /** A copy of the same class, so a subclass keeps its own fields. */
    @Override
    protected IMTextInsertObject clone() {
        try {
            // Object.clone makes a shallow copy that shares the same CharSequence instances;
            // because the class is Cloneable, the catch cannot be reached.
            return (IMTextInsertObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
