/*
 * Drives a held gun with an ammo count. The constructor reads a model whose first frame supplies
 * the meshes and whose every frame supplies one placement per part, then sets the rest pose from
 * the emitter config. fire aims the gun, plays a sound and starts the recoil. update then steps a
 * small state machine through recoil (kick), easing back (returnToRest), reload and timed pauses,
 * and places every part from the current frame's transforms and gunMatrix. The state, direction,
 * gunMatrix and frameIndex fields are shared by all these methods, and draw shows parts only
 * outside state 0.
 */
package com.aldemex.velraro.weapons;

import com.a.a.at.MatrixMath;
import com.game.engine.effects.EffectsManager;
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

public class FirearmWeapon implements GameData, GameConstants
{
//------------------------------------------------------------------------------------------------------------

	Geometry.Emitter config;

	/**
	 * Scratch vectors: tempAxis holds the up axis built in updateMatrix, and tempColor the tint
	 * applied while recoiling.
	 */
	Geometry.Point3 tempAxis;
	Geometry.Point3 tempColor;
	/**
	 * Reused by fire to hold the four labelRegions values of the empty-ammo effect.
	 */
	Segment shotQuad;
	
	/**
	 * Colors passed to the empty-ammo effect. kick also assigns highlightColor itself to every
	 * part, so a later write to it changes the parts' tint as well.
	 */
	Geometry.Point3 highlightColor;
	Geometry.Point3 accentColor;

	/**
	 * matrix only places the empty-ammo effect. gunMatrix is the gun's pose: updateMatrix rewrites
	 * its rotation, kick sets its translation and returnToRest eases element 13, its height.
	 */
	float[] matrix;
	float[] gunMatrix;

	int frameCount;
	int partsPerFrame;
	
	/**
	 * Meshes come only from frame 0, and every frame reuses them with its own transform.
	 * frameTransforms is frame-major: part p of frame f is at f * partsPerFrame + p, so with 3
	 * parts, part 1 of frame 2 is entry 7.
	 */
	StaticMesh[] parts;
	Geometry.Quad[] frameTransforms;

	int frameIndex;

	/**
	 * fire decrements magazine only when reserve is above -1, and reload subtracts a full magazine
	 * size from reserve.
	 */
	public int magazine;
	public int reserve;
	
	// 0 idle, 1 fired, 2 recoiling, 3 returning, 4 reloading, 5 paused
	int state;

	/**
	 * direction is the current aim and restDirection the aim that returnToRest eases back to. Both
	 * start from elements 8, 9 and 10 of the initial gunMatrix.
	 */
	Geometry.Point3 direction;
	Geometry.Point3 restDirection;

	/**
	 * stateTimer counts down a pause, and prevState is the state it resumes into.
	 */
	int stateTimer;
	int prevState;
	
//------------------------------------------------------------------------------------------------------------

