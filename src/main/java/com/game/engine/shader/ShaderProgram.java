/*
 * Builds an OpenGL ES 2.0 program from two raw resource ids. The constructor compiles the vertex
 * shader and then the fragment shader from UTF-8 resource text, links them, and on success stores
 * the locations of fixed attribute and uniform names in a Box and a Frame. Compile failures are
 * caught inside initialize, and any compile or link failure leaves programId at 0. delete releases
 * the program, and the getters hand out the stored id and location holders.
 */
package com.game.engine.shader;

import static android.opengl.GLES20.GL_COMPILE_STATUS;
import static android.opengl.GLES20.GL_FALSE;
import static android.opengl.GLES20.GL_FRAGMENT_SHADER;
import static android.opengl.GLES20.GL_INFO_LOG_LENGTH;
import static android.opengl.GLES20.GL_LINK_STATUS;
import static android.opengl.GLES20.GL_VERTEX_SHADER;

import com.game.engine.common.GameData;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.IntBuffer;

public class ShaderProgram implements GameData {
    private int programId;
    private int fragmentShader = 0;
    private int vertexShader = 0;
    private Frame uniforms = new Frame();
    private Box attributes = new Box();

    public ShaderProgram(int pVertex, int pFrag) {
        this.initialize(pVertex, pFrag);
    }

    /**
     * Returns a compiled shader handle or throws; an IOException from reading becomes a
     * RuntimeException, and initialize catches every exception thrown here.
     */
    private int compileShader(int pType, int pResource) {
        IntBuffer lStatus = MainActivity.newIntBuffer();
        AndroidGL20 gl20 = AndroidGL20.getInstance();
        String source = "";
        try {
            source = this.readStream(MainActivity.resources.openRawResource(pResource));
        } catch (IOException ex) {
            throw new RuntimeException("opening the shader resource didn't work");
        }
        int shader = gl20.glCreateShader(pType);
        if (shader != 0) {
            gl20.glShaderSource(shader, source);
            gl20.glCompileShader(shader);
            gl20.glGetShaderiv(shader, GL_COMPILE_STATUS, lStatus);
            if (lStatus.get(0) == GL_FALSE) {
                gl20.glGetShaderiv(shader, GL_INFO_LOG_LENGTH, lStatus);
                // A log length above 1 means more than the terminating null; the log is fetched,
                // and the shader is deleted before throwing.
                if (lStatus.get(0) > 1)
                    gl20.glGetShaderInfoLog(shader);
                gl20.glDeleteShader(shader);
                throw new RuntimeException("compiling the shader didn't work");
            }
        } else
            throw new RuntimeException("creating the shader didn't work");
        return shader;
    }

    /**
     * Links and reports success when GL_LINK_STATUS is not GL_FALSE; lStatus is reused, first for
     * the log length and then for the status.
     */
    private boolean linkProgram(int pProgram) {
        boolean res = false;
        IntBuffer lStatus = MainActivity.newIntBuffer();
        AndroidGL20 gl20 = AndroidGL20.getInstance();
        // Link
        gl20.glLinkProgram(pProgram);
        gl20.glGetProgramiv(pProgram, GL_INFO_LOG_LENGTH, lStatus);
        if (lStatus.get(0) > 1)
            gl20.glGetProgramInfoLog(pProgram);
        gl20.glGetProgramiv(pProgram, GL_LINK_STATUS, lStatus);
        if (lStatus.get(0) != GL_FALSE)
            res = true;
        return res;
    }

    private boolean initialize(int pVertex, int pFrag) {
        boolean res = false;
        AndroidGL20 gl20 = AndroidGL20.getInstance();
        try {
            vertexShader = this.compileShader(GL_VERTEX_SHADER, pVertex);
            fragmentShader = this.compileShader(GL_FRAGMENT_SHADER, pFrag);
        } catch (Exception ex) {
            return res;
        }
        programId = gl20.glCreateProgram();
        gl20.glAttachShader(programId, vertexShader);
        gl20.glAttachShader(programId, fragmentShader);
        // On a failed link the shaders and program are deleted and their ids zeroed, so a later
        // delete() does nothing.
        if (!(res = this.linkProgram(programId))) {
            if (vertexShader != 0) {
                gl20.glDeleteShader(vertexShader);
                vertexShader = 0;
            }
            if (fragmentShader != 0) {
                gl20.glDeleteShader(fragmentShader);
                fragmentShader = 0;
            }
            if (programId != 0) {
                gl20.glDeleteProgram(programId);
                programId = 0;
            }
        } else {
            // Each Box and Frame field holds the location of the name it is called after. A name
            // the program lacks yields -1.
            attributes.geometricCoord = gl20.glGetAttribLocation(programId, "GeometricCoord");
            attributes.textureCoord = gl20.glGetAttribLocation(programId, "TextureCoord");
            attributes.normal = gl20.glGetAttribLocation(programId, "Normal");
            attributes.ambient = gl20.glGetAttribLocation(programId, "Ambient");
            attributes.lifeTime = gl20.glGetAttribLocation(programId, "LifeTime");
            attributes.particleColor = gl20.glGetAttribLocation(programId, "ParticleColor");
            attributes.particleSize = gl20.glGetAttribLocation(programId, "ParticleSize");
            attributes.position = gl20.glGetAttribLocation(programId, "Position");
            uniforms.sampler = gl20.glGetUniformLocation(programId, "Sampler");
            uniforms.modelview = gl20.glGetUniformLocation(programId, "Modelview");
            uniforms.projection = gl20.glGetUniformLocation(programId, "Projection");
            uniforms.position = gl20.glGetUniformLocation(programId, "Position");
            uniforms.invert = gl20.glGetUniformLocation(programId, "Invert");
            uniforms.alpha = gl20.glGetUniformLocation(programId, "Alpha");
            uniforms.textColor = gl20.glGetUniformLocation(programId, "TextColor");
            uniforms.offsetUV = gl20.glGetUniformLocation(programId, "OffsetUV");
            // GL only flags a shader still attached to a program for deletion, so the linked
            // program keeps working after these calls.
            if (vertexShader != 0) {
                gl20.glDeleteShader(vertexShader);
            }
            if (fragmentShader != 0) {
                gl20.glDeleteShader(fragmentShader);
            }
            res = true;
        }
        return res;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks and closes it in finally, even when a
     * read throws; a null stream gives an empty string.
     */
    public String readStream(InputStream iStream) throws IOException {
        String res;
        if (iStream != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(iStream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                iStream.close();
            }
            res = writer.toString();
        } else {
            res = "";
        }
        return res;
    }

    /**
     * Deletes the GL program once; a second call, or one after a failed build, finds id 0 and does
     * nothing. The Box and Frame locations are left as they were.
     */
    public void delete() {
        if (programId != 0) {
            AndroidGL20.getInstance().glDeleteProgram(programId);
            programId = 0;
        }
    }

    public int getProgramId() {
        return programId;
    }

    /**
     * Returns the stored Frame itself, so callers see and share the same location fields.
     */
    public Frame getUniforms() {
        return uniforms;
    }

    public Box getAttributes() {
        return attributes;
    }
}
