/*
 * Runs one video frame through an OpenGL shader filter and back into YUV. A semi-planar or planar
 * YUV frame becomes packed RGBA ints and is uploaded as a texture. The filter draws it into an
 * offscreen RGBA framebuffer, glReadPixels reads it back, and the result is written out as
 * semi-planar YUV. The shader, framebuffer, pixel arrays and texture id are created lazily and
 * reused across calls. Any runtime error releases the shader and framebuffer, so the next call
 * rebuilds them.
 */
package org.webrtc;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.ArrayList;

class ArgoFilter {
    /**
     * Invoked after the GL objects have been released, for an out-of-memory error and for any
     * other RuntimeException raised while filtering.
     */
    public interface ErrorCallback { void onGlOutOfMemory(); }

    /**
     * Pass-through program: it applies texMatrix to the texture coordinate and samples rgb_tex
     * unchanged.
     */
    private static final String VERTEX_SHADER =
            "varying vec2 textureCoordinate;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n\nuniform mat4 texMatrix;\n\nvoid main() {\n    gl_Position = position;\n    textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\nvarying vec2 textureCoordinate;\n\nuniform sampler2D rgb_tex;\n\nvoid main() {\n  gl_FragColor = texture2D(rgb_tex, textureCoordinate);\n}\n";

    /**
     * Used by release to check that it runs on the thread the checker has recorded.
     */
    private final ThreadUtils.ThreadChecker threadChecker = new ThreadUtils.ThreadChecker();
    private boolean released;

    /**
     * Input pixels and read-back pixels; each is reallocated only when its length differs from
     * w*h.
     */
    private int[] rgbaData;
    private int[] filterArgbData;

    /**
     * -1 until the first upload; each loadTexture call receives the previous id and stores the id
     * it returns.
     */
    private int rgbaTextureId = -1;
    private int yuvConvertTextureId = -1;

    private GlShaderFilter glShaderFilterARGB;
    private GlTextureFrameBuffer texFrameBufferARGB;
    /**
     * Filter type of the current shader; a mismatch with the requested type makes filterYuv420sp
     * replace the shader.
     */
    private GlShaderFilter.FilterType filterId = GlShaderFilter.FilterType.NONE;
    private ArrayList<Bitmap> bitmaps;
    /**
     * Volatile so a callback set on another thread is seen by the filtering thread.
     */
    private volatile ErrorCallback errorCallback;

