/*
 * Draws up to 400 confetti pieces as textured quads. The constructor builds a static vertex buffer
 * that holds one randomly rotated quad with a random texture cell for each slot, plus a matching
 * index buffer. addParticle fills slots, and update moves and ages each particle, drops expired
 * ones by compacting the array, and uploads a per-vertex position and lifetime stream to a second
 * buffer. render binds both buffers and draws two triangles per live particle, so the live
 * particle in slot n uses the static quad built for slot n. update must run before render each
 * frame, because render reads the stream that update uploaded.
 */
package com.app.particle;

import android.opengl.GLES20;

import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Point3;
import com.a.a.at.MatrixMath;
import com.game.engine.shader.ShaderCache;
import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class ConfettiSystem implements GameData
{
	/**
	 * Each holder keeps one generated buffer id, and dispose deletes the buffers through the same
	 * holders.
	 */
	IntBuffer vertexBufferIds = MainActivity.newIntBuffer();
	IntBuffer indexBufferIds = MainActivity.newIntBuffer();
	IntBuffer instanceBufferIds = MainActivity.newIntBuffer();
	int textureId;

	Frame uniforms;
	Box attributes;

	int programId;
	int particleCount;
	Point3 position;
	Point3 tempPosition;
	/**
	 * Particle records: slots 0 to particleCount-1 are live, addParticle appends to them, and
	 * update compacts them in place.
	 */
	Stats[] particles;
	
	/**
	 * Per-frame stream of 4 vertices per particle, each vertex 4 floats (view-space x, y, z, then
	 * remaining range), so 16 floats per particle.
	 */
	float[] vertexData;
	
	FloatBuffer vertexBuffer;
	ShortBuffer indexBuffer;
	int vboId, iboId;
	int instanceVboId;
		
	//TODO: improve performance
	public ConfettiSystem(String textureName, String programName, int atlasPosition, float size)
	{
		textureId = TextureCache.getInstance().getTextureId(textureName);
		uniforms = new Frame();
		attributes = new Box();
		

		programId = ShaderCache.getInstance().getProgramId(programName);
		uniforms = ShaderCache.getInstance().getUniforms(programName);
		attributes = ShaderCache.getInstance().getAttributes(programName);
		
		Point2 textureSize = TextureCache.getInstance().getTextureInfo(textureName);
	
		particleCount = 0;
		position = new Point3();
		tempPosition = new Point3();
		
		final int maxParticles = 400;
		// Number of half-size steps across a 64-pixel atlas cell: size 8 gives 8, and size 6 gives
		// 10 because 10.67 is truncated.
		int sizeMultiplier = (int)(64/size);
		
		particles = new Stats[maxParticles];
		vertexData = new float[4*4*maxParticles];
		
		float vertexValues[] = new float[maxParticles*4*5];
		short[] indices = new short[maxParticles*6];
		float half = size/2;
		float[] temp = new float[3];
		float[] v = new float[3];
				
		for(int i=0; i<maxParticles; i++)
		{
			// Cell origin in pixels: %2 picks the column and /2 the row, so atlasPosition 0, 1 and
			// 2 map to (0,0), (64,0) and (0,64). A random offset of whole half-size steps is
			// added, e.g. 0 to 28 in steps of 4 for size 8.
			float x0 = atlasPosition%2*64 + (MainActivity.random.nextInt(sizeMultiplier)*(half));
			float y0 = atlasPosition/2*64 + (MainActivity.random.nextInt(sizeMultiplier)*(half));
			
			// Divides by textureSize.x and textureSize.y to turn pixel coordinates into texture
			// coordinates.
			x0 /= textureSize.x;
			y0 /= textureSize.y;
			// The piece samples a square of half by half pixels starting at its corner.
			float x1 = x0 + (half)/textureSize.x;
			float y1 = y0 + (half)/textureSize.y;
			
			// Each offset reduces to 20i plus 5 per corner, so for i = 3 the four vertices start
			// at floats 60, 65, 70 and 75.
			int v0,v1,v2,v3;
			
			// 5 floats per vertex, 4 vertices per particle
			v0 = ((i<<2)*5*4)/4;
			v1 = (((i<<2)+1)*5*4)/4;
			v2 = (((i<<2)+2)*5*4)/4;
			v3 = (((i<<2)+3)*5*4)/4;
			
			// Random rotation from three whole-degree Euler angles, applied to the flat quad
			// corners so each piece lies at its own tilt.
			float[] rotate = new float[9];
			MatrixMath.getInstance().setEulerRotationTransposed(
					MatrixMath.getInstance().degreesToRadians(MainActivity.random.nextInt(360)),
					MatrixMath.getInstance().degreesToRadians(MainActivity.random.nextInt(360)),
					MatrixMath.getInstance().degreesToRadians(MainActivity.random.nextInt(360)),
					rotate);
			
			// Corners run counter-clockwise from (-half,-half) with texture corners (x0,y0),
			// (x1,y0), (x1,y1) and (x0,y1). They sit around the origin, and the particle centre
			// arrives per vertex from the stream that update builds.
			temp[0] = -half;
			temp[1] = -half;
			temp[2] = 0.0f;
			MatrixMath.getInstance().multiply3x3(temp, rotate, v);
			
			vertexValues[v0] 	 =  v[0];
			vertexValues[v0 + 1] =  v[1];
			vertexValues[v0 + 2] =  v[2];
			vertexValues[v0 + 3] =  x0;
			vertexValues[v0 + 4] =  y0;
			
			temp[0] = half;
			temp[1] = -half;
			temp[2] = 0.0f;
			MatrixMath.getInstance().multiply3x3(temp, rotate, v);
			
			vertexValues[v1] 	 =  v[0];
			vertexValues[v1 + 1] =  v[1];
			vertexValues[v1 + 2] =  v[2];
			vertexValues[v1 + 3] =  x1;
			vertexValues[v1 + 4] =  y0;
			
			temp[0] = half;
			temp[1] = half;
			temp[2] = 0.0f;
			MatrixMath.getInstance().multiply3x3(temp, rotate, v);
			
			vertexValues[v2] 	 =  v[0];
			vertexValues[v2 + 1] =  v[1];
			vertexValues[v2 + 2] =  v[2];
			vertexValues[v2 + 3] =  x1;
			vertexValues[v2 + 4] =  y1;
			
			temp[0] = -half;
			temp[1] = half;
			temp[2] = 0.0f;
			MatrixMath.getInstance().multiply3x3(temp, rotate, v);
			
			vertexValues[v3] 	 =  v[0];
			vertexValues[v3 + 1] =  v[1];
			vertexValues[v3 + 2] =  v[2];
			vertexValues[v3 + 3] =  x0;
			vertexValues[v3 + 4] =  y1;
			
			// Two triangles per quad share the diagonal from corner 0 to corner 2, so for i = 1
			// the six indices are 4, 5, 6, 4, 6, 7. The largest index is 1599, which fits in a
			// short.
			indices[6*i + 3] = indices[6*i] = (short)(i<<2);
			indices[6*i + 1] = (short)((i<<2)+1);
			indices[6*i + 4] = indices[6*i + 2] = (short)((i<<2)+2);
			indices[6*i + 5] = (short)((i<<2)+3);
		}
		
		AndroidGL20 gl = AndroidGL20.getInstance();
		
		vertexBuffer = MainActivity.toFloatBuffer(vertexValues);
		indexBuffer = MainActivity.toShortBuffer(indices);
		
		gl.glGenBuffers(1, vertexBufferIds);
		
		vboId = vertexBufferIds.get(0);
		
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId);
		// Sizes in bytes: 8000 floats at 4 bytes each, and below 2400 shorts at 2 bytes each.
		gl.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexValues.length*4, vertexBuffer, GLES20.GL_STATIC_DRAW);
		
		gl.glGenBuffers(1, indexBufferIds);
		
		iboId = indexBufferIds.get(0);
		
		gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, iboId);
		gl.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.length*2, indexBuffer, GLES20.GL_STATIC_DRAW);
		
		// Only an id is created here; update fills this buffer with glBufferData each frame.
		gl.glGenBuffers(1, instanceBufferIds);
						
		instanceVboId = instanceBufferIds.get(0);

	}
	
	public void clear() 
	{
		particleCount = 0;
	}

	public void addParticle(Stats stats)
	{
		// The cap matches the 400 quads built in the constructor, and any further particles are
		// silently dropped.
		if(particleCount < 400) 
		{
			particles[particleCount] = stats;
			particleCount++;
		}		
	}

	/**
	 * Deletes only the three buffers; the texture and program come from the shared caches and are
	 * not released here.
	 */
	public void dispose()
	{		
		AndroidGL20 gl = AndroidGL20.getInstance();
        gl.glDeleteBuffers(1, vertexBufferIds);
        gl.glDeleteBuffers(1, indexBufferIds);
        gl.glDeleteBuffers(1, instanceBufferIds);
	}

	public void update()
	{
		if(particleCount == 0) 
			return;
		
		// n counts survivors. Each live particle's fields are copied down into slot n, which keeps
		// the array packed without allocating.
		int n = 0;
		for(int i=0; i<particleCount; i++)
		{
			// Lifetime falls by 0.01 per update; createConfettiParticle starts it at 1.0 to 1.3,
			// so a piece lasts about 100 to 130 updates.
			float range = particles[i].range - 0.01f;
			if(range > 0.0f)
			{
				int o0,o1,o2,o3;
				int c = 4*4;
				
				// The four vertex offsets are n*16 plus 0, 4, 8 and 12, e.g. 32, 36, 40 and 44 for
				// n = 2.
				o0 = (((n<<2))*c)/4;
				o1 = ((((n<<2)+1))*c)/4;
				o2 = ((((n<<2)+2))*c)/4;
				o3 = ((((n<<2)+3))*c)/4;

				position.set(particles[i].health,particles[i].damage,particles[i].speed);
				
				float dirX, dirY, dirZ, speed;
				
				dirX = particles[i].accuracy;
				dirY = particles[i].critical;
				dirZ = particles[i].stun;
				speed = particles[i].weight;
				
				//setting position (direction)
				float len = (float)Math.sqrt(dirX*dirX + dirY*dirY + dirZ*dirZ);
				// Moves speed units along the unit direction. A zero direction makes len 0 and
				// the position NaN; createConfettiParticle keeps critical at least 2.
				position.x += (dirX/len)*speed;
				position.y += (dirY/len)*speed;
				position.z += (dirZ/len)*speed;
				
				particles[n].health = position.x;
				particles[n].damage = position.y;
				particles[n].speed = position.z;				
				particles[n].accuracy = dirX;
				particles[n].stun = dirZ;
				// critical holds the y direction and loses 1 every update, so the path bends
				// toward negative y over time.
				particles[n].critical = dirY - 1.0f;
				
				// Speed decays by 1% per update down to a floor of 2; a start of 3 reaches the
				// floor after about 41 updates.
				speed /= 1.01;
				if(speed < 2.0)
					speed = 2.0f;
				particles[n].weight = speed;
				
				//transforming to static world
				MatrixMath.getInstance().transformPoint(position, Camera.getInstance().getViewMatrix(), tempPosition);

				// All four vertices of a quad carry the same centre and range; each corner's
				// offset comes from the static buffer.
				vertexData[o0] = tempPosition.x;
				vertexData[o0 + 1] = tempPosition.y;
				vertexData[o0 + 2] = tempPosition.z;
				vertexData[o0 + 3] = particles[n].range = range;
				
				vertexData[o1] = tempPosition.x;
				vertexData[o1 + 1] = tempPosition.y;
				vertexData[o1 + 2] = tempPosition.z;
				vertexData[o1 + 3] = range;
				
				vertexData[o2] = tempPosition.x;
				vertexData[o2 + 1] = tempPosition.y;
				vertexData[o2 + 2] = tempPosition.z;
				vertexData[o2 + 3] = range;
				
				vertexData[o3] = tempPosition.x;
				vertexData[o3 + 1] = tempPosition.y;
				vertexData[o3 + 2] = tempPosition.z;
				vertexData[o3 + 3] = range;
				
				n++;
			}
		}
		particleCount = n;
		
		// Only the live particles are copied and uploaded, 16 floats or 64 bytes each.
		MainActivity.copyToBuffer(vertexData,vertexBuffer,particleCount*4*4,0);
        AndroidGL20 gl = AndroidGL20.getInstance();
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER,instanceVboId);
		gl.glBufferData(GLES20.GL_ARRAY_BUFFER, particleCount*4*4*4, vertexBuffer, GLES20.GL_DYNAMIC_DRAW);	
	}

	public void render()
	{
		if(particleCount == 0) 
			return;
	
		AndroidGL20 gl = AndroidGL20.getInstance();

		gl.glUseProgram(programId);

		// Standard alpha blending, with culling off so rotated quads seen from behind still draw.
		gl.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GLES20.GL_BLEND);
		gl.glDisable(GLES20.GL_CULL_FACE);
		
		gl.glUniformMatrix4fv(uniforms.projection, 1, false, Camera.getInstance().getProjectionBuffer());

		gl.glActiveTexture(GLES20.GL_TEXTURE0);
		gl.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
		gl.glUniform1i(uniforms.sampler,0);
		// Static stream with a 20-byte stride: 3 floats of corner offset, then 2 floats of texture
		// coordinate at byte 12.
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vboId);		
		gl.glEnableVertexAttribArray(attributes.geometricCoord);
		gl.glVertexAttribPointer(attributes.geometricCoord, 3, GLES20.GL_FLOAT,false, 5*4, 0);
		
		gl.glEnableVertexAttribArray(attributes.textureCoord);
		gl.glVertexAttribPointer(attributes.textureCoord, 2, GLES20.GL_FLOAT,false, 5*4, (3*4));	
		

		
		// Dynamic stream with a 16-byte stride: 3 floats of position, then lifetime at byte 12.
		// Vertex k in both buffers is the same particle corner.
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER,instanceVboId);
		gl.glEnableVertexAttribArray(attributes.position);
		gl.glVertexAttribPointer(attributes.position, 3, GLES20.GL_FLOAT,false,1*4*4, 0);
		
		gl.glEnableVertexAttribArray(attributes.lifeTime);
		gl.glVertexAttribPointer(attributes.lifeTime, 1, GLES20.GL_FLOAT,false,1*4*4, 3*4);
	
		gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, iboId);
		// Draws 6 indices per live particle, covering the first particleCount quads of the static
		// buffer.
		gl.glDrawElements(GLES20.GL_TRIANGLES,particleCount*6, GLES20.GL_UNSIGNED_SHORT, 0);
		
		gl.glDisableVertexAttribArray(attributes.geometricCoord);
		gl.glDisableVertexAttribArray(attributes.textureCoord);
		gl.glDisableVertexAttribArray(attributes.position);
		gl.glDisableVertexAttribArray(attributes.lifeTime);
	}
	
}
