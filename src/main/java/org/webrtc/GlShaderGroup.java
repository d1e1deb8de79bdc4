/*
 * Runs a chain of shaders as one. Nested groups are flattened into a list of leaf shaders, and
 * each draw call sends the input through them in order. The first leaf reads the caller's texture
 * with the matching OES, RGB or YUV draw. Each later leaf reads the RGBA texture that the previous
 * leaf wrote into an offscreen frame buffer, and the last leaf draws into whatever frame buffer
 * was bound when the draw began. Init, destroy and output-size calls go to the direct children,
 * while drawing uses the flattened list, so that list must be rebuilt after the children change.
 */
package org.webrtc;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

public class GlShaderGroup extends GlShader {
    private static final String TAG = "GlShaderGroup";

    /**
     * Direct children in the order they were added, possibly including other groups; lifecycle and
     * size calls go to these.
     */
    protected List<GlShader> mFilters;
    /**
     * Leaf shaders in drawing order, rebuilt by updateMergedFilters. It stays null for a group
     * built empty until the first addFilter, and drawing does nothing while it is null.
     */
    protected List<GlShader> mMergedFilters;
    /**
     * Where each merged shader but the last draws; its texture is the next shader's input.
     */
    private final List<GlTextureFrameBuffer> mFrameBuffers = new ArrayList<GlTextureFrameBuffer>();

    public GlShaderGroup() {
        // The cast selects the list constructor, which replaces null with an empty list and leaves
        // the merged list unbuilt.
        this((List<GlShader>) null);
    }

    public GlShaderGroup(List<GlShader> filters) {
        mFilters = filters;
        if (mFilters == null) {
            mFilters = new ArrayList<GlShader>();
        } else {
            updateMergedFilters();
        }
    }

