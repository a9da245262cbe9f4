package com.game.engine.mesh;

import android.opengl.GLES20;

import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.common.Geometry.Quad;
import com.a.a.at.MatrixMath;
import com.game.engine.shader.ShaderCache;
import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Loads a textured mesh from a binary stream and renders it.
 */
public class StaticMesh implements GameData {

	public int vertexCount;
	int triangleCount;
	int vertexBuffer;
	public Point3 color;
	int textureId;
	Point2 textureSize;
	float[] uvOffset = { 0.0f, 0.0f };
	FloatBuffer uvOffsetBuffer;
	FloatBuffer modelMatrixBuffer;
	FloatBuffer viewProjectionBuffer;
	int indexBuffer;
	Frame uniforms;
	Box attributes;
	float[] modelMatrix;
	float[] baseMatrix;
	float[] tempMatrix;
	IntBuffer vertexBufferIds;
	IntBuffer indexBufferIds;
	String shaderName;
	int program;
	boolean cullFaces;

	/**
	 * cullFaces decides at draw time whether back faces are dropped. The UV offset starts at zero.
	 */
	public StaticMesh(String texture, DataInputStream file, String shader, boolean cullFaces) {
		ByteBuffer byteBufM = ByteBuffer.allocateDirect(4 * 16);
		byteBufM.order(ByteOrder.nativeOrder());
		modelMatrixBuffer = byteBufM.asFloatBuffer();
		ByteBuffer byteBufV = ByteBuffer.allocateDirect(4 * 16);
		byteBufV.order(ByteOrder.nativeOrder());
		viewProjectionBuffer = byteBufV.asFloatBuffer();
		uniforms = new Frame();
		attributes = new Box();
		modelMatrix = new float[16];
		baseMatrix = new float[16];
		tempMatrix = new float[16];
		vertexBufferIds = MainActivity.newIntBuffer();
		indexBufferIds = MainActivity.newIntBuffer();
		
		this.cullFaces = cullFaces;

		// Retrieve the GPU data for this texture and shader
		textureId = TextureCache.getInstance().getTextureId(texture);
		textureSize = TextureCache.getInstance().getTextureInfo(texture);
		ByteBuffer byteBufMH = ByteBuffer.allocateDirect(2 * 4);
		byteBufMH.order(ByteOrder.nativeOrder());
		this.uvOffsetBuffer = byteBufMH.asFloatBuffer();
		MainActivity.copyToBuffer(uvOffset, uvOffsetBuffer, 2, 0);

		this.shaderName = shader;
		program = ShaderCache.getInstance().getProgramId(shader);
		uniforms = ShaderCache.getInstance().getUniforms(shader);
		attributes = ShaderCache.getInstance().getAttributes(shader);
		
		// Load the mesh data.
		loadMesh(file);
	}

