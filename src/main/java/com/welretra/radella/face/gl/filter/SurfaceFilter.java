/*
 * Draws into an EGL window surface made from a Surface or a SurfaceTexture. Only a Surface is
 * kept, so only that case can be re-attached to another context.
 */
package com.welretra.radella.face.gl.filter;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A filter which can render content to any provided surface.
 */
public class SurfaceFilter extends EglFilter {
    private Surface surface;
    private boolean releaseSurface;

    public SurfaceFilter(EglContext eglContext, Surface surface, boolean releaseSurface) {
        super(eglContext);
        createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public SurfaceFilter(EglContext eglContext, SurfaceTexture surfaceTexture) {
        super(eglContext);
        createWindowSurface(surfaceTexture);
    }

    @Override
    public void attach(EglContext eglContext) {
        // The window surface is rebuilt from the stored Surface under the new context.
        if (surface != null) {
            this.eglContext = eglContext;
            createWindowSurface(surface);
        } else {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
    }

    @Override
    public void release() {
        makeCurrent();
        if (surface != null) {
            // The Surface is released only when the constructor was told to; either way the
            // reference is dropped.
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
