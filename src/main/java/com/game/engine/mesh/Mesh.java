/*
 * Loads a textured triangle mesh from a binary stream, keeps it in OpenGL vertex and index
 * buffers, draws it, and lets callers cut it along a plane, cast a ray against its faces and
 * restore it. Construction reads positions, texture coordinates and triangle indices, interleaves
 * them five floats per vertex into vertices and a kept copy in baseVertices, and uploads both
 * buffers; reset later copies the kept arrays back. The matrix setters fill worldMatrix and
 * modelMatrix, which render and draw send to the shader and which the hit, clip and vertex methods
 * use to move points between spaces. clip splits faces that straddle a plane, appends the split
 * points, drops faces on the negative side and re-uploads both buffers. The vertexA, vertexB,
 * vertexC, ray and plane fields are scratch state reused by several methods, and the static
 * scratch arrays are shared by every mesh, so one of these calls must finish before another
 * starts.
 */
package com.game.engine.mesh;

import android.opengl.GLES20;

import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Direction;
import com.game.engine.common.Geometry.IntVec3;
import com.game.engine.common.Geometry.Plane;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.common.Geometry.Quad;
import com.game.engine.common.Geometry.ValuedPoint;
import com.a.a.at.MatrixMath;
import com.game.engine.shader.ShaderCache;
import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Implements GameData, whose Frame and Box types carry the shader's uniform and attribute
 * locations that render and draw read.
 */
public class Mesh implements GameData {
    /**
     * Matrix sent as the modelview uniform; setTransform and setViewMatrix build it as the
     * camera's view matrix combined with worldMatrix, setModelMatrix copies it directly, and
     * intersect, intersectBase and clip invert it to bring points into mesh space.
     */
    float[] modelMatrix;
    /**
     * Direct 64-byte buffer (16 floats) that draw and render refill from modelMatrix before each
     * glUniformMatrix4fv.
     */
    FloatBuffer modelMatrixBuffer;
    /**
     * Replaced by the camera's projection buffer on every render and renderShadow call.
     */
    FloatBuffer viewProjectionBuffer;
    public boolean disposed;
    /**
     * Texture dimensions from TextureCache; setUvOffset divides by them.
     */
    GameData.Point2 textureSize;
    /**
     * Texture offset in uv units, uploaded as offsetUV by render; reset zeroes it.
     */
    float[] uvOffset;
    FloatBuffer uvOffsetBuffer;
    /**
     * Number of interleaved vertices currently in vertices; zero marks an empty mesh that the
     * drawing, matrix and hit methods skip.
     */
    public int vertexCount;
    /**
     * Summed triangle area from computeArea; a clip changes it only when recomputeArea is set, and
     * reset restores originalArea.
     */
    public float area;
    public int faceCount;
    int textureId;
    short[] indices;
    int indexBuffer;
    int vertexBuffer;
    IntBuffer vertexBufferNames;
    IntBuffer indexBufferNames;
    public Point3 ambientColor;
    /**
     * Per-face side flag written by clip and indexed by output face; true marks a face on the
     * negative side of the cut plane, which rebuildIndices drops, and isFlipped reads entry 0.
     */
    boolean[] flipped;
    /**
     * Current vertices, five floats each in the order x, y, z, u, v; clip replaces the array when
     * it appends split points.
     */
    float[] vertices;
    boolean cullBackFaces;
    String shaderName;
    GameData.Frame uniforms;
    GameData.Box attribs;
    int shaderProgram;
    /**
     * Matrix built from the Quad by setTransform, before the parent matrix is applied.
     */
    float[] transformMatrix;
    /**
     * Matrix that getVertex, getHitPoint and getPosition map points through; setTransform and
     * setViewMatrix compute it before modelMatrix, and setModelMatrix copies the same values into
     * both.
     */
    float[] worldMatrix;
    /**
     * Vertex count read from the stream, then the count just before the latest clip;
     * getAddedVertexCount and getVertex measure from it.
     */
    int originalVertexCount;
    public float originalArea;
    /**
     * Set by clip when it rewrote the mesh, cleared by reset, and checked by isFlipped.
     */
    boolean changed;
    /**
     * When true, rebuildIndices recomputes area after each clip that changes the mesh.
     */
    boolean recomputeArea;
    /**
     * Indices as read from the stream; clip never writes them, so intersectBase and reset still
     * see the uncut faces.
     */
    short[] baseIndices;
    int baseFaceCount;
    int baseVertexCount;
    /**
     * Loaded vertices in the same five-float layout, kept for reset and intersectBase.
     */
    float[] baseVertices;
    /**
     * Scratch points shared by intersect, intersectBase, clip and computeArea; each call
     * overwrites them.
     */
    Point3 vertexA;
    Point3 vertexB;
    Point3 vertexC;
    /**
     * Scratch direction that intersect, intersectBase and clip re-aim with setDirection before
     * each use.
     */
    Direction ray;
    Plane plane;
    /**
     * Mesh-space point of the nearest hit found by the last intersect or intersectBase;
     * getHitPoint maps it through worldMatrix.
     */
    Point3 hitPoint;
    Point3 origin;
    /**
     * The mesh-space point that modelMatrix maps to (0,0,0), where intersect and intersectBase
     * start their ray.
     */
    Point3 localOrigin;
    Point3 segmentStart;
    Point3 segmentEnd;
    Point3 splitPoint;
    /**
     * Local translation set by setTranslation, identity after construction; setViewMatrix combines
     * the given matrix with it to form worldMatrix.
     */
    float[] viewMatrix;
    // Shared scratch storage used while clipping meshes; clip grows it for the mesh it cuts
    public static float[] scratchVertices = new float[0];
    public static short[] scratchIndices = new short[0];
    /**
     * Shared by all meshes: draw copies the uv offset into it and uploads it as the uniform.
     */
    public static FloatBuffer sharedUvOffsetBuffer = MainActivity.newFloatBuffer(8);