	/**
	 * Stream layout is a short vertex count, where -1 marks an empty mesh and nothing more is
	 * read. Then come a float scale, three position shorts per vertex, two UV shorts per vertex, a
	 * short triangle count, and three short indices per triangle.
	 */
	private void loadMesh(DataInputStream stream) {
		vertexCount = Mesh.readShort(stream);
		// A vertex count of -1 marks an empty mesh
		if (vertexCount == -1) {
			vertexCount = 0;
			return;
		}
		// Generate a new array of vertex positions and texture coordinates
		float[] vertices = new float[vertexCount * 3];
		// Read the scale of the mesh
		float scale = Mesh.readFloat(stream);
		// Store the new vertex positions into the array
		for (int i = 0; i < vertexCount; i++) {
			// Fixed point: the short is divided by 16384 and then scaled, so 16384 with scale 0.5
			// gives 0.5.
			vertices[i * 3] = (float) Mesh.readShort(stream) / 16384 * scale;
			vertices[i * 3 + 1] = (float) Mesh.readShort(stream) / 16384 * scale;
			vertices[i * 3 + 2] = (float) Mesh.readShort(stream) / 16384 * scale;
		}

		// Create an array to store the texture coordinates
		float[] uvArray = new float[vertexCount * 2];
		for (int i = 0; i < vertexCount; i++) {
			// UVs are not scaled, so 8192 gives 0.5.
			uvArray[i * 2] = (float) Mesh.readShort(stream) / 16384;
			uvArray[i * 2 + 1] = (float) Mesh.readShort(stream) / 16384;
		}

		// Read the number of triangles
		triangleCount = Mesh.readShort(stream);
		// Create a java array for the triangle indices
		short[] indicesArray = new short[triangleCount * 3];
		// Read and fill in the triangle indices
		for (int i = 0; i < triangleCount * 3; i++) {
			indicesArray[i] = Mesh.readShort(stream);
		}
		// Create a direct byte buffer for the indices
		ShortBuffer indices = MainActivity.toShortBuffer(indicesArray);

		// Combine the positions and UV coordinates into a single interleaved
		// array
		float[] interleavedArray = new float[vertexCount * 5];
		// Per-vertex order is x, y, z, u, v, matching the 20-byte stride and 12-byte UV offset in
		// draw.
		for (int i = 0; i < vertexCount; i++) {
			interleavedArray[i * 5] = vertices[i * 3];
			interleavedArray[i * 5 + 1] = vertices[i * 3 + 1];
			interleavedArray[i * 5 + 2] = vertices[i * 3 + 2];
			interleavedArray[i * 5 + 3] = uvArray[i * 2];
			interleavedArray[i * 5 + 4] = uvArray[i * 2 + 1];
		}

		// Create a byte buffer for the vertex array
		FloatBuffer vb = MainActivity.newFloatBuffer(vertexCount * 5 * 4);
		MainActivity.copyToBuffer(interleavedArray, vb,
				interleavedArray.length, 0);

		// Send the vertex and index data to the GPU
		AndroidGL20 gl20 = AndroidGL20.getInstance();
		gl20.glGenBuffers(1, vertexBufferIds);
		// Store this info in integers so we can use it later
		vertexBuffer = vertexBufferIds.get(0);
		gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		gl20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexCount * 5 * 4, vb,
				GLES20.GL_STATIC_DRAW);
		// Unbinding leaves no buffer bound, so later buffer calls cannot overwrite this data.
		gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		gl20.glGenBuffers(1, indexBufferIds);
		indexBuffer = indexBufferIds.get(0);
		gl20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		gl20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, triangleCount * 3 * 2,
				indices, GLES20.GL_STATIC_DRAW);
		gl20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Blending stays enabled and the culling state stays as set after this returns, and the next
	 * draw inherits both.
	 */
	public void draw() {
		// If the mesh is empty, return
		if (vertexCount == 0)
			return;
		// Retrieve the OpenGL ES 2.0 interface
		AndroidGL20 gl20 = AndroidGL20.getInstance();
		// Set the shader program to use
		gl20.glUseProgram(program);
		// Enable alpha blending
		gl20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		gl20.glEnable(GLES20.GL_BLEND);
		// Enable or disable face culling, depending on the mesh setting
		if (cullFaces) {
			// Cull the back faces
			gl20.glCullFace(GLES20.GL_BACK);
			gl20.glEnable(GLES20.GL_CULL_FACE);
		} else {
			// Disable back face culling
			gl20.glDisable(GLES20.GL_CULL_FACE);
		}
		// Update the model matrix
		MainActivity.copyToBuffer(modelMatrix, modelMatrixBuffer, 16, 0);
		// The model matrix is copied on every draw, so changes from updateModelMatrix or
		// setModelMatrix show on the next draw.
		gl20.glUniformMatrix4fv(uniforms.modelview, 1, false, modelMatrixBuffer);
		// Update the view projection matrix
		viewProjectionBuffer = Camera.getInstance().getProjectionBuffer();
		gl20.glUniformMatrix4fv(uniforms.projection, 1, false, viewProjectionBuffer);
		// Set the active texture unit to texture unit 0.
		gl20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Bind the texture to this unit.
		gl20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Tell the texture uniform sampler to use this texture in the shader by
		// binding to texture unit 0.
		gl20.glUniform1i(uniforms.sampler, 0);
		// Send the UV coordinate offset to the vertex shader
		gl20.glUniform2fv(uniforms.offsetUV, 1, uvOffsetBuffer);

		// While this attribute's array is not enabled, the constant color applies to every vertex
		// in the draw.
		gl20.glVertexAttrib3f(attributes.ambient, color.x, color.y, color.z);

		gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		// Enable vertex position data and describe how it is stored
		gl20.glEnableVertexAttribArray(attributes.geometricCoord);
		gl20.glVertexAttribPointer(attributes.geometricCoord, 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
		// Enable vertex texture coordinate data and describe how it is stored
		gl20.glEnableVertexAttribArray(attributes.textureCoord);
		gl20.glVertexAttribPointer(attributes.textureCoord, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);
		// Bind the stored index buffer and draw the triangles
		gl20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		// Draws triangleCount * 3 indices, each read as an unsigned 16-bit value.
		gl20.glDrawElements(GLES20.GL_TRIANGLES, triangleCount * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		// Disable the vertex data
		gl20.glDisableVertexAttribArray(attributes.geometricCoord);
		gl20.glDisableVertexAttribArray(attributes.textureCoord);
	}

	/**
	 * Sets modelMatrix to parentMatrix times the orientation matrix and leaves baseMatrix
	 * unchanged. Does nothing for an empty mesh.
	 */
	public void updateModelMatrix(Quad nodeOrientation, float[] parentMatrix) {
		// Exit if the mesh contains no vertices
		if (vertexCount == 0)
			return;
		// Create a rotation matrix out of the node orientation Quad
		MatrixMath.getInstance().fromBasis(nodeOrientation, tempMatrix);
		// Multiply the parent matrix with the node orientation matrix
		MatrixMath.getInstance().multiplyMatrices(parentMatrix, tempMatrix, modelMatrix);
	}

	/**
	 * newModelMatrix must hold at least 16 values.
	 */
	public void setModelMatrix(float[] newModelMatrix) {
		// Exit if the mesh contains no vertices
		if (vertexCount == 0)
			return;
		// Loop through all sixteen matrix members
		for (int i = 0; i < 16; i++) {
			// Copy each member from the matrix into both model matrices
			modelMatrix[i] = baseMatrix[i] = newModelMatrix[i];
		}
	}

	/**
	 * For an empty mesh, glGenBuffers never filled these id buffers.
	 */
	public void release() {
		AndroidGL20 gl20 = AndroidGL20.getInstance();
		gl20.glDeleteBuffers(1, vertexBufferIds);
		gl20.glDeleteBuffers(1, indexBufferIds);
	}
}
