package com.welretra.radella.face.gl.filter;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Basic GL shader program.
 * Subclasses implement the actual draw function.
 */
public abstract class ShaderProgram {
    private static final String TAG = "Grafika";

    /**
     * Handle for the GL program.
     */
    protected int programHandle;

    protected Drawer drawer;

    /**
     * Prepares the program in the current EGL context.
     */
    public ShaderProgram(Context context, int vertexResId, int fragResId) {
        // Both shader sources are loaded here, and the string constructor builds the program from
        // them.
        this(ShaderSources.load(context, vertexResId), ShaderSources.load(context, fragResId));
    }

    public ShaderProgram(String vertex, String frag) {
        // The program is built first because the subclass hooks below run from this constructor,
        // before any subclass field initializers run.
        programHandle = GlUtil.createProgram(vertex, frag);
        drawer = createDrawer();
        initLocations();
    }

    public void setMvpMatrix(float[] matrix) {
        drawer.setMvpMatrix(matrix);
    }

    public void setTexMatrix(float[] matrix) {
        drawer.setTexMatrix(matrix);
    }

    /**
     * Releases the program.
     * <p>
     * The appropriate EGL context must be current.
     */
    public void release() {
        GLES20.glDeleteProgram(programHandle);
        // -1 marks the program as released.
        programHandle = -1;
    }

    /**
     * Draws a texture with the identity MVP matrix.
     * <p>
     * The appropriate EGL context must be current.
     */
    public void draw(int texId, float[] texMatrix) {
        drawFrame(texId, texMatrix, GlUtil.IDENTITY_MATRIX);
    }

    /**
     * Draws a viewport of a texture.
     * <p>
     * The appropriate EGL context must be current.
     */
    public void drawInViewport(int texId, float[] texMatrix, float[] mvpMatrix, int x, int y, int width, int height) {
        // The caller's viewport (x, y, width, height) is saved and restored, so drawing into a
        // sub-rectangle leaves later draws unaffected.
        int[] oldVp = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, oldVp, 0);
        GLES20.glViewport(x, y, width, height);
        drawFrame(texId, texMatrix, mvpMatrix);
        GLES20.glViewport(oldVp[0], oldVp[1], oldVp[2], oldVp[3]);
    }

    /**
     * Subclass-specific initialization.
     */
    protected abstract Drawer createDrawer();

    protected abstract void initLocations();

    public abstract void drawFrame(int texId, float[] texMatrix, float[] mvpMatrix);
}