	public FirearmWeapon(int modelIndex, Geometry.Emitter emitter)
	{
		config = emitter;

		tempAxis = new Geometry.Point3();
		tempColor = new Geometry.Point3();
		shotQuad = new Segment();
		
		highlightColor = new Geometry.Point3();
		accentColor = new Geometry.Point3();

		matrix = new float[16];
		gunMatrix = new float[16];

		// Parse model file
		DataInputStream file;

		// The resource comes from handheldModelIds[modelIndex], and any failure to open it becomes
		// an unchecked RuntimeException.
		try {file = new DataInputStream(MainActivity.resources.openRawResource(handheldModelIds[modelIndex]));}
		catch (Exception e) {throw new RuntimeException("opening the object3D resource didn't work");}

		frameCount = Mesh.readShort(file);
		partsPerFrame = Mesh.readShort(file);
		parts = new StaticMesh[partsPerFrame];
		
		frameTransforms = new Geometry.Quad[frameCount * partsPerFrame];
		
		for (int frame = 0; frame < frameCount; frame++)
		{
			if (frame != 0)
				Mesh.readShort(file); // the part count of later frames is not used
			
			for (int part = 0; part < partsPerFrame; part++)
			{
				// Each part record holds two axes as shorts in fixed point, where a stored 16384
				// becomes 1.0, then the origin as three floats. In frame 0 the mesh data follows
				// directly.
				frameTransforms[partsPerFrame * frame + part] = new Geometry.Quad();
				
				frameTransforms[partsPerFrame * frame + part].xAxis.x = Mesh.readShort(file) / 16384.0f;
				frameTransforms[partsPerFrame * frame + part].xAxis.y = Mesh.readShort(file) / 16384.0f;
				frameTransforms[partsPerFrame * frame + part].xAxis.z = Mesh.readShort(file) / 16384.0f;
				
				frameTransforms[partsPerFrame * frame + part].yAxis.x = Mesh.readShort(file) / 16384.0f;
				frameTransforms[partsPerFrame * frame + part].yAxis.y = Mesh.readShort(file) / 16384.0f;
				frameTransforms[partsPerFrame * frame + part].yAxis.z = Mesh.readShort(file) / 16384.0f;
				
				// zAxis = xAxis × yAxis. The third axis is computed, not stored in the
				// file.
				frameTransforms[partsPerFrame * frame + part].zAxis.x =
						frameTransforms[partsPerFrame * frame + part].xAxis.y * frameTransforms[partsPerFrame * frame + part].yAxis.z
								- frameTransforms[partsPerFrame * frame + part].xAxis.z * frameTransforms[partsPerFrame * frame + part].yAxis.y;
				frameTransforms[partsPerFrame * frame + part].zAxis.y =
						frameTransforms[partsPerFrame * frame + part].xAxis.z * frameTransforms[partsPerFrame * frame + part].yAxis.x
								- frameTransforms[partsPerFrame * frame + part].xAxis.x * frameTransforms[partsPerFrame * frame + part].yAxis.z;
				frameTransforms[partsPerFrame * frame + part].zAxis.z =
						frameTransforms[partsPerFrame * frame + part].xAxis.x * frameTransforms[partsPerFrame * frame + part].yAxis.y
								- frameTransforms[partsPerFrame * frame + part].xAxis.y * frameTransforms[partsPerFrame * frame + part].yAxis.x;

				frameTransforms[partsPerFrame * frame + part].origin.x = Mesh.readFloat(file);
				frameTransforms[partsPerFrame * frame + part].origin.y = Mesh.readFloat(file);
				frameTransforms[partsPerFrame * frame + part].origin.z = Mesh.readFloat(file);

				//get the actual mesh for the first frame (only)
				if (frame == 0)
				{
					// The mesh is read from the same stream right after its transform, so the read
					// order here must match the file exactly.
					StaticMesh newBlock = new StaticMesh("firegun", file, "ambient", true);
					newBlock.color = new Geometry.Point3(1.0f, 1.0f, 1.0f);

					parts[part] = newBlock;
				}
			}
		}

		try {file.close();}
		catch (IOException e){}

		frameIndex = 0;

		// Magazine size comes from accelX and reserve from velZ. A reserve of -1 or below means
		// unlimited.
		magazine = (int)emitter.accelX;
		reserve = (int)emitter.velZ;

		final MatrixMath math = MatrixMath.getInstance();
		
		// The rest pose takes a single rotation angle from velY and a position from posX, posY and
		// posZ. The aim vector is then read back out of it.
		math.setEulerRotation(config.velY, 0.0f, 0.0f, config.posX, config.posY, config.posZ, gunMatrix);
		
		direction = new Geometry.Point3();
		restDirection = new Geometry.Point3();
		direction.x = restDirection.x = gunMatrix[8];
		direction.y = restDirection.y = gunMatrix[9];
		direction.z = restDirection.z = gunMatrix[10];

		state = 0;

	}

//------------------------------------------------------------------------------------------------------------

	public void updateMatrix()
	{
		final MatrixMath math = MatrixMath.getInstance();
		
		// World up (0,1,0) minus its projection on direction gives (-dy*dx, 1-dy*dy, -dy*dz). This
		// is perpendicular to direction when direction has unit length; for direction (0,0,1) it
		// is (0,1,0). When direction points straight up or down, the vector is zero before
		// normalizing.
		tempAxis.set(-direction.y * direction.x, 1.0f - direction.y * direction.y, -direction.y * direction.z);
		math.normalize(tempAxis, tempAxis);
		// The cross product supplies the third axis. Only rotation elements are written below, so
		// the translation stays as kick or returnToRest left it.
		Geometry.Point3 tempCross = math.cross(tempAxis, direction);

		gunMatrix[0] = tempCross.x;
		gunMatrix[4] = tempCross.y;
		gunMatrix[8] = tempCross.z;
		
		gunMatrix[1] = tempAxis.x;
		gunMatrix[5] = tempAxis.y;
		gunMatrix[9] = tempAxis.z;

		gunMatrix[2] = direction.x;
		gunMatrix[6] = direction.y;
		gunMatrix[10] = direction.z;
	}

//------------------------------------------------------------------------------------------------------------

