/*
 * Simulates one thrown ball. The constructor aims it from its start point toward the camera.
 * update then moves it each frame along a unit direction scaled by a speed that decays.
 * collidesWith tests it against a screen-space swipe in view space. The ball is flagged done
 * either by explode or when update sees it reach z = -500, and in that case update returns its
 * power. The transform matrix is shared: update writes rotation and translation into it, and
 * collidesWith reads the centre back from it.
 */
package com.aldemex.velraro.paper;

import android.content.Context;
import android.os.Vibrator;

import com.app.audio.SoundManager;
import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Point3;
import com.a.a.at.MatrixMath;
import com.app.particle.ParticleManager;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;

public class Ball implements GameData{
	
	/**
	 * Speed grows by 2 for each 100 units of horizontal distance beyond 600, with 11 as the floor.
	 * At dist 800 the y term gains 80 and speed is 15. At dist 400 speed would be 7, so it is
	 * raised to 11.
	 */
	public Ball(Point3 aStartPosition, float aPower){
		position = new Point3(aStartPosition.x, aStartPosition.y, aStartPosition.z);
		leftEdge = new Point3();
		rightEdge = new Point3();
		power = aPower;
		MatrixMath.getInstance().setEulerRotation(0,0,0,position.x,position.y,position.z,transform);


		// aim the throw at the camera, arcing higher the further away it starts
		Point3 aCamPos = Camera.getInstance().getPosition();
		velocity = new Point3();
		velocity.x = -aCamPos.x - position.x;
		velocity.z = -aCamPos.z - position.z - 50;
		float dist = (float) Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
		velocity.y = 300 - position.y + ((dist - 600) / 100) * 40;
		MatrixMath.getInstance().normalize(velocity, velocity);
		speed = 11 + ((dist - 600) / 100) * 2;
		if(speed<11){speed = 11;}
		rotationX=0;rotationY=0;
		done = false;
	}
	
	/**
	 * Returns true only when the ball centre, in view space, is no deeper than positionZ. It must
	 * also lie within 10 units of the plane spanned by the two swipe rays, and inside the two end
	 * planes, each widened by 10.
	 */
	public boolean collidesWith(Geometry.Segment aSegment, float positionZ){
		// ball centre in view space
		Point3 viewCenter = new Point3();
		// Elements 12 to 14 hold the translation written by update.
		Point3 center = new Point3(transform[12], transform[13], transform[14]);
		MatrixMath.getInstance().transformPoint(center, Camera.getInstance().getViewMatrix(), viewCenter);
		if (Math.abs(viewCenter.z) > positionZ ){
			return false;
		}
		MatrixMath.getInstance().normalize(Camera.getInstance().screenToWorld((int) aSegment.startX, (int)aSegment.startY), leftEdge);
		MatrixMath.getInstance().normalize(Camera.getInstance().screenToWorld((int) aSegment.endX, (int)aSegment.endY), rightEdge);

		// normal of the plane through the swipe, then the planes bounding its two ends
		Point3 edge =  MatrixMath.getInstance().cross(leftEdge, rightEdge);
		// leftEdge and rightEdge are reassigned here, so they are only scratch values.
		leftEdge = MatrixMath.getInstance().cross(leftEdge, edge);
		rightEdge = MatrixMath.getInstance().cross(rightEdge, edge);
		
		float aCenterLine = Math.abs(viewCenter.x * edge.x + viewCenter.y * edge.y + viewCenter.z * edge.z)-10;
		if (aCenterLine > 0){
			return false;
		}		
		float aLeftBound = 10 - (viewCenter.x * leftEdge.x + viewCenter.y * leftEdge.y + viewCenter.z * leftEdge.z);
		float aRightBound = viewCenter.x * rightEdge.x + viewCenter.y * rightEdge.y + viewCenter.z * rightEdge.z + 10;
		if (aLeftBound < 0 || aRightBound < 0){
			return false;
		}

		return true;
	}
	
	public float[] getTransform(){
		return transform;
	}
	
	public Point3 getPosition(){
		return position;
	}

	/**
	 * Spawns 70 confetti particles at the current position and flags the ball done.
	 */
	public void explode(){
		SoundManager.getInstance().playSound("balldestroy",1f);
		for (int i = 0; i < 70; i++){
			ParticleManager.getInstance().addParticle("pconffeti",ParticleManager.getInstance().createFlareParticle(position));
		}
		done = true;
	}

	/**
	 * Velocity is renormalised after gravity so its length stays 1 and speed alone sets the step.
	 * Speed falls 0.08 per call, down to 1. Returns 0 until the ball reaches z = -500, then its
	 * power.
	 */
	public float update(){
		float aPower = 0f;
		rotationX+=0.2f*Math.PI/180;
		rotationY+=0.5f*Math.PI/180;
		transform = MatrixMath.getInstance().rotateX(transform,  rotationX);
		transform = MatrixMath.getInstance().rotateY(transform,  rotationY);
		position.x += velocity.x * speed;
		position.y += velocity.y * speed;
		position.z += velocity.z * speed;
		transform = MatrixMath.getInstance().setTranslation(transform,position.x,position.y,position.z);
		speed -= 0.08;
		if(speed < 1){speed = 1;}
		velocity.y -= 0.014f;
		
		MatrixMath.getInstance().normalize(velocity, velocity);


	// the ball reached the player
	if (position.z >= -500){
		Vibrator v = (Vibrator) MainActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 400 milliseconds
		if (v != null){
			v.vibrate(400);
		}
		SoundManager.getInstance().playSound("ballsound",1f);
		aPower = power;
		done = true;
		PurchaseStore.getSharedInstance().getStats().recordPickup(3,3,aPower);
	}
				
		return aPower;
	}
	
	float[] transform = new float[16];
	Point3 position;
	Point3 velocity;
	Point3 leftEdge, rightEdge;
	float rotationX, rotationY;
	float speed;
	boolean done;
	public float power;
}
