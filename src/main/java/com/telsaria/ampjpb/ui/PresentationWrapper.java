/*
 * Pairs any value with a display name; toString returns that name, so Swing lists and combo boxes
 * that render items through toString show the name rather than the value.
 */
package com.telsaria.ampjpb.ui;

public class PresentationWrapper<T> {

    private T source;
    private String presentationName;

    public PresentationWrapper(T source, String presentationName) {
        this.source = source;
        this.presentationName = presentationName;
    }

    public T getSource() {
        return source;
    }

    public String getPresentationName() {
        return presentationName;
    }

    @Override
    public String toString() {
        return presentationName;
    }
}
