/*
 * Compiles one GLES2 program per texture kind and draws a full quad through it with an optional
 * 3x3 convolution and a colour matrix, multiplying the result by alpha. The constructor picks the
 * sampler type, links the shaders and caches every attribute and uniform location. draw then
 * uploads all uniforms for the chosen filter index on each call, using the parallel tables
 * KERNELS, ADJUST and COLOR. The static helpers build programs and create or delete textures, and
 * every call needs a current GL context on the calling thread.
 */
package com.privono.android.gles;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.privono.android.util.AppLibrary;

/**
 * GLES2 shader program drawing a textured quad (an external OES texture or a 2D texture) through
 * one of the filters: a 3x3 kernel and/or a colour matrix. Output is premultiplied by alpha.
 */
public class TextureProgram {
    private static final String TAG = "TextureProgram";

    // NONE, BLACK_WHITE, BLUR, SHARPEN, EDGE_DETECT, EMBOSS, SEPIA, NEGATIVE, WARM
    public static final int FILTER_COUNT = 9;
    /**
     * Indexed by filter number, where null skips the convolution pass. The blur and sharpen
     * weights sum to 1, which keeps brightness, while the edge and emboss weights sum to 0, so
     * flat areas come out black before ADJUST is added.
     */
    private static final float[][] KERNELS = {
            null, null,
            {1f / 16, 2f / 16, 1f / 16, 2f / 16, 4f / 16, 2f / 16, 1f / 16, 2f / 16, 1f / 16},
            {0, -1, 0, -1, 5, -1, 0, -1, 0},
            {-1, -1, -1, -1, 8, -1, -1, -1, -1},
            {2, 0, 0, 0, -1, 0, 0, 0, -1},
            null, null, null};
    /**
     * Added to the convolved rgb, so emboss (index 5) maps a flat area's sum of 0 to mid grey 0.5.
     */
    private static final float[] ADJUST = {0, 0, 0, 0, 0, 0.5f, 0, 0, 0};
    // column-major colour matrices applied to (r, g, b, 1)
    private static final float[][] COLOR = {
            null,
            {.299f, .299f, .299f, 0, .587f, .587f, .587f, 0, .114f, .114f, .114f, 0, 0, 0, 0, 1},
            null, null, null, null,
            {.393f, .349f, .272f, 0, .769f, .686f, .534f, 0, .189f, .168f, .131f, 0, 0, 0, 0, 1},
            {-1, 0, 0, 0, 0, -1, 0, 0, 0, 0, -1, 0, 1, 1, 1, 1},
            {1.1f, 0, 0, 0, 0, 1f, 0, 0, 0, 0, .85f, 0, .03f, .01f, 0, 1}};
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * Uploaded only so uKernel has defined values whenever uUseKernel is 0 and the shader skips
     * the loop.
     */
    private static final float[] NO_KERNEL = {0, 0, 0, 0, 1, 0, 0, 0, 0};

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * SAMPLER is a placeholder that the constructor replaces with the real sampler type, so one
     * source serves both texture kinds.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform SAMPLER sTexture;\n" +
            "uniform float uKernel[9];\n" +
            "uniform vec2 uTexOffset[9];\n" +
            "uniform float uUseKernel;\n" +
            "uniform float uColorAdjust;\n" +
            "uniform mat4 uColorMatrix;\n" +
            "uniform float uAlpha;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(sTexture, vTextureCoord);\n" +
            "  if (uUseKernel > 0.5) {\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int i = 0; i < 9; i++) sum += texture2D(sTexture, vTextureCoord + uTexOffset[i]) * uKernel[i];\n" +
            "    c = vec4(sum.rgb + uColorAdjust, c.a);\n" +
            "  }\n" +
            "  vec4 m = uColorMatrix * vec4(c.rgb, 1.0);\n" +
            "  gl_FragColor = vec4(m.rgb * uAlpha, c.a * uAlpha);\n" +
            "}\n";

