/*
 * Models one thrown projectile and its explosion. A path rocket, from the first constructor,
 * copies its position from a point list for 30 updates while spinning, then sits and may pulse in
 * scale. If config.depth is above zero, after that delay it grows for 20 updates and explodes. The
 * second constructor makes a rocket that explodes at once with radius 400. update builds
 * worldMatrix from baseMatrix, the per-phase scale, the spin and the position, while checkHit,
 * checkNearHit and explode can end the flight early; update and both checks return at once once
 * exploded is set.
 */
package com.aldemex.velraro.weapons;

import android.content.Context;
import android.os.Vibrator;

import com.a.a.at.MatrixMath;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.app.audio.SoundManager;
import com.app.particle.ParticleManager;
import com.aldemex.velraro.MainActivity;

public class Rocket implements GameData
{
//------------------------------------------------------------------------------------------------------------

	Geometry.Sprite config;
	/**
	 * Must hold at least 30 points, since phase 0 reads indexes 0 to 29.
	 */
	Geometry.Point3[] positions;

	/**
	 * Base size: 1, or 1.5 for kind 6 and 2 for kind 5.
	 */
	float scale;
	Geometry.Point3 position;
	float rotation;

	float[] baseMatrix;
	float[] worldMatrix;
	float[] resultMatrix;
	float[] scaleMatrix;

	/**
	 * phase is 0 on the path, 1 traveling, 2 growing. index is a counter reused by each phase, and
	 * frame is the model frame.
	 */
	int phase;
	int index;
	int frame;

	/**
	 * Zero except during the countdown from phase 1 to phase 2.
	 */
	int delayFrames;
	boolean exploded;

//------------------------------------------------------------------------------------------------------------

	public Rocket(Geometry.Point3[] pathPoints, Geometry.Sprite params)
	{
		config = params;
		positions = pathPoints;

		baseMatrix = new float[16];
		worldMatrix = new float[16];
		resultMatrix = new float[16];
		scaleMatrix = new float[16];

		MatrixMath.getInstance().setEulerRotation(0.0f, 0.0f, 0.0f, config.x, config.y, config.width, baseMatrix);

		scale = 1.0f;
		
		if (config.index == 6) 
			scale = 1.5f;
		else if (config.index == 5) 
			scale = 2.0f;

		phase = 0;
		index = 0;
		frame = 0;
		position = new Geometry.Point3();
		exploded = false;
	}

//------------------------------------------------------------------------------------------------------------

	public Rocket(Geometry.Point3 hitPosition)
	{
		// A fresh Sprite whose only value set here is height, the blast radius.
		config = new Geometry.Sprite();
		position = new Geometry.Point3(hitPosition.x, hitPosition.y, hitPosition.z);

		baseMatrix = new float[16];
		worldMatrix = new float[16];
		resultMatrix = new float[16];
		scaleMatrix = new float[16];

		config.height = 400.0f;

		// Sound, vibration and particles happen immediately, during construction.
		explode();
	}

//------------------------------------------------------------------------------------------------------------

	public void update(int gridSize, int gameTime)
	{
		if (exploded) return;

		// animate the rocket by position or by scale factor
		float xScale = 1.0f;
		float yScale = 1.0f;
		float zScale = 1.0f;

		// frame advances on game times divisible by 4 and wraps at gridSize, so with 3 frames it
		// goes 0, 1, 2, 0.
		if (gameTime % 4 == 0)
		{
			frame++;
			if (frame >= gridSize) frame = 0;
		}

		// when fired, follow the given path
		if (phase == 0)
		{
			// the rocket turns a little every frame
			rotation += (MainActivity.random.nextInt(39) + 1) * Math.PI / 180.0;
			// Spin grows by 1 to 39 degrees, in radians, per update. Position jumps to the next
			// path point with no blending.
			position.x = positions[index].x;
			position.y = positions[index].y;
			position.z = positions[index].z;

			index++;

			// The delay is loaded here, and the countdown below takes one off in this same update.
			// So depth 5 reaches phase 2 four updates later and depth 1 at once. Depth 0 never
			// starts the countdown, which leaves the rocket in phase 1 until something else
			// explodes it.
			if (index >= 30)
			{
				delayFrames = (int)config.depth;
				index = 0;
				phase = 1;
			}
		}

		// while traveling, just animate
		else if (phase == 1)
		{
			if (config.index == 0 || config.index == 2 || config.index == 1)
			{
				// Kinds 0, 1 and 2 cycle through 20 scaleFactors entries.
				zScale = scaleFactors[index];

				index++;
				if (index >= 20) index = 0;
			}
		}

		// start exploding
		else if (phase == 2)
		{
			// index 0 to 19 gives a factor of 1.0 to 2.9: on x for kinds 1 and 2, on y for kinds 0
			// and 1.
			if (config.index == 2 || config.index == 1) xScale = 1.0f + index * .1f;
			if (config.index == 0 || config.index == 1) yScale = 1.0f + index * .1f;

			index++;

			// after twenty frames of growing, explode
			if (index == 20) explode();
		}

		// once the delay has run out, start exploding
		if (delayFrames != 0)
		{
			delayFrames--;

			if (delayFrames == 0)
			{
				index = 0;
				phase = 2;
			}
		}
		
		final MatrixMath math = MatrixMath.getInstance();
		
		// zScale scales all three axes, while xScale and yScale scale only their own. For scale 2,
		// kind 1, phase 2 at index 10, the factors are 4, 4 and 2.
		math.setScale(xScale * (scale * zScale), yScale * (scale * zScale), zScale * scale, scaleMatrix);
		math.multiplyMatrices(baseMatrix, scaleMatrix, worldMatrix);  // scale the rocket up first
		worldMatrix = math.rotateY(worldMatrix, rotation);  // rotate to the correct place
		worldMatrix = math.setTranslation(worldMatrix, position.x, position.y, position.z); // move to the current position
	}

//------------------------------------------------------------------------------------------------------------

