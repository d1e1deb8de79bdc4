/*
 * Builds a GL shader filter whose fragment program is picked by an integer texture type: 0 for an
 * external OES texture, 1 for separate Y, U and V planes, 2 for an ordinary 2D RGB texture. The
 * constructor hands a shared vertex program and the chosen fragment source to GlShaderFilter, and
 * onInit, after the superclass has run, looks up and stores the locations of the xUnit and coeffs
 * uniforms.
 */
package org.webrtc;

// Shader filter that reads an OES, YUV or RGB texture; the OES and RGB shaders pack four
// neighbouring samples, each weighted by the "coeffs" uniform, into one output pixel.
public class SHFYuvConvertFilter extends GlShaderFilter {
    /**
     * The vertex program passes each position through unchanged and maps the input texture
     * coordinate by the texMatrix uniform, keeping only x and y.
     */
    public SHFYuvConvertFilter(int textureType) {
        super("varying vec2 textureCoordinate;\n"
                + "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "\n"
                + "uniform mat4 texMatrix;\n"
                + "\n"
                + "void main() {\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n"
                + "}\n",
                getFragmentShader(textureType));
    }

    /**
     * Samples sit at -1.5, -0.5, +0.5 and +1.5 times xUnit around the fragment, so if xUnit is one
     * source texel wide, one output pixel covers four consecutive texels, the leftmost going to
     * red. Each channel is coeffs.a plus coeffs.rgb dotted with a sample: coeffs (0.25, 0.5,
     * 0.125, 0.0625) and a pure red sample give 0.0625 + 0.25 = 0.3125.
     */
    public static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES oes_tex;\n"
            + "uniform vec2 xUnit;\n"
            + "uniform vec4 coeffs;\n"
            + "\n"
            + "void main() {\n"
            + "  lowp vec4 textureColor = texture2D(oes_tex, textureCoordinate);\n"
            + "  lowp vec4 textureColorR = texture2D(oes_tex, textureCoordinate - 1.5 * xUnit);\n"
            + "  lowp vec4 textureColorG = texture2D(oes_tex, textureCoordinate - 0.5 * xUnit);\n"
            + "  lowp vec4 textureColorB = texture2D(oes_tex, textureCoordinate + 0.5 * xUnit);\n"
            + "  lowp vec4 textureColorA = texture2D(oes_tex, textureCoordinate + 1.5 * xUnit);\n"
            + "\n"
            + "  textureColor.r = coeffs.a + dot(coeffs.rgb, textureColorR.rgb);\n"
            + "  textureColor.g = coeffs.a + dot(coeffs.rgb, textureColorG.rgb);\n"
            + "  textureColor.b = coeffs.a + dot(coeffs.rgb, textureColorB.rgb);\n"
            + "  textureColor.a = coeffs.a + dot(coeffs.rgb, textureColorA.rgb);\n"
            + "\n"
            + "  gl_FragColor = textureColor;\n"
            + "}";

    /**
     * Same arithmetic as the OES program, but it samples a regular sampler2D named rgb_tex, so it
     * needs no external-image extension.
     */
    public static final String RGB_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform sampler2D rgb_tex;\n"
                    + "uniform vec2 xUnit;\n"
                    + "uniform vec4 coeffs;\n"
                    + "\n"
                    + "void main() {\n"
                    + "  lowp vec4 textureColor = texture2D(rgb_tex, textureCoordinate);\n"
                    + "  lowp vec4 textureColorR = texture2D(rgb_tex, textureCoordinate - 1.5 * xUnit);\n"
                    + "  lowp vec4 textureColorG = texture2D(rgb_tex, textureCoordinate - 0.5 * xUnit);\n"
                    + "  lowp vec4 textureColorB = texture2D(rgb_tex, textureCoordinate + 0.5 * xUnit);\n"
                    + "  lowp vec4 textureColorA = texture2D(rgb_tex, textureCoordinate + 1.5 * xUnit);\n"
                    + "\n"
                    + "  textureColor.r = coeffs.a + dot(coeffs.rgb, textureColorR.rgb);\n"
                    + "  textureColor.g = coeffs.a + dot(coeffs.rgb, textureColorG.rgb);\n"
                    + "  textureColor.b = coeffs.a + dot(coeffs.rgb, textureColorB.rgb);\n"
                    + "  textureColor.a = coeffs.a + dot(coeffs.rgb, textureColorA.rgb);\n"
                    + "\n"
                    + "  gl_FragColor = textureColor;\n"
                    + "}";

    @Override
    public void onInit() {
        super.onInit();
        // Placed after super.onInit() so the lookups run only once the base class has finished its
        // own initialization.
        xUnitLoc = getUniformLocation("xUnit");
        coeffsLoc = getUniformLocation("coeffs");
    }

    private static String getFragmentShader(int type) {
        switch (type) {
            case 2:
                return RGB_FRAGMENT_SHADER;
            // U and V are shifted down by 0.5 to centre them on zero; for y 0.5 and v 0.6 the red
            // output is 0.5 + 1.403 * 0.1, about 0.64, and alpha is fixed at 1.
            case 1:
                // Samples separate Y, U and V planes and converts them to RGB.
                return "precision mediump float;\n"
                        + "varying vec2 textureCoordinate;\n"
                        + "\n"
                        + "uniform sampler2D y_tex;\n"
                        + "uniform sampler2D u_tex;\n"
                        + "uniform sampler2D v_tex;\n"
                        + "\n"
                        + "void main() {\n"
                        + "  float y = texture2D(y_tex, textureCoordinate).r;\n"
                        + "  float u = texture2D(u_tex, textureCoordinate).r - 0.5;\n"
                        + "  float v = texture2D(v_tex, textureCoordinate).r - 0.5;\n"
                        + "  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u, 1);\n"
                        + "}\n";
            case 0:
                return OES_FRAGMENT_SHADER;
        }

        // Any type other than 0, 1 or 2 ends up here and gets an empty fragment source.
        return "";
    }
}