    /**
     * Expects V-first interleaved chroma after w*h luma bytes, and writes the same layout into
     * yuv420spOut, which must hold w*h*3/2 bytes.
     */
    public void filterYuv420sp(final byte[] yuv420spOut, byte[] yuv420spIn, final int w, final int h, GlShaderFilter.FilterType filter) {
        try {
            // Identity matrix, so texture coordinates pass through unchanged.
            float[] texMatrix = new float[]{1.0f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,0.0f,1.0f};

            if (texFrameBufferARGB == null) {
                texFrameBufferARGB = new GlTextureFrameBuffer(GLES20.GL_RGBA);
            }

            if (glShaderFilterARGB == null) {
                glShaderFilterARGB = new GlShaderFilter(VERTEX_SHADER, FRAGMENT_SHADER);
                glShaderFilterARGB.useProgram();
                glShaderFilterARGB.init();
                // Set to NONE so that any other requested type triggers the swap below.
                filterId = GlShaderFilter.FilterType.NONE;
            }

            if (filterId != filter) {
                Logging.d("ArgoFilter", "filter changed:" + filter + ", size:" + w + "x" + h);
                filterId = filter;
                glShaderFilterARGB.destroy();
                // The new shader uses the bitmaps given to setBitmaps. A size change alone does
                // not reach onOutputSizeChanged, because it is only called here.
                glShaderFilterARGB = SHFOpenGlUtils.getShader(2,filterId, bitmaps);
                glShaderFilterARGB.useProgram();
                glShaderFilterARGB.init();
                glShaderFilterARGB.onOutputSizeChanged(w, h);
            }

            if(rgbaData == null || rgbaData.length != w*h) {
                rgbaData = new int[w*h];
            }
            IntBuffer rgbaBuf = IntBuffer.wrap(rgbaData);

            yuv420spToArgb(rgbaData, yuv420spIn, w, h);

            if(filterArgbData == null || filterArgbData.length != w*h) {
                filterArgbData = new int[w*h];
            }

            final IntBuffer argbBuf = IntBuffer.wrap(filterArgbData);

            texFrameBufferARGB.setSize(w, h);
            // The filter draws into this framebuffer instead of the screen, so glReadPixels reads
            // the filtered image.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texFrameBufferARGB.getFrameBufferId());
            GlUtil.checkNoGLES2Error("glBindFramebuffer");

            rgbaTextureId = SHFOpenGlUtils.loadTexture(rgbaBuf,new Size(w, h), rgbaTextureId);

            glShaderFilterARGB.onDrawRGB(rgbaTextureId, texMatrix,0,0,w,h);
            // Must run while the offscreen framebuffer is still bound, before the unbinding below.
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, argbBuf);
            GlUtil.checkNoGLES2Error("ArgoFilter.filterYuv420sp");
            // Restores the default framebuffer and texture binding for other GL users of this
            // context.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            argbToYuv420sp(yuv420spOut, filterArgbData, w, h);
        } catch (GlUtil.GlOutOfMemoryException e) {
            // Both catch branches log and release the same way, so the frame in yuv420spOut is
            // left unwritten.
            Logging.e("ArgoFilter", "Error while drawing frame : " + e.getMessage());
            procGlException();
        } catch (RuntimeException e) {
            Logging.e("ArgoFilter", "Error while drawing frame : " + e.getMessage());
            procGlException();
        }
    }

    /**
     * Reads planar input (Y, then U, then V) but writes V-first semi-planar output. The blur
     * shader is only created when no shader exists, so a shader left by filterYuv420sp is reused.
     */
    public void filterBlur(final byte[] yuv420spOut, byte[] yuv420spIn, final int w, final int h) {
        try {
            float[] texMatrix = new float[]{1.0f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,0.0f,1.0f};

            if (texFrameBufferARGB == null) {
                texFrameBufferARGB = new GlTextureFrameBuffer(GLES20.GL_RGBA);
            }

            if (glShaderFilterARGB == null) {
                glShaderFilterARGB = new SHFBlurFilter(2);
                glShaderFilterARGB.useProgram();
                glShaderFilterARGB.init();
                glShaderFilterARGB.onOutputSizeChanged(w, h);
            }

            if(rgbaData == null || rgbaData.length != w*h) {
                rgbaData = new int[w*h];
            }
            IntBuffer rgbaBuf = IntBuffer.wrap(rgbaData);

            i420ToArgb(rgbaData, yuv420spIn, w, h);

            if(filterArgbData == null || filterArgbData.length != w*h) {
                filterArgbData = new int[w*h];
            }

            final IntBuffer argbBuf = IntBuffer.wrap(filterArgbData);

            texFrameBufferARGB.setSize(w, h);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texFrameBufferARGB.getFrameBufferId());
            GlUtil.checkNoGLES2Error("glBindFramebuffer");

            rgbaTextureId = SHFOpenGlUtils.loadTexture(rgbaBuf,new Size(w, h), rgbaTextureId);

            glShaderFilterARGB.onDrawRGB(rgbaTextureId, texMatrix,0,0,w,h);
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, argbBuf);
            GlUtil.checkNoGLES2Error("ArgoFilter.filterYuv420sp");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            argbToYuv420sp(yuv420spOut, filterArgbData, w, h);
        } catch (GlUtil.GlOutOfMemoryException e) {
            Logging.e("ArgoFilter", "Error while drawing frame : " + e.getMessage());
            procGlException();
        } catch (RuntimeException e) {
            Logging.e("ArgoFilter", "Error while drawing frame : " + e.getMessage());
            procGlException();
        }
    }

    public ArgoFilter() {
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setErrorCallback(final ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Destroys only the shader and framebuffer and nulls them, so the next filter call recreates
     * both.
     */
    public void release() {
        threadChecker.checkIsOnValidThread();
        released = true;
        if (glShaderFilterARGB != null) {
            glShaderFilterARGB.destroy();
            glShaderFilterARGB = null;
        }
        if (texFrameBufferARGB != null) {
            texFrameBufferARGB.release();
            texFrameBufferARGB = null;
        }
    }

    /**
     * Called from the catch blocks: it releases first, then notifies the callback.
     */
    private void procGlException() {
        release();
        if (errorCallback != null) {
            errorCallback.onGlOutOfMemory();
        }
    }

    /**
     * For a 4x2 frame (frameSize 8), pixel i=3, j=1 gives uvp = 8 + 0*4 + 2 = 10, so V is read at
     * 10 and U at 11. Each chroma pair therefore serves a 2x2 block.
     */
    private void yuv420spToArgb(int[] rgba, byte[] yuv420sp, int width, int height) {
        final int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            for (int i = 0; i < width; i++, yp++) {
                int y = 0xff & ((int) yuv420sp[j * width + i]);
                // Interleaved chroma plane, V first then U
                int uvp = frameSize + (j >> 1) * width + (i & ~1);
                int v = (0xff & yuv420sp[uvp]) - 128;
                int u = (0xff & yuv420sp[uvp + 1]) - 128;
                // Luma below 16 is raised to 16, so y=16 with u=v=128 gives black (0,0,0).
                if (y < 16) y = 16;
                float yScaled = (y - 16) * 1.164F;
                int r = (int) (1.596F * v + yScaled);
                int g = (int) (yScaled - v * 0.813F - 0.391F * u);
                int b = (int) (yScaled + u * 2.018F);

                r = r < 0 ? 0 : ((r > 255) ? 255 : r);
                g = g < 0 ? 0 : ((g > 255) ? 255 : g);
                b = b < 0 ? 0 : ((b > 255) ? 255 : b);

                // Red in the low byte, so the ints read as RGBA bytes for GL
                rgba[yp] = 0xff000000 | (b << 16) | (g << 8) | r;
            }
        }
    }

    /**
     * Writes w*h luma bytes, then V,U pairs from even rows only, one pair per two pixels. For a
     * 4x2 frame: Y at 0..7, and V,U,V,U at 8..11.
     */
    void argbToYuv420sp(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int yIndex = 0;
        int flagIndex = frameSize;

        for(int j = 0, index = 0; j < height; ++j) {

            for(int i = 0; i < width; ++i, ++index) {

                int int_pixel = argb[index];
                // Pixels come from glReadPixels as RGBA bytes, red in the low byte
                int int_b = (int_pixel & 0xff0000) >> 16;
                int int_g = (int_pixel & 0xff00) >> 8;
                // Red is taken from the low byte, matching the layout the readers above produce.
                int int_r = (int_pixel & 0xff) >> 0;

                //RGB to YUV
                int Y = ((66 * int_r + 129 * int_g + 25 * int_b + 128) >> 8) + 16;
                // Integer approximation: the products are summed, rounded by +128, shifted right
                // by 8 and offset; only values outside 0..255 are clamped.
                int U = ((-38 * int_r - 74 * int_g + 112 * int_b + 128) >> 8) + 128;
                int V = ((112 * int_r - 94 * int_g - 18 * int_b + 128) >> 8) + 128;

                int Y1 = Y < 0 ? 0 : (Y > 255 ? 255 : Y);
                yuv420sp[yIndex++] = (byte) Y1;

                if (j % 2 == 0) {
                    // Tests the running pixel index, not i; for even widths the two have the same
                    // parity.
                    if (index % 2 == 0) {
                        int U1 = U < 0 ? 0 : (U > 255 ? 255 : U);
                        int V1 = V < 0 ? 0 : (V > 255 ? 255 : V);

                        // V is written before U, the order yuv420spToArgb reads.
                        yuv420sp[flagIndex++] = (byte) V1;
                        yuv420sp[flagIndex++] = (byte) U1;
                    }
                }

            }
        }
    }

    /**
     * Reads planar input, with U at frameSize and V at frameSize*5/4, each plane (width/2) bytes
     * per row. For 4x2, pixel i=3, j=1 reads U at 9 and V at 11.
     */
    public void i420ToArgb(int[] rgba, byte[] yuv420sp, int width, int height) {
        final int frameSize = width * height;
        for (int j = 0, index = 0; j < height; ++j) {

            for (int i = 0; i < width; ++i, ++index) {

                // Computes the V index; the U index is computed inline below with the same row and
                // column terms.
                int u_v_index = (frameSize * 5) / 4 + j / 2 * (width / 2) + i / 2;

                int y = 0xff & ((int) yuv420sp[j * width + i]);
                final int u = 0xff & ((int) yuv420sp[frameSize + j / 2 * (width / 2) + i / 2]);
                final int v = 0xff & ((int) yuv420sp[u_v_index]);
                if (y < 16) y = 16;

                int r, g, b;
                r = (int) (1.164F * (y - 16) + 1.596F * (v - 128));
                g = (int) (1.164F * (y - 16) - 0.813F * (v - 128) - 0.391F * (u - 128));
                b = (int) (1.164F * (y - 16) + 2.018F * (u - 128));

                r = r < 0 ? 0 : ((r > 255) ? 255 : r);
                g = g < 0 ? 0 : ((g > 255) ? 255 : g);
                b = b < 0 ? 0 : ((b > 255) ? 255 : b);

                // Red in the low byte, so the ints read as RGBA bytes for GL
                rgba[index] = 0xff000000 | (b << 16) | (g << 8) | r;
            }
        }
    }

    /**
     * Writes planar output: Y plane, then a U plane and a V plane of frameSize/4 bytes each, from
     * even rows and even columns.
     */
    public void argbToI420(byte[] i420, int[] argb, int width, int height) {

        final int frameSize = width * height;

        int yIndex = 0;
        int uIndex = frameSize;
        // For a 4x2 frame, U goes to 8..9 and V to 10..11.
        int vIndex = frameSize + (frameSize >> 2);

        for(int j = 0, index = 0; j < height; ++j) {

            for(int i = 0; i < width; ++i, ++index) {

                int int_pixel = argb[index];

                // Unlike argbToYuv420sp, red is taken from bits 16–23 and blue from the low byte.
                int int_r = (int_pixel & 0xff0000) >> 16;
                int int_g = (int_pixel & 0xff00) >> 8;
                int int_b = (int_pixel & 0xff) >> 0;

                //RGB to YUV
                int Y = ((66 * int_r + 129 * int_g + 25 * int_b + 128) >> 8) + 16;
                int U = ((-38 * int_r - 74 * int_g + 112 * int_b + 128) >> 8) + 128;
                int V = ((112 * int_r - 94 * int_g - 18 * int_b + 128) >> 8) + 128;

                int Y1 = Y < 0 ? 0 : (Y > 255 ? 255 : Y);
                i420[yIndex++] = (byte) Y1;

                if (j % 2 == 0) {
                    if (i % 2 == 0) {
                        int U1 = U < 0 ? 0 : (U > 255 ? 255 : U);
                        int V1 = V < 0 ? 0 : (V > 255 ? 255 : V);
                        i420[uIndex++] = (byte) U1;
                        i420[vIndex++] = (byte) V1;
                    }
                }

            }
        }
    }

}
