/*
 * Turns a start and end position into a 30-point arched trail, writes it as point-sprite vertices
 * into one GL buffer and draws it with additive blending. updatePath rebuilds and uploads the
 * vertices, draw renders whatever was last uploaded, and getPoints exposes an evenly spaced sample
 * of the same arc. A path ending exactly at (0,0,0) sets pointCount to zero, and then draw and
 * getPoints do nothing. fade keeps its value between updates, so the per-point fade pattern shifts
 * one step on each updatePath until reset.
 */
package com.aldemex.velraro.weapons;

import android.opengl.GLES20;

import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Direction;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.shader.ShaderCache;
import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class TrailRenderer implements GameData {
    int texture;
    IntBuffer bufferIds;
    int program;
    Frame uniforms;
    Box attributes;
    FloatBuffer modelViewBuffer;
    FloatBuffer projectionBuffer;
    /**
     * Seven floats per point: x, y, z, fade, then a constant colour of 0, 1, 0; draw's 28-byte
     * stride and its 0/12/16 offsets depend on this layout.
     */
    float vertices[];
    FloatBuffer vertexFloats;
    int pointCount;
    Direction path;
    Point3 points[];
    float fade;


    /**
     * Looks up the texture, program and shader locations by name, and creates the single GL buffer
     * whose id is kept at index 0 of bufferIds; the GL calls need a current GL context.
     */
    public TrailRenderer(String textureName, String programName) {
        this.texture = TextureCache.getInstance().getTextureId(textureName);
        bufferIds = MainActivity.newIntBuffer();
        this.program = ShaderCache.getInstance().getProgramId(programName);
        this.uniforms = ShaderCache.getInstance().getUniforms(programName);
        this.attributes = ShaderCache.getInstance().getAttributes(programName);
        pointCount = 0;

        ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 16);
        byteBuf.order(ByteOrder.nativeOrder());
        modelViewBuffer = byteBuf.asFloatBuffer();
        ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(4 * 16);
        byteBuf2.order(ByteOrder.nativeOrder());
        projectionBuffer = byteBuf2.asFloatBuffer();
        fade = 1.0f;

        //30 points with 7 floats each
        vertices = new float[30 * 7];
        vertexFloats = MainActivity.newFloatBuffer(4 * vertices.length);

        path = new Direction();

        points = new Point3[30];

        AndroidGL20.getInstance().glGenBuffers(1, bufferIds);
    }

    public void reset() {
        pointCount = 0;
        fade = 1.0f;
    }

    /**
     * Builds 30 points unless endPos is exactly (0,0,0). Vertex i is stored in slot 29 - i, so
     * slot 0 holds the end of the trail.
     */
    public void updatePath(Point3 startPos, Point3 endPos) {
        if (endPos.x == 0 && endPos.y == 0 && endPos.z == 0) {
            pointCount = 0;
            return;
        }

        pointCount = 30;

        path.setDirection(startPos, endPos);

        float rectInc = (float)(path.length / (pointCount - 1));
        float rectPos = 0;

        //the vertex spacing grows along the trail
        float parInc = rectInc / (pointCount >> 1);
        float parPos = 0;

        //arched trajectory
        float apex = (float)(path.length / 2.0);
        float aRate = 0.0006f;
        // The added height is aStart - dist^2 * aRate, with dist measured from the midpoint, so it
        // is zero at both ends and aStart in the middle; for a length of 100, apex is 50 and the
        // middle rises by 2500 * 0.0006 = 1.5.
        float aStart = apex * apex * aRate;

        //vertices are written in reverse order
        for (int i = 0; i < pointCount; i++) {
            int offSet = (pointCount - 1 - i) * 7;

            vertices[offSet] = startPos.x + (path.x * rectPos);
            float dist = Math.abs(rectPos - apex);
            vertices[1 + offSet] = aStart - (dist * dist * aRate) + (startPos.y + (path.y * rectPos));
            vertices[2 + offSet] = startPos.z + (path.z * rectPos);
            vertices[4 + offSet] = 0;
            vertices[5 + offSet] = 1.0f;
            vertices[6 + offSet] = 0;

            rectPos += rectInc + ((i + 1 - (pointCount >> 1)) * parInc);

            // points gets fresh objects on every call and advances by an even rectInc, so it
            // follows the same arc without the uneven vertex spacing.
            points[i] = new Point3();
            points[i].x = startPos.x + (path.x * parPos);
            float dist2 = Math.abs(parPos - apex);
            points[i].y = aStart - (dist2 * dist2 * aRate) + (startPos.y + (path.y * parPos));
            points[i].z = startPos.z + (path.z * parPos);
            parPos += rectInc;
        }

        // With slice 1/30, fade drops by about 0.033 per slot. After reset, the first call gives
        // slot 0 about 0.967 and slot 1 about 0.933. Each value wraps to 1 once it reaches zero or
        // below.
        float slice = 1 / (float)pointCount;

        fade -= slice;
        if (fade <= 0) {
            fade = 1;
        }

        for (int i = 0; i < pointCount; i++) {
            //per-point fade value
            vertices[3 + i * 7] = fade;
            fade -= slice;
            if (fade <= 0) {
                fade = 1;
            }
        }

        MainActivity.copyToBuffer(vertices, vertexFloats, vertices.length, 0);

        AndroidGL20.getInstance().glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds.get(0));
        // 30 points of 28 bytes each upload the whole 840-byte vertex array.
        AndroidGL20.getInstance().glBufferData(GLES20.GL_ARRAY_BUFFER, pointCount * 28, vertexFloats, GLES20.GL_DYNAMIC_DRAW);
    }

    public void dispose() {
        AndroidGL20.getInstance().glDeleteBuffers(1, bufferIds);
    }

    /**
     * Returns the shared array, which the next updatePath overwrites, or null while no trail is
     * set.
     */
    public Point3[] getPoints() {
        if (pointCount == 0) {
            return null;
        }
        return points;
    }

    public void draw() {
        if (pointCount == 0) {
            return;
        }

        AndroidGL20 gl = AndroidGL20.getInstance();
        gl.glUseProgram(program);

        gl.glEnable(GLES20.GL_BLEND);
        // SRC_ALPHA with ONE adds the points' colour onto what is already drawn instead of
        // covering it.
        gl.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

        // The position is rewound after the put so GL reads from the first element and the next
        // draw's put starts at zero again.
        modelViewBuffer.put(Camera.getInstance().getViewMatrix());
        ((Buffer) modelViewBuffer).position(0);
        gl.glUniformMatrix4fv(uniforms.modelview, 1, false, modelViewBuffer);

        projectionBuffer = Camera.getInstance().getProjectionBuffer();
        gl.glUniformMatrix4fv(uniforms.projection, 1, false, projectionBuffer);

        float s = MainActivity.scaleY(40);
        gl.glVertexAttrib1f(attributes.particleSize, s);

        gl.glActiveTexture(GLES20.GL_TEXTURE0);
        gl.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        gl.glUniform1i(uniforms.sampler, 0);

        gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds.get(0));

        gl.glEnableVertexAttribArray(attributes.geometricCoord);
        gl.glVertexAttribPointer(attributes.geometricCoord, 3, GLES20.GL_FLOAT, false, 28, 0);
        gl.glEnableVertexAttribArray(attributes.lifeTime);
        gl.glVertexAttribPointer(attributes.lifeTime, 1, GLES20.GL_FLOAT, false, 28, 12);
        gl.glEnableVertexAttribArray(attributes.particleColor);
        gl.glVertexAttribPointer(attributes.particleColor, 3, GLES20.GL_FLOAT, false, 28, 16);

        gl.glDrawArrays(GLES20.GL_POINTS, 0, pointCount);


        gl.glDisableVertexAttribArray(attributes.geometricCoord);
        gl.glDisableVertexAttribArray(attributes.lifeTime);
        gl.glDisableVertexAttribArray(attributes.particleColor);
    }
}
