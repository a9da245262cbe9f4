/*
 * Drives a held weapon whose animation swaps whole mesh sets. The constructor loads one set of
 * meshes per frame. fire sets the start pose, aims the weapon, restarts the animation and counts
 * down shotsLeft. advance steps through the frames and then eases back to rest, and draw places
 * and draws the current frame's meshes with the shared matrix. Nothing is drawn in state 0, so the
 * weapon is visible only from fire until the return finishes.
 */
package com.aldemex.velraro.weapons;

import com.a.a.at.MatrixMath;
import com.game.engine.mesh.Mesh;
import com.game.engine.mesh.StaticMesh;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.app.audio.SoundManager;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;

public class GloveWeapon implements GameData, GameConstants
{
//------------------------------------------------------------------------------------------------------------
	
	Geometry.Emitter config;
	
	/**
	 * direction is the current aim and restDirection the aim that returnToRest eases back to, both
	 * taken from the initial matrix.
	 */
	Geometry.Point3 tempAxis;
	Geometry.Point3 direction;
	Geometry.Point3 restDirection;
	
	/**
	 * The single pose matrix: fire sets its translation, updateMatrix its rotation, and
	 * returnToRest eases element 13.
	 */
	float[] matrix;
	
	int frameCount;
	int partsPerFrame;
	StaticMesh[] parts;
	
	int frameIndex;
	/**
	 * Set from velZ. It is decremented only while above -1, so -1 means unlimited.
	 */
	int shotsLeft;
	
	// 0 idle, 1 firing, 3 returning to rest
	int state;
	
//------------------------------------------------------------------------------------------------------------

	public GloveWeapon(int id, Geometry.Emitter emitter)
	{
		config = emitter;

		tempAxis = new Geometry.Point3();
		direction = new Geometry.Point3();
		restDirection = new Geometry.Point3();
		matrix = new float[16];

		// Parse model file
		DataInputStream file;

		try {file = new DataInputStream(MainActivity.resources.openRawResource(handheldModelIds[id]));}
		catch (Exception e) {throw new RuntimeException("opening the object3D resource didn't work");}
	
		frameCount = Mesh.readShort(file);
		partsPerFrame = Mesh.readShort(file);
		// Unlike FirearmWeapon, every frame has its own meshes, stored frame-major. draw reads
		// part p of frame f at f * partsPerFrame + p, which holds only while each frame's stored
		// count equals partsPerFrame.
		parts = new StaticMesh[frameCount * partsPerFrame];
		
		int index = 0;
		
		for (int i = 0; i < frameCount; i++)
		{
			int thisFramePartsCount = partsPerFrame;
			
			// Later frames carry their own part count in the file, and that count is what the loop
			// reads.
			if (i != 0) thisFramePartsCount = Mesh.readShort(file);

			for (int j = 0; j < thisFramePartsCount; j++)
			{
				// skip 24 bytes of per-part data in animated models
				try
				{
					// A failed skip is ignored, and parsing continues from wherever the stream is.
					if (frameCount > 1) 
						file.skipBytes(6*4);	
				}
				catch (Exception e) {}

				StaticMesh newBlock = new StaticMesh("firegun", file, "ambient", true);
				newBlock.color = new Geometry.Point3(1.0f, 1.0f, 1.0f);
				
				parts[index] = newBlock;
								
				index++;
			}	
		}

		try {file.close();}
		catch (IOException e){}

		frameIndex = 0;

		shotsLeft = (int)config.velZ;

		final MatrixMath math = MatrixMath.getInstance();
		
		math.setEulerRotation(config.velY, 0.0f, 0.0f, config.posX, config.posY, config.posZ, matrix);
		
		direction.x = restDirection.x = matrix[8];
		direction.y = restDirection.y = matrix[9];
		direction.z = restDirection.z = matrix[10];

		state = 0;

	}

//------------------------------------------------------------------------------------------------------------

	public void updateMatrix()
	{
		final MatrixMath math = MatrixMath.getInstance();
		
		// The same basis build as in FirearmWeapon: up minus its projection on direction,
		// normalized, then a cross product, written into the rotation elements only.
		tempAxis.set(-direction.y * direction.x, 1.0f - direction.y * direction.y, -direction.y * direction.z);

		math.normalize(tempAxis, tempAxis); 
		
		Geometry.Point3 tempCross = math.cross(tempAxis, direction);

		matrix[0] = tempCross.x;
		matrix[4] = tempCross.y;
		matrix[8] = tempCross.z;
		
		matrix[1] = tempAxis.x;
		matrix[5] = tempAxis.y;
		matrix[9] = tempAxis.z;

		matrix[2] = direction.x;
		matrix[6] = direction.y;
		matrix[10] = direction.z;
	}

//------------------------------------------------------------------------------------------------------------

	public void advance(int tick)
	{
		// advance the firing animation
		if (state == 1)
		{
			// Advances one frame per call, with no tick gating. With frameCount 4, the frames
			// after fire are 1, 2 and 3; then the index is held at 3 and the return begins.
			frameIndex++;
			if (frameIndex >= frameCount)
			{
				frameIndex = frameCount - 1;
				startReturn();
			}
		}
		else if (state == 3)
			returnToRest();
	}

//------------------------------------------------------------------------------------------------------------

	public boolean fire(Geometry.Point3 target)
	{
		if (shotsLeft == 0) return false;
	
		final MatrixMath math = MatrixMath.getInstance();

		// The firing translation uses velX as height, the start point that returnToRest eases
		// toward posY.
		matrix = math.setTranslation(matrix, config.posX, config.velX, config.posZ);
		
		direction.x = target.x;
		direction.y = target.y;
		direction.z = -1.0f * target.z;

		updateMatrix();
		
		if (config.kind == 7) SoundManager.getInstance().playSound("flutesound", 1.0f);
		else  SoundManager.getInstance().playSound("glovesound", 1.0f);

		frameIndex = 0;
		state = 1;
		// Counts down unless unlimited. markDepleted(1) runs once, on the shot that empties it.
		if(shotsLeft > -1 )
		{
			shotsLeft --;
			if(shotsLeft == 0)
			{
				//stats
				PurchaseStore.getSharedInstance().getStats().markDepleted(1);
			}
		}

		return true;
	}

//------------------------------------------------------------------------------------------------------------

	public void startReturn()
	{
		state = 3;
	}

//------------------------------------------------------------------------------------------------------------

	public void returnToRest()
	{
		final MatrixMath math = MatrixMath.getInstance();

		// prepare matrix adjustment
		direction.x -= (direction.x - restDirection.x) / 1.8f;
		direction.y -= (direction.y - restDirection.y) / 1.8f;
		direction.z -= (direction.z - restDirection.z) / 1.8f;
		
		math.normalize(direction, direction);

		updateMatrix();

		// The gap to posY shrinks by 1/1.8 each call, and the state ends at or below posY.
		matrix[13] -= (matrix[13] - config.posY) / 1.8;
		
		// end returning state
		if (matrix[13] <= config.posY) {state = 0;}
	}

//------------------------------------------------------------------------------------------------------------

	public void releaseParts() {for (int i = 0; i < parts.length; i++) parts[i].release();}

//------------------------------------------------------------------------------------------------------------

	public void draw()
	{
		if (state != 0)
			for (int i = 0; i < partsPerFrame; i++)
			{
				// The model matrix is set on every draw, because fire and returnToRest keep
				// changing matrix.
				parts[frameIndex*partsPerFrame+i].setModelMatrix(matrix);
				parts[frameIndex*partsPerFrame+i].draw();
			}
	}

//------------------------------------------------------------------------------------------------------------

}
