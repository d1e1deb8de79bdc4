/*
 * Builds a GL shader filter whose vertex stage passes positions through and maps texture
 * coordinates by texMatrix, and whose fragment stage is picked by an integer type. Types 0 and 2
 * take four horizontally neighbouring samples per output pixel and pack four weighted sums into
 * its RGBA channels. Type 1 combines three single-channel planes into RGB. After the superclass's
 * onInit, the xUnit and coeffs uniform locations are looked up.
 */
package com.zendaza.argo.WebRTC.Filter;

public class SHFYuvConvertFilter extends GlShaderFilter{
    /**
     * Each output channel is coeffs.a plus the dot product of coeffs.rgb with one sample, and the
     * four samples sit at -1.5, -0.5, +0.5 and +1.5 xUnit from the pixel centre. For example,
     * coeffs (0.5, 0.25, 0.25, 0.1) and a sample of (1, 0, 0) give 0.5 + 0.1 = 0.6 in that
     * channel.
     */
    public static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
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
     * Same packing as the OES shader, but it samples an ordinary sampler2D named rgb_tex, so it
     * needs no external-image extension.
     */
    public static final String RGB_FRAGMENT_SHADER = "precision mediump float;\n"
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

    /**
     * The type argument picks the fragment source through getFragmentShader before the superclass
     * is constructed, while all types share this vertex shader.
     */
    public SHFYuvConvertFilter(int type) {
        super("varying vec2 textureCoordinate;\n"
                + "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "\n"
                + "uniform mat4 texMatrix;\n"
                + "\n"
                + "void main() {\n"
                + "    gl_Position = position;\n"
                + "    textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n"
                + "}\n", getFragmentShader(type));
    }

    // 0: OES texture, 1: I420 planes, 2: RGB texture
    private static String getFragmentShader(int type) {
        switch (type) {
            case 0:
                return OES_FRAGMENT_SHADER;
            case 1:
                // Reads the red channel of each plane and centres u and v on zero by subtracting
                // 0.5, then mixes them into RGB with alpha fixed at 1. For example, y 0.5, u 0.5
                // and v 0.6 give v = 0.1 and a colour of about (0.640, 0.429, 0.5).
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
            case 2:
                return RGB_FRAGMENT_SHADER;
            default:
                return "";
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // The lookups run after super.onInit(). The I420 shader declares neither xUnit nor coeffs,
        // so these names exist only in the type 0 and type 2 programs.
        xUnitLoc = getUniformLocation("xUnit");
        coeffsLoc = getUniformLocation("coeffs");
    }
}