    private final int target;
    private int program;
    /**
     * A location is -1 for any name the linker dropped, and GL ignores uniform uploads to -1.
     */
    private final int aPosition, aTextureCoord, uMVPMatrix, uTexMatrix, uKernel, uTexOffset, uUseKernel,
            uColorAdjust, uColorMatrix, uAlpha;
    /**
     * Reused on every draw as nine (x, y) pairs, so no array is allocated per frame.
     */
    private final float[] texOffset = new float[18];

    public TextureProgram(boolean external) {
        target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // The extension directive has to come before the precision statement, because GLSL accepts
        // #extension only ahead of other code.
        String fragment = external
                ? "#extension GL_OES_EGL_image_external : require\n" + FRAGMENT_SHADER.replace("SAMPLER", "samplerExternalOES")
                : FRAGMENT_SHADER.replace("SAMPLER", "sampler2D");
        program = createProgram(VERTEX_SHADER, fragment);
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uMVPMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        uKernel = GLES20.glGetUniformLocation(program, "uKernel");
        uTexOffset = GLES20.glGetUniformLocation(program, "uTexOffset");
        uUseKernel = GLES20.glGetUniformLocation(program, "uUseKernel");
        uColorAdjust = GLES20.glGetUniformLocation(program, "uColorAdjust");
        uColorMatrix = GLES20.glGetUniformLocation(program, "uColorMatrix");
        uAlpha = GLES20.glGetUniformLocation(program, "uAlpha");
    }

    /** Draws the unit quad of Drawable2d; texelW/H are the kernel's sampling steps in texture space. */
    public void draw(float[] mvp, float[] texMatrix, int textureId, int filter, float alpha, float texelW, float texelH) {
        // An out-of-range filter falls back to 0, the plain pass, so the table lookups below
        // cannot throw.
        if (filter < 0 || filter >= FILTER_COUNT) filter = 0;
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        float[] kernel = KERNELS[filter];
        GLES20.glUniform1f(uUseKernel, kernel == null ? 0f : 1f);
        GLES20.glUniform1fv(uKernel, 9, kernel == null ? NO_KERNEL : kernel, 0);
        // Column i%3-1 and row 1-i/3 give the offsets: i=0 is (-texelW, +texelH), i=4 is (0, 0)
        // and i=8 is (texelW, -texelH), which matches the row-major kernel layout.
        for (int i = 0; i < 9; i++) {
            texOffset[2 * i] = (i % 3 - 1) * texelW;
            texOffset[2 * i + 1] = (1 - i / 3) * texelH;
        }
        GLES20.glUniform2fv(uTexOffset, 9, texOffset, 0);
        GLES20.glUniform1f(uColorAdjust, ADJUST[filter]);
        GLES20.glUniformMatrix4fv(uColorMatrix, 1, false, COLOR[filter] == null ? IDENTITY : COLOR[filter], 0);
        GLES20.glUniform1f(uAlpha, alpha);
        GLES20.glEnableVertexAttribArray(aPosition);
        // Two floats per vertex at a stride of 8 bytes, and the 4 vertices are drawn as one
        // triangle strip.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 8, Drawable2d.VERTICES);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 8, Drawable2d.TEX_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        // Unbinding the texture and the program leaves no state behind for other GL users on the
        // same context.
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // GL ignores a delete of program 0, so a second call to release does nothing.
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged, and the program id is still returned.
        if (status[0] != GLES20.GL_TRUE) {
            AppLibrary.log_e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        // Attached shaders are only flagged for deletion here, and GL frees them once the program
        // itself is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile failure is only logged, and the shader id is returned anyway, so the error
        // shows up again at link time.
        if (compiled[0] == 0) {
            AppLibrary.log_e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public static int createExternalTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        // The texture is left bound to the external target, and no image is uploaded here.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        setParams(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return tex[0];
    }

    public static int createTexture(Bitmap bitmap) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        setParams(GLES20.GL_TEXTURE_2D);
        // Uploads level 0 from the bitmap's pixels, and the unbind that follows keeps the bitmap
        // texture from leaking into later 2D binds.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return tex[0];
    }

    private static void setParams(int target) {
        // With linear filtering and no mipmaps the texture is complete without uploading any other
        // levels.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping makes kernel samples past the border repeat the edge texels, and the external
        // target accepts clamp-to-edge wrapping.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
