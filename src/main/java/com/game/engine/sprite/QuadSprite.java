package com.game.engine.sprite;

import android.opengl.GLES20;

import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.mesh.Mesh;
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
 * Draws a textured quad, or a mesh read from a stream, out of GPU memory.
 */
public class QuadSprite implements GameData {

	/**
	 * Two floats holding an offset in texture units. They are zero until setUvOffset writes them,
	 * because direct buffers are allocated zeroed.
	 */
	public FloatBuffer uvOffset;
	Point2 textureSize;
	Geometry.Point2 position;
	Point3 color;
	public float alpha;
	// GPU data
	String shaderName;
	int program;
	int textureId;
	int vertexBuffer;
	int indexBuffer;
	int vertexCount;
	int triangleCount;
	Frame uniforms = new Frame();
	Box attributes = new Box();
	IntBuffer vertexBufferIds = MainActivity.newIntBuffer();
	IntBuffer indexBufferIds = MainActivity.newIntBuffer();
	
	/**
	 * With a null stream, one quad of quadSize is built over the texture area uvSegment, where
	 * start is the pixel corner and end the pixel size. Otherwise the mesh is read from the stream
	 * and stretched to quadSize.
	 */
	public QuadSprite(String textureName, DataInputStream stream, String shaderName, Geometry.Point2 quadSize, Segment uvSegment) {
		ByteBuffer uvOffsetBytes = ByteBuffer.allocateDirect(2 * 4);
		uvOffsetBytes.order(ByteOrder.nativeOrder());
		uvOffset = uvOffsetBytes.asFloatBuffer();
		
		// Retrieve the GPU data for this texture and shader
		textureId = TextureCache.getInstance().getTextureId(textureName);
		textureSize = new Point2();
		textureSize = TextureCache.getInstance().getTextureInfo(textureName);
		this.shaderName = shaderName;
		program = ShaderCache.getInstance().getProgramId(shaderName);
		uniforms = ShaderCache.getInstance().getUniforms(shaderName);
		attributes = ShaderCache.getInstance().getAttributes(shaderName);
		// If there is no input stream, just generate a simple quad
		if (stream == null) {
			// Create the quad vertex and index buffers
			// Six indices or two triangles
			this.triangleCount = 2;
			// Vertex count is 4 corners of the quad plus the UV texture coordinates
			this.vertexCount = 4;
			// Each corner is x, y, z, u, v, matching the 20-byte stride in draw. For example,
			// start (32, 0) and end (64, 64) on a 256-pixel-wide texture give u from 0.125 to
			// 0.375. Corners at y = 0 take the larger v.
			float[] vertices = new float[20];
			vertices[ 0] = 0.0f;				vertices[ 1] = 0.0f;		vertices[ 2] = 0.0f;
			vertices[ 3] = uvSegment.start.x / textureSize.x;			vertices[ 4] = (uvSegment.start.y + uvSegment.end.y) / textureSize.y;	
			vertices[ 5] = quadSize.x;			vertices[ 6] = 0.0f;		vertices[ 7] = 0.0f;
			vertices[ 8] = (uvSegment.start.x + uvSegment.end.x) / textureSize.x;		vertices[ 9] = (uvSegment.start.y + uvSegment.end.y) / textureSize.y;	
			vertices[10] = quadSize.x;			vertices[11] = quadSize.y;	vertices[12] = 0.0f;
			vertices[13] = (uvSegment.start.x + uvSegment.end.x) / textureSize.x;		vertices[14] = uvSegment.start.y / textureSize.y;	
			vertices[15] = 0.0f;				vertices[16] = quadSize.y;	vertices[17] = 0.0f;
			vertices[18] = uvSegment.start.x / textureSize.x;			vertices[19] = uvSegment.start.y / textureSize.y;	
			// Create a direct byte buffer for the indices
			ByteBuffer indexByteBuf = ByteBuffer.allocateDirect(6 * 2);
			indexByteBuf.order(ByteOrder.nativeOrder());
			ShortBuffer indices = indexByteBuf.asShortBuffer();
			indices.put((short)0);	indices.put((short)1);	indices.put((short)2);
			indices.put((short)0);	indices.put((short)2);	indices.put((short)3);
			// Rewind so the upload reads from the first index rather than from the end of the
			// buffer.
			indices.position(0);
			// Send the vertex and index data to the GPU
			AndroidGL20 gl20 = AndroidGL20.getInstance();
			gl20.glGenBuffers(1, vertexBufferIds);
			vertexBuffer = vertexBufferIds.get(0);
			gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
			FloatBuffer vertexBuf = MainActivity.toFloatBuffer(vertices);			
			
			// 4 vertices * 5 floats * 4 bytes = 80 bytes.
			gl20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4 * 5 * 4, vertexBuf, GLES20.GL_STATIC_DRAW);
			gl20.glGenBuffers(1, indexBufferIds);
			indexBuffer = indexBufferIds.get(0);
			gl20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
			gl20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 6 * 2, indices, GLES20.GL_STATIC_DRAW);			
		}
		// Otherwise, get the vertex and index buffers from a mesh
		else {
			loadMesh(stream, quadSize);
		}
		// Set the default position and color
		position = new Geometry.Point2(0, 0);
		color = new Point3(0, 0, 0);
		alpha = 1.0f;
	}
	
	/**
	 * Stream layout is a short vertex count and a float scale, then three position shorts per
	 * vertex, then two UV shorts per vertex, a short triangle count, and three short indices per
	 * triangle.
	 */
	private void loadMesh(DataInputStream stream, Geometry.Point2 meshSize) 
	{
		// Read the number of vertices
		vertexCount = Mesh.readShort(stream);
		// Generate a new array of vertex positions and texture coordinates
		float[] vertices = new float[vertexCount * 5];
		// Read the scale of the mesh
		float scale = Mesh.readFloat(stream);
		Geometry.Point2 maxBound = new Geometry.Point2(-Float.MAX_VALUE, -Float.MAX_VALUE);
		Geometry.Point2 minBound = new Geometry.Point2( Float.MAX_VALUE,  Float.MAX_VALUE);
		for (int i = 0; i < vertexCount; i++) {
			// Fixed point: the short is divided by 16384 and then scaled, so 8192 with scale 2
			// gives 1.0.
			vertices[i * 5] = (float)Mesh.readShort(stream) / 16384 * scale;
			if (vertices[i * 5] > maxBound.x) maxBound.x = vertices[i * 5];
			if (vertices[i * 5] < minBound.x) minBound.x = vertices[i * 5];
			vertices[i * 5 + 1] = (float)Mesh.readShort(stream) / 16384 * scale;
			if (vertices[i * 5 + 1] > maxBound.y) maxBound.y = vertices[i * 5 + 1];
			if (vertices[i * 5 + 1] < minBound.y) minBound.y = vertices[i * 5 + 1];
			// z is read only to keep the stream aligned; the sprite stays flat at z = 0.
			vertices[i * 5 + 2] = (float)Mesh.readShort(stream);
			vertices[i * 5 + 2] = 0;
		}
		// Rescales so the bounds span 0 to meshSize. An x range of -1 to 1 with meshSize.x 100
		// gives factor 50, which maps x = 0 to 50.
		Geometry.Point2 factor = new Geometry.Point2(meshSize.x / (maxBound.x - minBound.x), meshSize.y / (maxBound.y - minBound.y));
		for (int i = 0; i < vertexCount; i++) {
			vertices[i * 5    ] = (vertices[i * 5    ] - minBound.x) * factor.x;
			vertices[i * 5 + 1] = (vertices[i * 5 + 1] - minBound.y) * factor.y;
		}
		// Store the texture coordinates into the interleaved vertex array
		for (int i = 0; i < vertexCount; i++) {
			vertices[i * 5 + 3] = (float)Mesh.readShort(stream) / 16384;
			vertices[i * 5 + 4] = (float)Mesh.readShort(stream) / 16384;
		}
		// Read the number of triangles
		triangleCount = Mesh.readShort(stream);
		// Create a direct byte buffer for the indices
		ByteBuffer indexByteBuf = ByteBuffer.allocateDirect(triangleCount * 3 * 2);
		indexByteBuf.order(ByteOrder.nativeOrder());		
		ShortBuffer indices = indexByteBuf.asShortBuffer();
		// Read and fill in the triangle indices
		for (int i = 0; i < triangleCount * 3; i++) {
			indices.put(Mesh.readShort(stream));
		}
		// Set the position back to zero to prepare for GPU upload
		indices.position(0);
		// Send the vertex and index data to the GPU
		AndroidGL20 gl20 = AndroidGL20.getInstance();
		gl20.glGenBuffers(1, vertexBufferIds);
		vertexBuffer = vertexBufferIds.get(0);
		gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		FloatBuffer vertexBuf = MainActivity.toFloatBuffer(vertices);			
		
		gl20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexCount * 5 * 4, vertexBuf, GLES20.GL_STATIC_DRAW);
		gl20.glGenBuffers(1, indexBufferIds);
		indexBuffer = indexBufferIds.get(0);
		gl20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		gl20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, triangleCount * 3 * 2, indices, GLES20.GL_STATIC_DRAW);		
	}

	/** Sends the shader color to the GPU as necessary */
	public void applyColor() {
		// Uniforms go to the program in use, so this must run after glUseProgram, as it does in
		// draw.
		if (shaderName.equals("simplecolor")) {
			// Send the new color to the shader
			AndroidGL20.getInstance().glUniform3f(uniforms.textColor, color.x, color.y, color.z);
			AndroidGL20.getInstance().glUniform1f(uniforms.alpha, alpha);
		}
	}
	
	/** Draws the quad using its position and texture data */
	public void draw(float invert) {
		// Retrieve the OpenGL ES 2.0 interface
		AndroidGL20 gl20 = AndroidGL20.getInstance();
		// Set the shader program to use
		gl20.glUseProgram(program);
		// Set the texture data to use
		gl20.glActiveTexture(GLES20.GL_TEXTURE0);
		gl20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Set the bound texture to texture index zero in the shader
		gl20.glUniform1i(uniforms.sampler, 0);
		// Disable culling of quad back faces
		gl20.glDisable(GLES20.GL_CULL_FACE);
		// Set the position of the quad
		gl20.glUniform4f(uniforms.position, position.x, position.y, 0, 0);
		gl20.glUniform1f(uniforms.invert, invert);		
		// Send the UV coordinate offset to the vertex shader
		gl20.glUniform2fv(uniforms.offsetUV, 1, uvOffset);
		// Set the color in the shader, if the shader calls for it
		applyColor();
		// Bind the stored vertex buffer and send its data to the shader
		gl20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		// Enable vertex position data and describe how it is stored
		gl20.glEnableVertexAttribArray(attributes.geometricCoord);
		// Stride is 5 floats (20 bytes); UVs start 3 floats (12 bytes) in.
		gl20.glVertexAttribPointer(attributes.geometricCoord, 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
		// Enable vertex texture coordinate data and describe how it is stored
		gl20.glEnableVertexAttribArray(attributes.textureCoord);
		gl20.glVertexAttribPointer(attributes.textureCoord, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);
		// Bind the stored index buffer and draw the triangles
		gl20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		gl20.glDrawElements(GLES20.GL_TRIANGLES, triangleCount * 3, GLES20.GL_UNSIGNED_SHORT, 0);
		// Disable the vertex data
		gl20.glDisableVertexAttribArray(attributes.geometricCoord);
		// Turning the attribute arrays off keeps a later draw with a different layout from reading
		// them.
		gl20.glDisableVertexAttribArray(attributes.textureCoord);
	}
	
	public void setUvOffset(Geometry.Point2 position) {
		// Converts pixels to texture units, so 64 pixels on a 256-wide texture gives 0.25. The
		// rewind lets each call overwrite the same two floats.
		uvOffset.put(position.x / textureSize.x);
		uvOffset.put(position.y / textureSize.y);
		uvOffset.position(0);
	}
	
	public void setColor(Point3 newColor) {
		color.x = newColor.x;	
		color.y = newColor.y;	
		color.z = newColor.z;
	}
	
	/** Switches to another shader if it differs from the current one */
	public void setShader(String newShader) {
		// The same name keeps the current program and cached locations.
		if (newShader.equals(shaderName)) return;
		shaderName = newShader;
		program = ShaderCache.getInstance().getProgramId(newShader);
		uniforms = ShaderCache.getInstance().getUniforms(newShader);
		attributes = ShaderCache.getInstance().getAttributes(newShader);
	}
	
	/** Free the OpenGL resources associated with the quad data */
	public void release() {
		AndroidGL20 gl20 = AndroidGL20.getInstance();
		gl20.glDeleteBuffers(1, vertexBufferIds);
		gl20.glDeleteBuffers(1, indexBufferIds);
	}
		
	public void setPosition(Geometry.Point2 newPosition) {
		position.x = newPosition.x;
		position.y = newPosition.y;
	}
}
