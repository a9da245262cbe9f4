/*
 * Draws up to 200 fire particles as textured points with additive blending. addParticle normalizes
 * each particle's 2D direction. update moves each live particle along that direction by a step
 * that grows every update, ages it, turns its three color fields into RGB through hsvToRgb, packs
 * 7 floats per point, sorts the points by z and uploads them. render draws one point per live
 * particle using the camera view and projection matrices. update must run before render, which
 * reads the buffer that update filled.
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class FireSystem implements GameData
{				
	Frame uniforms;
	Box attributes;
	int textureId;
	int programId;
	int particleCount;
	Stats[] particles;
	float[] vertexData;
	FloatBuffer vertexBuffer;
	/**
	 * Holds the id of the single dynamic buffer created in the constructor.
	 */
	IntBuffer vertexBufferIds;
	FloatBuffer modelViewBuffer;
	FloatBuffer projectionBuffer;
	/**
	 * Scratch space for swapping one 7-float vertex during the sort.
	 */
	float[] tempFloats;
	Point3 color;
	
	public FireSystem(String textureName, String programName)
	{	
		textureId = TextureCache.getInstance().getTextureId(textureName);
		vertexBufferIds = MainActivity.newIntBuffer();
		
		ByteBuffer mvbb = ByteBuffer.allocateDirect(16 * 4);
		mvbb.order(ByteOrder.nativeOrder());
		modelViewBuffer = mvbb.asFloatBuffer();
		
		ByteBuffer pbb = ByteBuffer.allocateDirect(16 * 4);
		pbb.order(ByteOrder.nativeOrder());
		projectionBuffer = pbb.asFloatBuffer();
		
		tempFloats = new float[7];
		color = new Point3();
		
		uniforms = new Frame();
		attributes = new Box();		
		programId = ShaderCache.getInstance().getProgramId(programName);
		uniforms = ShaderCache.getInstance().getUniforms(programName);
		attributes = ShaderCache.getInstance().getAttributes(programName);
	
		particleCount = 0;
		// 7 floats per point: x, y, z, remaining range, then r, g, b.
		vertexData = new float[7*1000];
		vertexBuffer = MainActivity.newFloatBuffer(vertexData.length*4);
		particles = new Stats[1000];
		
        AndroidGL20 gl = AndroidGL20.getInstance();        
        gl.glGenBuffers(1, vertexBufferIds);
	}

	public void clear() 
	{
		particleCount = 0;
	}

	public void addParticle(Stats stats) 
	{
		if(particleCount < 200)
		{
			particles[particleCount] = stats;
			
			// Normalizes the x/y direction held in accuracy and critical. createFadingParticle
			// keeps critical at 5 or more, so len is never zero for its particles.
			float len = (float)Math.sqrt(
					particles[particleCount].accuracy*particles[particleCount].accuracy 
					+ particles[particleCount].critical*particles[particleCount].critical);
			
			particles[particleCount].accuracy /= len;
			particles[particleCount].critical /= len;

			
			particleCount++;
		}
	}

	public void dispose() 
	{
        AndroidGL20 gl = AndroidGL20.getInstance();
        gl.glDeleteBuffers(1, vertexBufferIds);
	}

	public void update()
	{
		if(particleCount == 0)
			return;
		
		int n = 0;
		for(int i=0; i<particleCount; i++)
		{
			// Range falls by 0.06 per update, so a fading particle that starts at 1.02 to 1.05
			// lasts about 17 updates.
			float range = particles[i].range - 0.06f; 
			if(range > 0)
			{	
				int base = (n*7);
				
				particles[n].accuracy = particles[i].accuracy;
				particles[n].critical = particles[i].critical;			
							
				float weight = particles[i].weight;
				
				
				// Moves weight units along the unit direction while z stays fixed. weight starts
				// near 0.01 and grows by 0.01 per update, so each step is longer than the last.
				vertexData[base] = particles[n].health = particles[i].health + particles[n].accuracy*weight;
				vertexData[base+1] = particles[n].damage = particles[i].damage + particles[n].critical*weight;
				vertexData[base+2] = particles[n].speed = particles[i].speed;
				weight += 0.01f;
				particles[n].weight = weight;
				
				vertexData[base+3] = particles[n].range = range;
				
				// The three values go to hsvToRgb as (h, s, v), which writes into color. The first
				// value drops by 0.8 per update down to 0, and the other two are kept.
				float h = particles[i].cooldown;
				float s = particles[i].knockback;
				float v = particles[i].armor;
				
				MatrixMath.getInstance().hsvToRgb(h, s, v, color);
				
				vertexData[base+4] = color.x;
				vertexData[base+5] = color.y;
				vertexData[base+6] = color.z;
				
				//TODO: h should be equal hue, s - saturation should be decreased
				float cooldown = h - 0.8f;
				if(cooldown < 0.0f) cooldown = 0.0f;
				particles[n].cooldown = cooldown;
				particles[n].knockback = s;
				particles[n].armor = v;
				
				n++;
			}
		}
		
		// bubble sort to z-axis
	    for (int i = 0; i < n; i++) 
	    {
			// Sorts the points by ascending z (float 2 of each vertex) and swaps whole 7-float
			// vertices. A pass with no swaps ends the sort early.
			boolean updated = false;
			for (int j = 0; j < n-1; j++) 
			{
				int base1 = j*7;
				int base2 = (j+1)*7;
				int base3 = base1 + 2;
				int base4 = base2 + 2;
					
				if (vertexData[base3] > vertexData[base4]) 
				{
					updated = true; 
					for(int k=0; k<7; k++)
					{
						tempFloats[k] = vertexData[base1 + k];
						vertexData[base1 + k] = vertexData[base2 + k];
						vertexData[base2 + k] = tempFloats[k];
					}
				}
			}
			if (!updated)
			   break;
	    }
		
		// Uploads only the n survivors, at 28 bytes each.
		MainActivity.copyToBuffer(vertexData,vertexBuffer,n*7,0);
        AndroidGL20 gl = AndroidGL20.getInstance();
        gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vertexBufferIds.get(0));
		gl.glBufferData(GLES20.GL_ARRAY_BUFFER, n*7*4, vertexBuffer, GLES20.GL_DYNAMIC_DRAW);
		particleCount = n;
	}

	public void render() 
	{		
		if(particleCount == 0)
			return;

        AndroidGL20 gl = AndroidGL20.getInstance();
		gl.glUseProgram(programId);
		
		gl.glEnable(GLES20.GL_BLEND);	
		// Additive blending, so overlapping points brighten instead of covering each other.
		gl.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE);
		
		// The view matrix is copied into a direct buffer for the uniform, while the projection
		// buffer comes straight from the camera.
		MainActivity.copyToBuffer(Camera.getInstance().getViewMatrix(),modelViewBuffer,16,0);
		gl.glUniformMatrix4fv(uniforms.modelview, 1, false, modelViewBuffer);		
		projectionBuffer = Camera.getInstance().getProjectionBuffer();
		gl.glUniformMatrix4fv(uniforms.projection, 1, false, projectionBuffer);		

		// Point size is a constant vertex attribute, 80 passed through scaleY, because its array
		// is never enabled.
		float s = MainActivity.scaleY(80);
		gl.glVertexAttrib1f(attributes.particleSize, s);
		gl.glActiveTexture(GLES20.GL_TEXTURE0);
		gl.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
		gl.glUniform1i(uniforms.sampler,0);
		
		gl.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vertexBufferIds.get(0));		
		gl.glEnableVertexAttribArray(attributes.geometricCoord);
		// Stride of 28 bytes: position at byte 0, range at byte 12, color at byte 16.
		gl.glVertexAttribPointer(attributes.geometricCoord, 3, GLES20.GL_FLOAT,false,7*4, 0);
		gl.glEnableVertexAttribArray(attributes.lifeTime);
		gl.glVertexAttribPointer(attributes.lifeTime, 1, GLES20.GL_FLOAT,false,7*4, (3*4));
		gl.glEnableVertexAttribArray(attributes.particleColor);
		gl.glVertexAttribPointer(attributes.particleColor, 3, GLES20.GL_FLOAT,false,7*4, (4*4));
		
		gl.glDrawArrays(GLES20.GL_POINTS, 0, particleCount);
      
		
		gl.glDisableVertexAttribArray(attributes.geometricCoord);
		gl.glDisableVertexAttribArray(attributes.lifeTime);
		gl.glDisableVertexAttribArray(attributes.particleColor);
	}

}