	public void pauseFor(int frames)
	{
		// frames must be at least 1. tickPause decrements before testing for zero, so a value of 0
		// skips past zero and the state stays at 5.
		stateTimer = frames;
		prevState = state;
		state = 5;
	}

//------------------------------------------------------------------------------------------------------------

	public boolean fire(Geometry.Point3 target, EffectsManager ef)
	{
		final MatrixMath math = MatrixMath.getInstance();
		
		// An empty magazine never fires here. With reserve left, the reload is started by
		// returnToRest instead.
		if (magazine == 0)
		{
			// nothing left at all: show the empty-ammo effect
			if (reserve == 0)
			{
				SoundManager.getInstance().playSound("shotgunempty", 1.0f);
				math.setEulerRotation(0.0f, 0.0f, 0.0f, -120.0f, 30.0f, -1000.0f, matrix);
				shotQuad.set(labelRegions[52], labelRegions[53], labelRegions[54], labelRegions[55]);
				highlightColor.set(1.0f, 1.0f, 0.0f);
				accentColor.set(1.0f, 0.0f, 0.0f);
				ef.spawn(shotQuad, matrix, 1.0f, highlightColor, accentColor);
			}

			return false;
		}

		// z is negated when copying target. updateMatrix uses direction as given, without
		// normalizing it.
		direction.x = target.x;
		direction.y = target.y;
		direction.z = -1.0f * target.z;
		updateMatrix();

		if (config.kind == 2)
			SoundManager.getInstance().playSound("barretsound", 1.0f);
		else if (config.kind == 4)
			SoundManager.getInstance().playSound("cannonsound", 1.0f);
		else
			SoundManager.getInstance().playSound("shotgunsound", 1.0f);

		// startRecoil overwrites state 1 at once, so update never sees it.
		state = 1;
		startRecoil();
		
		// With unlimited reserve (-1) the magazine is never decremented. markDepleted runs only
		// when the last round leaves an empty reserve.
		if(reserve > -1)
		{
			magazine --;
			if(magazine == 0 && reserve == 0)
			{
				PurchaseStore.getSharedInstance().getStats().markDepleted(1);	
			}
		}
		return true;
	}

//------------------------------------------------------------------------------------------------------------

	int swayFrames;
	/**
	 * Recoil counters: kick runs swayLimit + 1 times, dividing swayRange by 1.6 on each of the
	 * first swayLimit calls.
	 */
	int swayLimit;
	float swayRange;

//------------------------------------------------------------------------------------------------------------

	public void startRecoil()
	{
		// Resets the counters, so a shot fired mid-recoil restarts the recoil at full range.
		swayFrames = 0;
		swayLimit = 10;
		swayRange = 30.0f;
		state = 2;
	}

//------------------------------------------------------------------------------------------------------------

	public void reload(int tick)
	{
		// Frames advance only on ticks divisible by 3. A 24-frame model needs 23 steps from frame
		// 1, about 69 ticks.
		if (tick % 3 == 0)
		{
			// advance an animation frame
			frameIndex++;

			// Sounds are tied to fixed frame numbers, so each plays only if the model has that
			// many frames and the kind matches.
			if (frameIndex == 6)
			{
				if (config.kind == 0) SoundManager.getInstance().playSound("shotgunreloadsound", 1.0f);
			}
			else if (frameIndex == 15)
			{
				if (config.kind == 3 || config.kind == 2) 
					SoundManager.getInstance().playSound("coltreloadsound", 1.0f);
			}

			// once the animation is done, refill and return to rest after a short pause
			if (frameIndex >= frameCount)
			{
				frameIndex = 0;
				magazine = (int)config.accelX;
				// The whole magazine size is taken from reserve, so accelX 6 and reserve 18 leave
				// 12. The float result is truncated back to int.
				if (reserve > -1) reserve -= config.accelX;
				// startReturn must come before pauseFor, so the pause saves state 3 and resumes
				// the return motion after 10 updates.
				startReturn();
				pauseFor(10);
			}
		}
	}

//------------------------------------------------------------------------------------------------------------