    public void addFilter(GlShader aFilter) {
        Logging.d(TAG, "addFilter.");
        // Null is ignored, so this path never puts null into the child list.
        if (aFilter == null) {
            return;
        }
        // Re-flattening after each add keeps the drawing order in step with the children.
        mFilters.add(aFilter);
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        for (GlShader filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        for (GlShader filter : mFilters) {
            filter.destroy();
        }
        // Released buffers are dropped so that a later draw allocates fresh ones through
        // bindPassTarget.
        for (GlTextureFrameBuffer frameBuffer : mFrameBuffers) {
            frameBuffer.release();
        }
        mFrameBuffers.clear();
        super.onDestroy();
    }

    @Override
    public void useProgram() {
        // Each child's program is bound in turn, so the last child's program stays current. Any
        // child reporting -1 aborts with an exception, possibly after earlier programs were
        // already bound.
        for (GlShader filter : mFilters) {
            int programId = filter.getProgram();
            if (programId != -1) {
                GLES20.glUseProgram(programId);
                GlUtil.checkNoGLES2Error("glUseProgram");
                Logging.d(TAG, "useProgram:" + programId);
            } else {
                throw new RuntimeException("The program has been released");
            }
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        Logging.d(TAG, "onOutputSizeChanged");
        int size = mFilters.size();
        for (int i = 0; i < size; i++) {
            GlShader filter = mFilters.get(i);
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawOES(final int textureId, final float[] texMatrix,
                           final int vertexOffset, final int texCoordOffset,
                           final int width, final int height) {
        if (mMergedFilters != null) {
            int size = mMergedFilters.size();
            // This is read before any pass rebinds, so the last pass can return to the caller's
            // frame buffer. With three leaves, pass 0 draws into buffer 0, pass 1 reads buffer 0
            // into buffer 1, and pass 2 reads buffer 1 into target. A single leaf draws straight
            // into target, and no buffers are made.
            int target = boundFramebuffer();
            for (int i = 0; i < size; i++) {
                GlShader filter = mMergedFilters.get(i);
                bindPassTarget(i, size, target, width, height);
                if (i == 0) {
                    filter.onDrawOES(textureId, texMatrix, vertexOffset, texCoordOffset, width, height);
                } else {
                    drawPreviousPass(filter, i, vertexOffset, texCoordOffset, width, height);
                }
            }
        }
    }

    @Override
    public void onDrawRGB(final int textureId, final float[] texMatrix,
                           final int vertexOffset, final int texCoordOffset,
                           final int width, final int height) {
        if (mMergedFilters != null) {
            int size = mMergedFilters.size();
            int target = boundFramebuffer();
            for (int i = 0; i < size; i++) {
                GlShader filter = mMergedFilters.get(i);
                bindPassTarget(i, size, target, width, height);
                if (i == 0) {
                    filter.onDrawRGB(textureId, texMatrix, vertexOffset, texCoordOffset, width, height);
                } else {
                    drawPreviousPass(filter, i, vertexOffset, texCoordOffset, width, height);
                }
            }
        }
    }

    @Override
    public void onDrawYUV(final int[] textures, final float[] texMatrix,
                           final int vertexOffset, final int texCoordOffset,
                           final int width, final int height) {
        if (mMergedFilters != null) {
            int size = mMergedFilters.size();
            int target = boundFramebuffer();
            for (int i = 0; i < size; i++) {
                GlShader filter = mMergedFilters.get(i);
                bindPassTarget(i, size, target, width, height);
                if (i == 0) {
                    filter.onDrawYUV(textures, texMatrix, vertexOffset, texCoordOffset, width, height);
                } else {
                    drawPreviousPass(filter, i, vertexOffset, texCoordOffset, width, height);
                }
            }
        }
    }

    /**
     * Queries the frame buffer currently bound; 0 means the default one.
     */
    private static int boundFramebuffer() {
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        return target[0];
    }

    /**
     * Binds where pass i of size draws: a framebuffer of its own, whose texture the next pass
     * reads, or for the last pass the caller's target. Every pass except the final one gets a
     * transparent-black clear colour; the last pass keeps whatever clear colour was already set.
     */
    private void bindPassTarget(int i, int size, int target, int width, int height) {
        if (i < size - 1) {
            // Buffers are created on first need. Because passes run in order from 0, the list
            // length equals i whenever pass i lacks a buffer, so the append lands at index i.
            if (mFrameBuffers.size() == i) {
                mFrameBuffers.add(new GlTextureFrameBuffer(GLES20.GL_RGBA));
            }
            // Resized on every pass so that a change in frame size between calls is followed.
            mFrameBuffers.get(i).setSize(width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers.get(i).getFrameBufferId());
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target);
        }
    }

    /**
     * Pass i reads the RGB output of pass i - 1, which has already applied the frame's texMatrix.
     */
    private void drawPreviousPass(GlShader filter, int i, int vertexOffset, int texCoordOffset,
                                  int width, int height) {
        filter.onDrawRGB(mFrameBuffers.get(i - 1).getTextureId(), RendererCommon.identityMatrix(),
                vertexOffset, texCoordOffset, width, height);
    }

    public List<GlShader> getFilters() {
        // Returns the live list. Editing it directly leaves the merged list stale until
        // updateMergedFilters runs.
        return mFilters;
    }

    public List<GlShader> getMergedFilters() {
        return mMergedFilters;
    }

    // Flattens nested groups into a single list of leaf shaders.
    public void updateMergedFilters(){
        Logging.d(TAG, "updateMergedFilters.");
        if (mFilters == null) {
            return;
        }

        if (mMergedFilters == null) {
            mMergedFilters = new ArrayList<>();
        } else {
            // Cleared in place, so a list obtained earlier from getMergedFilters sees the new
            // contents.
            mMergedFilters.clear();
        }

        List<GlShader> filters = null;
        for (GlShader filter : mFilters) {
            if (filter instanceof GlShaderGroup) {
                ((GlShaderGroup)filter).updateMergedFilters();
                filters = ((GlShaderGroup)filter).getMergedFilters();
                if (filters != null && !filters.isEmpty())
                    mMergedFilters.addAll(filters);
            } else {
                mMergedFilters.add(filter);
            }
        }
    }
}