    /**
     * Order matters: setShader fills the uniform and attribute locations, load reads the stream
     * and creates the GL buffers, and computeArea needs the loaded indices, with originalArea
     * keeping that first value for reset. The GL calls in load need a current OpenGL context on
     * the calling thread.
     */
    public Mesh(String textureFilename, DataInputStream inputStream, String shaderSource, boolean backfaceCulling, boolean useVolume) {
        this.recomputeArea = useVolume;
        this.modelMatrix = new float[16];
        this.transformMatrix = new float[16];
        this.worldMatrix = new float[16];
        this.viewMatrix = new float[16];
        ByteBuffer modelMatrixBytes = ByteBuffer.allocateDirect(64);
        modelMatrixBytes.order(ByteOrder.nativeOrder());
        this.modelMatrixBuffer = modelMatrixBytes.asFloatBuffer();
        ByteBuffer viewProjectionBytes = ByteBuffer.allocateDirect(64);
        viewProjectionBytes.order(ByteOrder.nativeOrder());
        this.viewProjectionBuffer = viewProjectionBytes.asFloatBuffer();
        this.uniforms = new Frame();
        this.attribs = new Box();
        this.vertexBufferNames = MainActivity.newIntBuffer();
        this.indexBufferNames = MainActivity.newIntBuffer();
        this.segmentStart = new Point3(0.0f, 0.0f, 0.0f);
        this.segmentEnd = new Point3(0.0f, 0.0f, 0.0f);
        this.splitPoint = new Point3(0.0f, 0.0f, 0.0f);
        this.vertexA = new Point3(0.0f, 0.0f, 0.0f);
        this.vertexB = new Point3(0.0f, 0.0f, 0.0f);
        this.vertexC = new Point3(0.0f, 0.0f, 0.0f);
        this.ray = new Direction(this.vertexA, this.vertexB);
        this.plane = new Plane(0.0f, 0.0f, 0.0f, 0.0f);
        this.origin = new Point3(0.0f, 0.0f, 0.0f);
        this.localOrigin = new Point3(0.0f, 0.0f, 0.0f);
        this.cullBackFaces = backfaceCulling;
        this.textureId = TextureCache.getInstance().getTextureId(textureFilename);
        this.textureSize = TextureCache.getInstance().getTextureInfo(textureFilename);
        this.uvOffset = new float[2];
        ByteBuffer uvOffsetBytes = ByteBuffer.allocateDirect(8);
        uvOffsetBytes.order(ByteOrder.nativeOrder());
        this.uvOffsetBuffer = uvOffsetBytes.asFloatBuffer();
        // Null here so setShader always looks up the given program on this first call.
        this.shaderName = null;
        setShader(shaderSource);
        load(inputStream);
        // viewMatrix starts as identity so setViewMatrix gives a sensible worldMatrix before any
        // setTranslation.
        MatrixMath.getInstance().setIdentity(this.viewMatrix);
        this.area = computeArea();
        this.originalArea = this.area;
        this.disposed = false;
        this.changed = false;
    }