	public void startReload()
	{
		// Starts at frame 1, since frame 0 is the placement used in every other state.
		frameIndex = 1;
		state = 4;
	}

//------------------------------------------------------------------------------------------------------------

	public void update(int tick)
	{
		// advance the current state, then place the parts

		if (state == 5) tickPause();
		else if (state == 2) kick();
		else if (state == 3) returnToRest();
		else if (state == 4) reload(tick);
			
		// Runs on every update after the state step, so parts follow any frame or pose change made
		// above. frameIndex must stay below frameCount, which reload keeps by wrapping to 0 first.
		for (int i = 0; i < partsPerFrame; i++)
			parts[i].updateModelMatrix(frameTransforms[frameIndex * partsPerFrame + i], gunMatrix);
	}

//------------------------------------------------------------------------------------------------------------

	public void startReturn()
	{
		state = 3;
	}

//------------------------------------------------------------------------------------------------------------

	public void tickPause()
	{
		stateTimer--;
		if (stateTimer == 0) state = prevState;
	}

//------------------------------------------------------------------------------------------------------------

	public void returnToRest()
	{
		// A reload starts only when a full magazine is available. With accelX 6, reserve 6
		// reloads, but reserve 4 leaves the gun empty and it simply returns to rest.
		if (magazine == 0 && reserve >= config.accelX)
		{
			startReload();
		}
		else
		{
			final MatrixMath math = MatrixMath.getInstance();

			// prepare matrix adjustment
			direction.x -= (direction.x - restDirection.x) / 1.8;
			direction.y -= (direction.y - restDirection.y) / 1.8;
			direction.z -= (direction.z - restDirection.z) / 1.8;
			// Normalized again because the blend shortens the vector, and updateMatrix builds its
			// axes from it.
			math.normalize(direction, direction);

			updateMatrix();
			// Height eases toward posY the same way. The return ends once height is at or below
			// posY, so a height that starts below posY ends on the first call.
			gunMatrix[13] -= (gunMatrix[13] - config.posY) / 1.8;

			// end returning state
			if (gunMatrix[13] <= config.posY) state = 0;
		}
	}

//------------------------------------------------------------------------------------------------------------

	public void kick()
	{
		tempColor.set(1.0f, 0.8f, 0.7f);
	
		final MatrixMath math = MatrixMath.getInstance();
		
		// On calls 1 through 10 the gun is offset against the aim by swayRange, which runs 30,
		// 18.75, 11.7 and so on. The 11th call snaps the gun to its resting offset.
		swayFrames++;
		if (swayFrames > swayLimit)
		{
			// The resting translation uses velX for height, and returnToRest then eases that
			// height toward posY.
			gunMatrix = math.setTranslation(gunMatrix, config.posX, config.velX, config.posZ);

			for (int i = 0; i < partsPerFrame; i++)
			{
				// Every part now holds a reference to the same highlightColor object.
				highlightColor.set(1.0f, 1.0f, 1.0f);
				parts[i].color = highlightColor;
			}

			startReturn();
		}
		else
		{
			gunMatrix = math.setTranslation(gunMatrix, config.posX - direction.x * swayRange,
					config.velX - direction.y * swayRange,
					config.posZ + direction.z * swayRange);

			swayRange /= 1.6;
			
			for (int i = 0; i < partsPerFrame; i++)
				parts[i].color = tempColor;
		}
	}

//------------------------------------------------------------------------------------------------------------

	public void releaseParts()
	{
		for (int i = 0; i < parts.length; i++)
			parts[i].release();
	}

//------------------------------------------------------------------------------------------------------------

	public void draw()
	{
		if (state != 0)
			for (int i = 0; i < partsPerFrame; i++)
				parts[i].draw();
	}

//------------------------------------------------------------------------------------------------------------

}