	public void checkHit(Geometry.Point3 rocketPosition, float rocketRange)
	{
		if (exploded) return;

		// Full 3D distance. A projectile exactly at the range does not explode.
		float check = MatrixMath.getInstance().distance3D(rocketPosition, position);
		if (check < rocketRange) explode();
	}

//------------------------------------------------------------------------------------------------------------

	public float[] getMatrix() {return worldMatrix;}

//------------------------------------------------------------------------------------------------------------

	public void checkNearHit(Geometry.Point3 unitPosition, float range)
	{
		if (exploded) return;
		// only while traveling
		if (phase != 1) return;

		// Heights are zeroed, so only ground-plane distance counts.
		Geometry.Point3 a = new Geometry.Point3(unitPosition.x, 0.0f, unitPosition.z);
		Geometry.Point3 b = new Geometry.Point3(position.x, 0.0f, position.z);
		
		float check = MatrixMath.getInstance().distance3D(a, b);

		// close enough on the ground plane: explode
		if (check < range) explode();
	}

//------------------------------------------------------------------------------------------------------------

	public float[] getRenderMatrix()
	{
		// This local shadows the scaleMatrix field. The result goes into resultMatrix, so each
		// call overwrites the array the previous call returned.
		float[] scaleMatrix = new float[16];
		
		final MatrixMath math = MatrixMath.getInstance();
		
		// A scale of 2 renders at 0.2 times worldMatrix.
		math.setScale(scale / 10.0f, scale / 10.0f, scale / 10.0f, scaleMatrix);
		math.multiplyMatrices(worldMatrix, scaleMatrix, resultMatrix);
		return resultMatrix;
	}

//------------------------------------------------------------------------------------------------------------

	public Geometry.Point3 getPosition() {return position;}

//------------------------------------------------------------------------------------------------------------

	public float getRadius() {return config.height;}

//------------------------------------------------------------------------------------------------------------

	public void explode()
	{
		SoundManager.getInstance().playSound("explosionsound", 1.0f);
		
		//vibrate
		Vibrator vibrator = (Vibrator) MainActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
	    if (vibrator != null) {
	    	vibrator.vibrate(400);
	    }

			// Kind 6 gets 50 burst particles and other kinds 25 sparks, each stepped 1 unit
			// further along -z. Then come 70 smoke particles at the position.
			if (config.index == 6) 
			{
				for (int i = 0; i < 50; i ++)
				{
					ParticleManager.getInstance().addParticle("pfire", ParticleManager.getInstance().createBurstParticle(new Geometry.Point3(position.x, position.y, position.z - i * 1.0f)));	
				}
			}
			else
			{
				for (int i = 0; i < 25; i ++)
				{	
					ParticleManager.getInstance().addParticle("pfire", ParticleManager.getInstance().createSparkParticle(new Geometry.Point3(position.x, position.y, position.z - i * 1.0f)));
				}
			}
			for (int i = 0; i < 70; i ++)
			{
				ParticleManager.getInstance().addParticle("pconfettiworld", ParticleManager.getInstance().createSmokeParticle(position));
			}
		
		// updateProjectiles reads this flag to count hits and remove the rocket.
		exploded = true;
	}

//------------------------------------------------------------------------------------------------------------

}
