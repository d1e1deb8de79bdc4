package org.webrtc;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Resembles a filter that consists of multiple filters applied after each
 * other.
 */
public class GlShaderFilterGroup extends GlShaderFilter {
    private static final String TAG = "GlShaderFilterGroup";

    /**
     * Direct children, in the order they were added.
     */
    protected List<GlShaderFilter> mFilters;
    /**
     * The children with nested groups flattened into their leaf filters, in draw order.
     */
    protected List<GlShaderFilter> mMergedFilters;
    /**
     * Where each merged filter but the last draws; its texture is the next filter's input.
     */
    private final List<GlTextureFrameBuffer> mFrameBuffers = new ArrayList<GlTextureFrameBuffer>();

    /**
     * Instantiates a new GlShaderFilterGroup with no filters.
     */
    public GlShaderFilterGroup() {
        this(null);
    }

    /**
     * Instantiates a new GlShaderFilterGroup with the given filters.
     *
     * @param filters the filters which represent this filter
     */
    public GlShaderFilterGroup(List<GlShaderFilter> filters) {
        // With null, mMergedFilters stays null until addFilter is called, so onDrawRGB draws
        // nothing.
        mFilters = filters;
        if (mFilters == null) {
            mFilters = new ArrayList<GlShaderFilter>();
        } else {
            updateMergedFilters();
        }
    }

    /**
     * Adds the given filter to the group.
     *
     * @param filter the filter to be added.
     */
    public void addFilter(GlShaderFilter filter) {
        Logging.d(TAG,"addFilter.");
        // Null filters are ignored; every other add rebuilds the flattened list.
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        // Init and destroy go to the direct children, and nested groups forward them on.
        for (GlShaderFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        for (GlShaderFilter filter : mFilters) {
            filter.destroy();
        }
        for (GlTextureFrameBuffer frameBuffer : mFrameBuffers) {
            frameBuffer.release();
        }
        mFrameBuffers.clear();
        super.onDestroy();
    }

    @Override
    public void useProgram() {
        // Fails if any child's program is already released (-1); the last child's program is the
        // one left active.
        for (GlShaderFilter filter : mFilters) {
            int mmProgram = filter.getProgram();
            if(mmProgram == -1) {
                throw new RuntimeException("The program has been released");
            } else {
                GLES20.glUseProgram(mmProgram);
                GlUtil.checkNoGLES2Error("glUseProgram");
                Logging.d(TAG,"useProgram:" + mmProgram);
            }
        }

    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        Logging.d(TAG, "onOutputSizeChanged");

        for(int n=0,s=mFilters.size();n<s;n++) {
            mFilters.get(n).onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDrawRGB(int textureId, float[] texMatrix, int x, int y, int width, int height) {

        // The merged filters draw one after another: each but the last into a framebuffer of its
        // own, whose texture the next one reads; the last into the framebuffer the caller bound.
        if (mMergedFilters != null) {
            int[] target = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
            int inputTexture = textureId;
            float[] inputMatrix = texMatrix;
            int numFilters = mMergedFilters.size();
            for (int i = 0; i < numFilters; i++) {
                GlShaderFilter filter = mMergedFilters.get(i);

                boolean isNotLast = i < numFilters - 1;
                if (isNotLast) {
                    if (mFrameBuffers.size() == i) {
                        mFrameBuffers.add(new GlTextureFrameBuffer(GLES20.GL_RGBA));
                    }
                    mFrameBuffers.get(i).setSize(width, height);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers.get(i).getFrameBufferId());
                    // Sets a transparent clear colour for every filter but the last.
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                } else {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                }

                filter.onDrawRGB(inputTexture, inputMatrix, x, y, width, height);
                if (isNotLast) {
                    // The first filter has applied texMatrix, so the next reads its output as is.
                    inputTexture = mFrameBuffers.get(i).getTextureId();
                    inputMatrix = RendererCommon.identityMatrix();
                }
            }
        }
    }

    public List<GlShaderFilter> getFilters() {
        return mFilters;
    }

    public List<GlShaderFilter> getMergedFilters() {
        return mMergedFilters;
    }

    /**
     * Rebuilds the flattened list recursively; nested groups with no filters add nothing.
     */
    public void updateMergedFilters() {
        Logging.d(TAG,"updateMergedFilters.");
        if (mFilters == null) {
            return;
        }

        if (mMergedFilters == null) {
            mMergedFilters = new ArrayList<GlShaderFilter>();
        } else {
            mMergedFilters.clear();
        }

        List<GlShaderFilter> filters;
        for (GlShaderFilter filter : mFilters) {
            if (filter instanceof GlShaderFilterGroup) {
                ((GlShaderFilterGroup) filter).updateMergedFilters();
                filters = ((GlShaderFilterGroup) filter).getMergedFilters();
                if (filters == null || filters.isEmpty())
                    continue;
                mMergedFilters.addAll(filters);
                continue;
            }
            mMergedFilters.add(filter);
        }
    }

}
