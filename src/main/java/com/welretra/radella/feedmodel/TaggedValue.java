/*
 * Holds a value plus an arbitrary tag; of sets the value, and withTag sets the tag on the same
 * instance and returns it.
 */
package com.welretra.radella.feedmodel;

public class TaggedValue<T> {

    private T value;

    private Object tag;

    private TaggedValue() {
    }

    public static <R> TaggedValue<R> of(R value) {
        TaggedValue<R> taggedValue = new TaggedValue<>();
        taggedValue.value = value;
        return taggedValue;
    }

    public TaggedValue<T> withTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public T getValue() {
        return value;
    }
}