    // Reads a short and swaps its byte order on little-endian hosts
    public static short readShort(DataInputStream dataInputStream) {
        short s = 0;
        try {
             s = dataInputStream.readShort();
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                 s = Short.reverseBytes(s);
            }
        } catch (IOException e) {
        }
        // A failed read returns 0. Example on a little-endian host: stream bytes 01 00 read as 256
        // and swap to 1.
        return s;
    }

    /**
     * Same as readShort for a four-byte int: bytes are swapped on little-endian hosts and a failed
     * read returns 0.
     */
    public static int readInt(DataInputStream dataInputStream) {
        int value = 0;
        try {
             value = dataInputStream.readInt();
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                 value = Integer.reverseBytes(value);
            }
        } catch (IOException e) {
        }
        return value;
    }

    /**
     * Reads four bytes, reversing their order on little-endian hosts, so on such a host the stream
     * holds the float least significant byte first, matching readShort and readInt. Bytes not read
     * because of a failure stay 0.
     */
    public static float readFloat(DataInputStream dataInputStream) {
        byte[] bytes = new byte[4];
        try {
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                bytes[3] = dataInputStream.readByte();
                bytes[2] = dataInputStream.readByte();
                bytes[1] = dataInputStream.readByte();
                bytes[0] = dataInputStream.readByte();
            } else {
                bytes[0] = dataInputStream.readByte();
                bytes[1] = dataInputStream.readByte();
                bytes[2] = dataInputStream.readByte();
                bytes[3] = dataInputStream.readByte();
            }
        } catch (IOException ex) {
        }
        // A buffer from allocateDirect starts big-endian, so getFloat(0) decodes the bytes in the
        // order they were put.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(4);
        buffer.put(bytes);
        buffer.asFloatBuffer();
        return buffer.getFloat(0);
    }

    /**
     * Reads a vertex count, a scale, then per-vertex positions and uv pairs as fixed-point shorts,
     * then a face count and three indices per face. A vertex count of -1 marks an empty mesh: all
     * counts become zero and no GL buffers are created.
     */
    private void load(final DataInputStream dataInputStream) {
        this.originalVertexCount = readShort(dataInputStream);
        this.vertexCount = originalVertexCount;
        if (this.vertexCount == -1) {
            this.baseVertexCount = 0;
            this.vertexCount = 0;
            this.baseFaceCount = 0;
            this.faceCount = 0;
            return;
        }
        final float[] positions = new float[3 * this.vertexCount];
        final float scale = readFloat(dataInputStream);
        for (int i = 0;
             i < this.vertexCount; ++i) {
            // Each coordinate is short / 16384 times scale: a stored 8192 with scale 4.0 gives 0.5
            // × 4.0 = 2.0.
            positions[i * 3] = readShort(dataInputStream) / 16384.0f * scale;
            positions[i * 3 + 1] = readShort(dataInputStream) / 16384.0f * scale;
            positions[i * 3 + 2] = readShort(dataInputStream) / 16384.0f * scale;
        }
        final float[] texCoords = new float[this.vertexCount * 2];
        for (int j = 0;
             j < this.vertexCount; ++j) {
            // Texture coordinates use the same fixed point without scale, so 16384 reads as 1.0
            // and -8192 as -0.5.
            texCoords[j * 2] = readShort(dataInputStream) / 16384.0f;
            texCoords[j * 2 + 1] = readShort(dataInputStream) / 16384.0f;
        }
        this.baseFaceCount = readShort(dataInputStream);
        this.faceCount = baseFaceCount;
        this.baseIndices = new short[this.faceCount * 3];
        this.indices = new short[this.faceCount * 3];
        for (int k = 0;
             k < this.faceCount * 3; ++k) {
            // Both index arrays start equal; clip and rebuildIndices replace indices while
            // baseIndices keeps what was read.
            this.indices[k] = (this.baseIndices[k] = readShort(dataInputStream));
        }
        final ShortBuffer shortBuffer = MainActivity.toShortBuffer(this.baseIndices);
        this.vertices = new float[5 * this.vertexCount];
        this.baseVertices = new float[5 * this.vertexCount];
        for (int l = 0;
             l < this.vertexCount; ++l) {
            // Interleaves into x, y, z, u, v at offset l × 5, so vertex 2 starts at float 10.
            final int offset = l * 5;
            final float x = positions[l * 3];
            this.vertices[offset + 0] = x;
            this.baseVertices[offset + 0] = x;
            final float y = positions[l * 3 + 1];
            this.vertices[offset + 1] = y;
            this.baseVertices[offset + 1] = y;
            final float z = positions[l * 3 + 2];
            this.vertices[offset + 2] = z;
            this.baseVertices[offset + 2] = z;
            final float u = texCoords[l << 1];
            this.vertices[offset + 3] = u;
            this.baseVertices[offset + 3] = u;
            final float v = texCoords[(l << 1) + 1];
            this.vertices[offset + 4] = v;
            this.baseVertices[offset + 4] = v;
        }
        final FloatBuffer floatBuffer = MainActivity.newFloatBuffer(20 * this.vertexCount);
        MainActivity.copyToBuffer(this.baseVertices, floatBuffer, this.baseVertices.length, 0);
        this.baseVertexCount = this.vertexCount;
        final AndroidGL20 gl = AndroidGL20.getInstance();
        // The generated names stay in vertexBufferNames and indexBufferNames so dispose can delete
        // these buffers.
        gl.glGenBuffers(1, this.vertexBufferNames);
        this.vertexBuffer = this.vertexBufferNames.get(0);
        gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
        // Sized in bytes: 5 floats of 4 bytes per vertex.
        gl.glBufferData(GLES20.GL_ARRAY_BUFFER, 20 * this.vertexCount, floatBuffer, GLES20.GL_STATIC_DRAW);
        gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        gl.glGenBuffers(1, this.indexBufferNames);
        this.indexBuffer = this.indexBufferNames.get(0);
        gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBuffer);
        // Index buffer size in bytes: three 2-byte unsigned shorts per face, so 10 faces take 60
        // bytes.
        gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.faceCount * 3 * 2, shortBuffer, GLES20.GL_STATIC_DRAW);
        gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Compacts the faces clip left in scratchIndices, keeping those whose flipped entry is false,
     * copies them into indices and re-uploads the index buffer. Each kept face moves to a slot at
     * or before its own, so the copy runs in place: flags false, true, false keep faces 0 and 2,
     * face 2 moves to slot 1, and faceCount becomes 2. It relies on clip having set faceCount to
     * the number of faces it wrote.
     */
    private void rebuildIndices() {
        int newFaceCount = 0;
        for (int i = 0; i < this.faceCount; ++i) {
            if (!this.flipped[i]) {
                Mesh.scratchIndices[newFaceCount * 3 + 0] = Mesh.scratchIndices[i * 3 + 0];
                Mesh.scratchIndices[newFaceCount * 3 + 1] = Mesh.scratchIndices[i * 3 + 1];
                Mesh.scratchIndices[newFaceCount * 3 + 2] = Mesh.scratchIndices[i * 3 + 2];
                ++newFaceCount;
            }
        }
        this.faceCount = newFaceCount;
        // indices becomes a new array sized exactly to the kept faces.
        this.indices = new short[this.faceCount * 3];
        final int faceCount = this.faceCount;
        System.arraycopy(Mesh.scratchIndices, 0, this.indices, 0, faceCount * 3);
        final AndroidGL20 gl = AndroidGL20.getInstance();
        // Leaves the index buffer bound; draw and render bind their own buffers before drawing.
        gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBufferNames.get(0));
        gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, faceCount * 3 * 2, MainActivity.toShortBuffer(this.indices), GLES20.GL_STATIC_DRAW);
        if (this.recomputeArea) {
            this.area = this.computeArea();
        }
    }

    /**
     * Vertices appended by the latest clip: with 8 vertices before it and 12 after, it returns 4.
     * For a loaded mesh that was never clipped it returns 0.
     */
    public int getAddedVertexCount() {
        return this.vertexCount - this.originalVertexCount;
    }

    /**
     * Tests every current face against the line through localOrigin in the direction from the
     * body's mesh-space position toward localOrigin. It returns the truncated absolute ray
     * parameter of the nearest face hit, or -1 when nothing is hit, the mesh is empty or disposed;
     * a hit counts only when that value is below body.rotation, and its point is stored in
     * hitPoint.
     */
    public int intersect(final ValuedPoint body) {
        int i = -1;
        if (!this.disposed && this.vertexCount != 0) {
            final MatrixMath instance = MatrixMath.getInstance();
            this.origin.set(0.0f, 0.0f, 0.0f);
            instance.inverseTransformPoint(this.origin, this.modelMatrix, this.localOrigin);
            instance.inverseTransformPoint(body.position, this.modelMatrix, this.vertexC);
            // The direction is fixed before the loop because vertexC, now holding the body's
            // mesh-space position, is overwritten with face corners inside it.
            this.ray.setDirection(this.vertexC, this.localOrigin);
            int j = 0;
            while (j < this.faceCount) {
                final int stride = 5;
                final float[] vertices = this.vertices;
                final int offsetA = stride * this.indices[j * 3 + 0];
                this.vertexA.set(vertices[offsetA + 0], vertices[offsetA + 1], vertices[offsetA + 2]);
                final Point3 first = this.vertexA;
                final int offsetB = stride * this.indices[j * 3 + 1];
                this.vertexB.set(vertices[offsetB + 0], vertices[offsetB + 1], vertices[offsetB + 2]);
                final Point3 second = this.vertexB;
                final int offsetC = stride * this.indices[j * 3 + 2];
                this.vertexC.set(vertices[offsetC + 0], vertices[offsetC + 1], vertices[offsetC + 2]);
                this.plane.setFromPoints(first, second, this.vertexC);
                // Plane value at localOrigin; dividing it by the negated dot product of the
                // plane's x, y, z with the ray puts localOrigin + ray × along on the face's plane.
                // Example: plane (0, 0, 1, 0), localOrigin z = 5, ray (0, 0, -1): distance 5,
                // denominator 1, along 5, point z 0.
                final float distance = this.plane.x * this.localOrigin.x + this.plane.y * this.localOrigin.y + this.plane.z * this.localOrigin.z + this.plane.d;
                final float denominator = -(this.plane.x * this.ray.x + this.plane.y * this.ray.y + this.plane.z * this.ray.z);
                // A ray parallel to the face's plane gives a zero denominator and that face is
                // skipped.
                if (denominator != 0.0f) {
                    final float along = distance / denominator;
                    final Point3 point3 = new Point3(this.localOrigin.x + this.ray.x * along, this.localOrigin.y + this.ray.y * along, this.localOrigin.z + this.ray.z * along);
                    if (instance.isCoplanar(point3, first, second, this.localOrigin) && instance.isCoplanar(point3, second, this.vertexC, this.localOrigin) && instance.isCoplanar(point3, this.vertexC, first, this.localOrigin)) {
                        // along is truncated after taking its absolute value, so -3.7 gives 3;
                        // faces at 3.2 and 3.9 tie at 3 and the strict comparison keeps the first
                        // one found.
                        final int hitDistance = (int)Math.abs(along);
                        // i doubles as the no-hit marker while it is -1.
                        if ((i == -1 || hitDistance < i) && hitDistance < body.rotation) {
                            i = hitDistance;
                            this.hitPoint = point3;
                        }
                    }
                }
                ++j;
            }
        }
        return i;
    }

    /**
     * index counts from originalVertexCount, so getVertex(0) returns the first vertex appended by
     * the latest clip, mapped through worldMatrix into a new point.
     */
    public Point3 getVertex(final int index) {
        final Point3 result = new Point3();
        final int offset = (index + this.originalVertexCount) * 5;
        final Point3 vertex = new Point3(this.vertices[offset + 0], this.vertices[offset + 1], this.vertices[offset + 2]);
        MatrixMath.getInstance().transformPoint(vertex, this.worldMatrix, result);
        return result;
    }

    /**
     * Builds transformMatrix from the Quad, combines parentMatrix with it into worldMatrix, then
     * the camera's view matrix with worldMatrix into modelMatrix; worldMatrix must come first
     * because modelMatrix is derived from it.
     */
    public void setTransform(final Quad quad, final float[] parentMatrix) {
        if (!this.disposed && this.vertexCount != 0) {
            final MatrixMath instance = MatrixMath.getInstance();
            instance.fromBasis(quad, this.transformMatrix);
            instance.multiplyMatrices(parentMatrix, this.transformMatrix, this.worldMatrix);
            instance.multiplyMatrices(Camera.getInstance().getViewMatrix(), this.worldMatrix, this.modelMatrix);
        }
    }

    /**
     * Divides the offset by the texture size: x = 32 on a 256-wide texture gives 0.125.
     */
    public void setUvOffset(final Geometry.Point2 offset) {
        this.uvOffset[0] = offset.x / textureSize.x;
        this.uvOffset[1] = offset.y / textureSize.y;
    }

    /**
     * Writes viewMatrix through setEulerRotation with all three angles zero and the given x, y, z.
     */
    public void setTranslation(final Point3 translation) {
        MatrixMath.getInstance().setEulerRotation(0.0f, 0.0f, 0.0f, translation.x, translation.y, translation.z, this.viewMatrix);
    }

    /**
     * Looks up the program, uniform and attribute locations in ShaderCache only when the name
     * changes, so repeating the same name costs one string compare.
     */
    public void setShader(final String shaderName) {
        if (this.shaderName == null || !shaderName.equals(this.shaderName)) {
            this.shaderName = shaderName;
            this.shaderProgram = ShaderCache.getInstance().getProgramId(this.shaderName);
            this.uniforms = ShaderCache.getInstance().getUniforms(this.shaderName);
            this.attribs = ShaderCache.getInstance().getAttributes(this.shaderName);
        }
    }

    /**
     * Expects the program, texture and enabled attribute arrays to be set already, as renderShadow
     * does. It sets only the matrix, the offset and the buffers.
     */
    public void draw(final boolean disableAttribs, final boolean updateUvOffset) {
        // When false, the shared buffer keeps whatever the previous caller copied, so meshes drawn
        // in a row can share one offset.
        if (updateUvOffset) {
            MainActivity.copyToBuffer(this.uvOffset, Mesh.sharedUvOffsetBuffer, 2, 0);
        }
        if (this.vertexCount != 0) {
            if (!this.disposed) {
                final AndroidGL20 gl = AndroidGL20.getInstance();
                MainActivity.copyToBuffer(this.modelMatrix, this.modelMatrixBuffer, 16, 0);
                gl.glUniformMatrix4fv(this.uniforms.modelview, 1, false, this.modelMatrixBuffer);
                gl.glUniform2fv(this.uniforms.offsetUV, 1, Mesh.sharedUvOffsetBuffer);
                gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
                // Vertex layout: 20-byte stride, position as 3 floats at byte 0 and uv as 2 floats
                // at byte 12.
                gl.glVertexAttribPointer(this.attribs.geometricCoord, 3, GLES20.GL_FLOAT, false, 20, 0);
                gl.glVertexAttribPointer(this.attribs.textureCoord, 2, GLES20.GL_FLOAT, false, 20, 12);
                gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBuffer);
                gl.glDrawElements(GLES20.GL_TRIANGLES, this.faceCount * 3, GLES20.GL_UNSIGNED_SHORT, 0);
                // renderShadow passes false, so the attribute arrays it enabled stay enabled after
                // this draw.
                if (disableAttribs) {
                    gl.glDisableVertexAttribArray(this.attribs.geometricCoord);
                    gl.glDisableVertexAttribArray(this.attribs.textureCoord);
                }
            }
        }
    }

    /**
     * Combines the given matrix with this mesh's viewMatrix into worldMatrix, then the camera's
     * view matrix with worldMatrix into modelMatrix; setTranslation must run first for its offset
     * to apply.
     */
    public void setViewMatrix(final float[] viewMatrix) {
        if (!this.disposed && this.vertexCount != 0) {
            MatrixMath.getInstance().multiplyMatrices(viewMatrix, this.viewMatrix, this.worldMatrix);
            MatrixMath.getInstance().multiplyMatrices(Camera.getInstance().getViewMatrix(), this.worldMatrix, this.modelMatrix);
        }
    }

    // Cuts the faces along the plane through the segment's end points and the origin
    public boolean clip(final Geometry.Segment segment) {
        // Returns true only when at least one face was split, which changes the vertex count; then
        // vertices, faceCount, indices and both GL buffers are replaced and faces on the negative
        // side dropped. Otherwise vertices, indices and buffers stay as they were, though flipped
        // and originalVertexCount are still rewritten.
        this.changed = false;
        if (!this.disposed) {
            if (this.vertexCount != 0) {
                int i = 0;
                // Room for two split points per face and up to three output faces per input face:
                // 10 vertices and 4 faces need 5 × 18 = 90 floats and 9 × 4 = 36 indices.
                if (Mesh.scratchVertices.length < 5 * (this.vertexCount + 2 * this.faceCount) || Mesh.scratchIndices.length < 9 * this.faceCount) {
                    Mesh.scratchVertices = new float[5 * (this.vertexCount + 2 * this.faceCount)];
                    Mesh.scratchIndices = new short[9 * this.faceCount];
                }
                // The current vertices go first so existing indices stay valid and split points
                // are appended after them.
                System.arraycopy(this.vertices, i, Mesh.scratchVertices, i, 5 * this.vertexCount);
                // From here getVertex and getAddedVertexCount count from the pre-clip total.
                this.originalVertexCount = this.vertexCount;
                int vertexCount = this.vertexCount;
                int stride = 5;
                int scratchEnd = vertexCount * stride;
                int faceCount = 0;
                if (this.faceCount > 0) {
                    // A fresh array on each call, so a face whose corners all lie within 0.1 of
                    // the plane keeps the default false.
                    this.flipped = new boolean[3 * this.faceCount];
                } else {
                    this.flipped = null;
                }
                // The segment's screen end points become world points through the camera, then
                // mesh-space points through the inverse of modelMatrix; the third plane point is
                // the mesh-space point that modelMatrix maps to (0,0,0).
                this.vertexA.copy(Camera.getInstance().screenToWorld((int)segment.startX, (int)segment.startY));
                final Point3 vertexA = this.vertexA;
                this.vertexB.copy(Camera.getInstance().screenToWorld((int)segment.endX, (int)segment.endY));
                final Point3 vertexB = this.vertexB;
                this.vertexC.set(0.0f, 0.0f, 0.0f);
                final Point3 vertexC = this.vertexC;
                // Each result goes to transformed and is copied back, so the point passed in is
                // never also the output of inverseTransformPoint.
                final Point3 transformed = new Point3();
                MatrixMath.getInstance().inverseTransformPoint(vertexA, this.modelMatrix, transformed);
                this.vertexA.x = transformed.x;
                this.vertexA.y = transformed.y;
                this.vertexA.z = transformed.z;
                MatrixMath.getInstance().inverseTransformPoint(vertexB, this.modelMatrix, transformed);
                this.vertexB.x = transformed.x;
                this.vertexB.y = transformed.y;
                this.vertexB.z = transformed.z;
                MatrixMath.getInstance().inverseTransformPoint(vertexC, this.modelMatrix, transformed);
                this.vertexC.x = transformed.x;
                this.vertexC.y = transformed.y;
                this.vertexC.z = transformed.z;
                final Plane plane = new Plane(vertexA, vertexB, vertexC);
                // For each crossing edge: x is the start corner's index, y the end corner's, and z
                // the index of the new split vertex.
                final IntVec3[] crossings = new IntVec3[4];
                for (int k = 0; k < 4; ++k) {
                    crossings[k] = new IntVec3();
                }
                // face walks the input faces, while the local faceCount counts faces written to
                // scratchIndices and indexes flipped.
                int face = faceCount;
                while (face < this.faceCount) {
                    int sideFound = 0;
                    int intersections = 0;
                    for (int corners = 3, corner = 0; corner < corners; ++corner) {
                        final int startIndex = this.indices[face * corners + corner];
                        final float[] vertices = this.vertices;
                        final int startOffset = startIndex * stride;
                        this.segmentStart.set(vertices[startOffset + 0], vertices[startOffset + 1], vertices[startOffset + 2]);
                        // The plane value at a corner is its dot with the plane's x, y, z plus
                        // offset; its sign gives the corner's side.
                        final float startDot = plane.x * this.segmentStart.x + plane.y * this.segmentStart.y + plane.z * this.segmentStart.z;
                        final float offset = plane.d;
                        int endIndex;
                        // Edges run from corner 0 to 1, 1 to 2 and 2 to 0, so the third edge wraps
                        // back to the first corner.
                        if (corner == 2) {
                            endIndex = this.indices[face * 3];
                        }
                        else {
                            endIndex = this.indices[face * 3 + corner + 1];
                        }
                        final int endOffset = endIndex * 5;
                        this.segmentEnd.set(vertices[endOffset + 0], vertices[endOffset + 1], vertices[endOffset + 2]);
                        final float endDot = plane.x * this.segmentEnd.x + plane.y * this.segmentEnd.y + plane.z * this.segmentEnd.z;
                        final float planeOffset = plane.d;
                        // The first corner more than 0.1 from the plane decides the face's side;
                        // closer corners leave the decision to the next one.
                        if (sideFound == 0 && Math.abs(startDot + offset) > 0.1) {
                            if (startDot + offset >= 0.0f) {
                                this.flipped[faceCount] = false;
                            }
                            else {
                                this.flipped[faceCount] = true;
                            }
                            sideFound = 1;
                        }
                        // Only edges whose ends have strictly opposite signs are split; an end
                        // exactly on the plane makes the product 0 and the edge is skipped.
                        if ((endDot + planeOffset) * (startDot + offset) >= 0.0) {
                            continue;
                        }
                        this.ray.setDirection(this.segmentStart, this.segmentEnd);
                        crossings[intersections].x = startIndex;
                        crossings[intersections].y = endIndex;
                        // Same ray-plane solve as intersect, from the edge's start corner: a start
                        // value of 2 with denominator 4 puts the split point at start + ray × 0.5.
                        final float denominator = -(plane.x * this.ray.x + plane.y * this.ray.y + plane.z * this.ray.z);
                        // A zero denominator records the edge in crossings but neither counts it
                        // nor appends a vertex.
                        if (denominator != 0.0f) {
                            final float along = (startDot + offset) / denominator;
                            this.splitPoint.set(this.segmentStart.x + this.ray.x * along, this.segmentStart.y + this.ray.y * along, this.segmentStart.z + this.ray.z * along);
                            Mesh.scratchVertices[scratchEnd + 0] = this.splitPoint.x;
                            Mesh.scratchVertices[scratchEnd + 1] = this.splitPoint.y;
                            Mesh.scratchVertices[scratchEnd + 2] = this.splitPoint.z;
                            final float du = this.vertices[endIndex * 5 + 3] - this.vertices[startIndex * 5 + 3];
                            final float dv = this.vertices[endIndex * 5 + 4] - this.vertices[startIndex * 5 + 4];
                            // The split point's uv is the start corner's uv plus the edge's uv
                            // difference times along / ray.length: start u 0.2, end u 0.6 and a
                            // ratio of 0.25 give u 0.3.
                            Mesh.scratchVertices[scratchEnd + 3] = (float)(this.vertices[startIndex * 5 + 3] + du / this.ray.length * along);
                            Mesh.scratchVertices[scratchEnd + 4] = (float)(this.vertices[startIndex * 5 + 4] + dv / this.ray.length * along);
                            // z is the index of the split vertex just written, its float offset
                            // divided by 5.
                            crossings[intersections].z = scratchEnd / 5;
                            ++intersections;
                            scratchEnd += 5;
                        }
                    }
                    // Two crossings replace the face by three triangles sharing the two split
                    // points; the first triangle keeps the side decided for the face.
                    if (intersections == 2) {
                        final boolean side = this.flipped[faceCount];
                        Mesh.scratchIndices[faceCount * 3 + 0] = (short)crossings[0].x;
                        Mesh.scratchIndices[faceCount * 3 + 1] = (short)crossings[0].z;
                        Mesh.scratchIndices[faceCount * 3 + 2] = (short)crossings[1].z;
                        int next = faceCount + 1;
                        // With corners a, b, c and split points p0, p1 in the order found, this
                        // holds when the crossing edges are a to b and c to a, so a stands alone:
                        // triangle a, p0, p1 keeps the side, and the quad on the other side
                        // becomes p1, p0, b and b, c, p1, both marked opposite.
                        if (crossings[1].y == crossings[0].x) {
                            boolean opposite = !side;
                            Mesh.scratchIndices[next * 3 + 0] = (short)crossings[1].z;
                            Mesh.scratchIndices[next * 3 + 1] = (short)crossings[0].z;
                            Mesh.scratchIndices[next * 3 + 2] = (short)crossings[0].y;
                            this.flipped[next++] = opposite;
                            Mesh.scratchIndices[next * 3 + 0] = (short)crossings[0].y;
                            Mesh.scratchIndices[next * 3 + 1] = (short)crossings[1].x;
                            Mesh.scratchIndices[next * 3 + 2] = (short)crossings[1].z;
                            this.flipped[next++] = opposite;
                        }
                        else {
                            Mesh.scratchIndices[next * 3 + 0] = (short)crossings[1].z;
                            Mesh.scratchIndices[next * 3 + 1] = (short)crossings[1].y;
                            Mesh.scratchIndices[next * 3 + 2] = (short)crossings[0].x;
                            this.flipped[next++] = side;
                            boolean opposite = !side;
                            Mesh.scratchIndices[next * 3 + 0] = (short)crossings[1].z;
                            Mesh.scratchIndices[next * 3 + 1] = (short)crossings[0].z;
                            Mesh.scratchIndices[next * 3 + 2] = (short)crossings[0].y;
                            this.flipped[next++] = opposite;
                        }
                        faceCount = next;
                    }
                    else {
                        Mesh.scratchIndices[faceCount * 3 + 0] = this.indices[face * 3 + 0];
                        Mesh.scratchIndices[faceCount * 3 + 1] = this.indices[face * 3 + 1];
                        Mesh.scratchIndices[faceCount * 3 + 2] = this.indices[face * 3 + 2];
                        ++faceCount;
                        scratchEnd -= 5 * intersections;
                    }
                    ++face;
                    stride = 5;
                }
                // An unchanged vertex count means no face was split, so the mesh and its GL
                // buffers are left alone.
                if (scratchEnd / 5 != this.vertexCount) {
                    this.vertexCount = scratchEnd / 5;
                    this.vertices = new float[5 * this.vertexCount];
                    final int floatsPerVertex = 5;
                    System.arraycopy(Mesh.scratchVertices, 0, this.vertices, 0, this.vertexCount * floatsPerVertex);
                    final FloatBuffer floatBuffer = MainActivity.newFloatBuffer(floatsPerVertex * 4 * this.vertexCount);
                    MainActivity.copyToBuffer(this.vertices, floatBuffer, this.vertices.length, 0);
                    // faceCount must be set before rebuildIndices, which loops over it and drops
                    // the faces flagged in flipped.
                    this.faceCount = faceCount;
                    final AndroidGL20 gl = AndroidGL20.getInstance();
                    gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
                    // Re-specifies the existing vertex buffer at the new size in bytes, 5 floats
                    // of 4 bytes per vertex.
                    gl.glBufferData(GLES20.GL_ARRAY_BUFFER, this.vertexCount * floatsPerVertex * 4, floatBuffer, GLES20.GL_STATIC_DRAW);
                    this.rebuildIndices();
                    this.changed = true;
                }
            }
        }
        return this.changed;
    }

    /**
     * Sums half the cross-product length of each current face's two edges from its first corner.
     * Example: corners (0,0,0), (2,0,0), (0,2,0) give edges (2,0,0) and (0,2,0), cross product
     * (0,0,4), area 2. It overwrites the vertexA, vertexB and vertexC scratch points.
     */
    public float computeArea() {
        float area = 0.0f;
        for (int i = 0; i < this.faceCount; ++i) {
            final float[] vertices = this.vertices;
            final int offsetA = 5 * this.indices[i * 3 + 0];
            this.vertexA.set(vertices[offsetA + 0], vertices[offsetA + 1], vertices[offsetA + 2]);
            final int offsetB = 5 * this.indices[i * 3 + 1];
            this.vertexB.set(vertices[offsetB + 0], vertices[offsetB + 1], vertices[offsetB + 2]);
            final int offsetC = 5 * this.indices[i * 3 + 2];
            this.vertexC.set(vertices[offsetC + 0], vertices[offsetC + 1], vertices[offsetC + 2]);
            this.vertexB.x -= this.vertexA.x;
            this.vertexB.y -= this.vertexA.y;
            this.vertexB.z -= this.vertexA.z;
            this.vertexC.x -= this.vertexA.x;
            this.vertexC.y -= this.vertexA.y;
            this.vertexC.z -= this.vertexA.z;
            final float crossZ = this.vertexB.x * this.vertexC.y - this.vertexC.x * this.vertexB.y;
            final float crossX = this.vertexB.y * this.vertexC.z - this.vertexC.y * this.vertexB.z;
            final float crossY = this.vertexB.z * this.vertexC.x - this.vertexC.z * this.vertexB.x;
            area = (float)(Math.sqrt(crossZ * crossZ + crossX * crossX + crossY * crossY) / 2.0 + area);
        }
        return area;
    }

    /**
     * Same test as intersect, but on the loaded faces: baseIndices and baseVertices, which a clip
     * leaves as they were.
     */
    public int intersectBase(final ValuedPoint body) {
        // Returns -1 with no hit in range; otherwise the truncated absolute ray parameter of the
        // nearest hit, with hitPoint set, as in intersect.
        int nearest = -1;
        if (!this.disposed && this.vertexCount != 0) {
            final MatrixMath instance = MatrixMath.getInstance();
            this.origin.set(0.0f, 0.0f, 0.0f);
            instance.inverseTransformPoint(this.origin, this.modelMatrix, this.localOrigin);
            instance.inverseTransformPoint(body.position, this.modelMatrix, this.vertexC);
            // As in intersect, the direction is fixed before the loop reuses vertexC for face
            // corners.
            this.ray.setDirection(this.vertexC, this.localOrigin);
            for (int i = 0; i < this.baseFaceCount; ++i) {
                final int stride = 5;
                final float[] baseVertices = this.baseVertices;
                final int offsetA = stride * this.baseIndices[i * 3 + 0];
                this.vertexA.set(baseVertices[offsetA + 0], baseVertices[offsetA + 1], baseVertices[offsetA + 2]);
                final int offsetB = stride * this.baseIndices[i * 3 + 1];
                this.vertexB.set(baseVertices[offsetB + 0], baseVertices[offsetB + 1], baseVertices[offsetB + 2]);
                final int offsetC = stride * this.baseIndices[i * 3 + 2];
                this.vertexC.set(baseVertices[offsetC + 0], baseVertices[offsetC + 1], baseVertices[offsetC + 2]);
                this.plane.setFromPoints(this.vertexA, this.vertexB, this.vertexC);
                final float distance = this.plane.x * this.localOrigin.x + this.plane.y * this.localOrigin.y + this.plane.z * this.localOrigin.z + this.plane.d;
                final float denominator = -(this.plane.x * this.ray.x + this.plane.y * this.ray.y + this.plane.z * this.ray.z);
                if (denominator != 0.0f) {
                    final float along = distance / denominator;
                    final Point3 point3 = new Point3(this.localOrigin.x + this.ray.x * along, this.localOrigin.y + this.ray.y * along, this.localOrigin.z + this.ray.z * along);
                    if (instance.isCoplanar(point3, this.vertexA, this.vertexB, this.localOrigin) && instance.isCoplanar(point3, this.vertexB, this.vertexC, this.localOrigin) && instance.isCoplanar(point3, this.vertexC, this.vertexA, this.localOrigin)) {
                        final int hitDistance = (int)Math.abs(along);
                        if ((nearest == -1 || hitDistance < nearest) && hitDistance < body.rotation) {
                            nearest = hitDistance;
                            this.hitPoint = point3;
                        }
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Copies the 16 values into both modelMatrix and worldMatrix, so the hit and vertex methods
     * then map through the same matrix the shader receives.
     */
    public void setModelMatrix(final float[] matrix) {
        if (!this.disposed && this.vertexCount != 0) {
            for (int i = 0; i < 16; ++i) {
                final float value = matrix[i];
                this.modelMatrix[i] = value;
                this.worldMatrix[i] = value;
            }
        }
    }

    /**
     * True only when the latest clip split nothing and the first face's side was decided as
     * negative there. Before any clip flipped is null and it returns false; reset clears changed
     * but leaves flipped as the last clip set it.
     */
    public boolean isFlipped() {
        return !this.changed && this.vertexCount != 0 && !this.disposed && this.flipped != null && this.flipped[0];
    }

    public Point3 getPosition() {
        // Elements 12, 13 and 14 are the translation of a column-major 4x4 matrix, the layout
        // glUniformMatrix4fv reads with transpose false.
        return new Point3(this.worldMatrix[12], this.worldMatrix[13], this.worldMatrix[14]);
    }

    /**
     * Maps the stored mesh-space hit from intersect or intersectBase through worldMatrix into a
     * new point.
     */
    public Point3 getHitPoint() {
        final Point3 result = new Point3();
        MatrixMath.getInstance().transformPoint(this.hitPoint, this.worldMatrix, result);
        return result;
    }

    /**
     * Restores the loaded geometry into vertices, indices and both GL buffers, and the loaded area.
     * An empty mesh skips the GL calls because it has no buffers.
     */
    public void reset() {
        // uvOffset is zeroed as well, so an offset set with setUvOffset does not survive a reset.
        this.area = this.originalArea;
        this.uvOffset[0] = 0.0f;
        this.uvOffset[1] = 0.0f;
        this.disposed = false;
        this.changed = false;
        final AndroidGL20 gl = AndroidGL20.getInstance();
        this.vertexCount = this.baseVertexCount;
        if (this.vertexCount > 0) {
            this.vertices = new float[5 * this.vertexCount];
            System.arraycopy(this.baseVertices, 0, this.vertices, 0, 5 * this.vertexCount);
            final FloatBuffer floatBuffer = MainActivity.newFloatBuffer(20 * this.vertexCount);
            MainActivity.copyToBuffer(this.vertices, floatBuffer, 5 * this.vertexCount, 0);
            gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
            gl.glBufferData(GLES20.GL_ARRAY_BUFFER, 20 * this.vertexCount, floatBuffer, GLES20.GL_STATIC_DRAW);
        }
        this.faceCount = this.baseFaceCount;
        if (this.faceCount > 0) {
            this.indices = new short[this.faceCount * 3];
            System.arraycopy(this.baseIndices, 0, this.indices, 0, this.faceCount * 3);
            gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBuffer);
            // The upload reads baseIndices directly; indices holds the same values at this point.
            gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.faceCount * 3 * 2, MainActivity.toShortBuffer(this.baseIndices), GLES20.GL_STATIC_DRAW);
        }
    }

    /**
     * Sets the full GL state itself: program, alpha blending, culling from cullBackFaces,
     * modelview and projection uniforms, texture unit 0 and this mesh's uv offset. For the shader
     * named "ambient" it also sets the ambient attribute from ambientColor, which must be assigned
     * before. Both attribute arrays are enabled for the draw and disabled after it.
     */
    public void render() {
        if (this.vertexCount != 0 && !this.disposed) {
            final AndroidGL20 gl = AndroidGL20.getInstance();
            gl.glUseProgram(this.shaderProgram);
            gl.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GLES20.GL_BLEND);
            if (this.cullBackFaces) {
                gl.glCullFace(GLES20.GL_BACK);
                gl.glEnable(GLES20.GL_CULL_FACE);
            }
            else {
                gl.glDisable(GLES20.GL_CULL_FACE);
            }
            MainActivity.copyToBuffer(this.modelMatrix, this.modelMatrixBuffer, 16, 0);
            gl.glUniformMatrix4fv(this.uniforms.modelview, 1, false, this.modelMatrixBuffer);
            this.viewProjectionBuffer = Camera.getInstance().getProjectionBuffer();
            gl.glUniformMatrix4fv(this.uniforms.projection, 1, false, this.viewProjectionBuffer);
            gl.glActiveTexture(GLES20.GL_TEXTURE0);
            gl.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            gl.glUniform1i(this.uniforms.sampler, 0);
            // Uses this mesh's own uvOffsetBuffer, while draw uploads the shared static buffer.
            MainActivity.copyToBuffer(this.uvOffset, this.uvOffsetBuffer, 2, 0);
            gl.glUniform2fv(this.uniforms.offsetUV, 1, this.uvOffsetBuffer);
            if (this.shaderName.equals("ambient")) {
                gl.glVertexAttrib3f(this.attribs.ambient, this.ambientColor.x, this.ambientColor.y, this.ambientColor.z);
            }
            gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBuffer);
            gl.glEnableVertexAttribArray(this.attribs.geometricCoord);
            gl.glVertexAttribPointer(this.attribs.geometricCoord, 3, GLES20.GL_FLOAT, false, 20, 0);
            gl.glEnableVertexAttribArray(this.attribs.textureCoord);
            gl.glVertexAttribPointer(this.attribs.textureCoord, 2, GLES20.GL_FLOAT, false, 20, 12);
            gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBuffer);
            gl.glDrawElements(GLES20.GL_TRIANGLES, this.faceCount * 3, GLES20.GL_UNSIGNED_SHORT, 0);
            gl.glDisableVertexAttribArray(this.attribs.geometricCoord);
            gl.glDisableVertexAttribArray(this.attribs.textureCoord);
        }
    }

    /**
     * Sets program, blending, back-face culling, projection, texture and both attribute arrays,
     * then draw uploads the modelview, the shared uv offset and the buffers. The checks for an
     * empty or disposed mesh happen only inside draw, after this state is set.
     */
    public void renderShadow() {
        final AndroidGL20 gl = AndroidGL20.getInstance();
        gl.glUseProgram(this.shaderProgram);
        gl.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GLES20.GL_BLEND);
        gl.glCullFace(GLES20.GL_BACK);
        gl.glEnable(GLES20.GL_CULL_FACE);
        this.viewProjectionBuffer = Camera.getInstance().getProjectionBuffer();
        // Rewinds the camera's buffer so glUniformMatrix4fv reads from its first float.
        this.viewProjectionBuffer.position(0);
        gl.glUniformMatrix4fv(this.uniforms.projection, 1, false, this.viewProjectionBuffer);
        gl.glActiveTexture(GLES20.GL_TEXTURE0);
        gl.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        gl.glUniform1i(this.uniforms.sampler, 0);
        gl.glEnableVertexAttribArray(this.attribs.geometricCoord);
        gl.glEnableVertexAttribArray(this.attribs.textureCoord);
        this.draw(false, true);
    }

    /**
     * Deletes both GL buffers by the names kept since load, then drops the arrays, matrices, float
     * buffers and shader location tables.
     */
    public void dispose() {
        final AndroidGL20 gl = AndroidGL20.getInstance();
        gl.glDeleteBuffers(1, this.vertexBufferNames);
        gl.glDeleteBuffers(1, this.indexBufferNames);
        this.indexBufferNames = null;
        this.vertexBufferNames = null;
        this.baseVertices = null;
        this.flipped = null;
        this.modelMatrix = null;
        this.transformMatrix = null;
        this.viewMatrix = null;
        this.worldMatrix = null;
        this.baseIndices = null;
        this.uvOffsetBuffer = null;
        this.uniforms = null;
        this.attribs = null;
        this.modelMatrixBuffer = null;
        this.viewProjectionBuffer = null;
    }
}
