package com.welretra.radella.face.gl.filter;

/**
 * A filter backed by an off-screen surface of the given size.
 */
public class OffscreenFilter extends EglFilter {

    public OffscreenFilter(EglContext sharedContext, int width, int height) {
        super(sharedContext);
        // Width and height are applied after the base constructor has run.
        setSize(width, height);
    }

    @Override
    public void release() {
        makeCurrent();
    }

}
