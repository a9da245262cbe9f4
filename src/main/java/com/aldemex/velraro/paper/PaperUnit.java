/*
 * Drives one figure built from 20 meshes read from a raw resource, moving it along a SplinePath
 * and posing each mesh from a sampled skeleton. The stat and UV loaders must run before setPath,
 * which reads unitStats and places the unit at the path start. Each update counts down the start
 * delay and runs the current animation state. It then advances along the path by the root motion
 * and, when a clip ends, picks the next state; its return value is the power scored by a kill
 * clip. Hits arrive through nearestHit then onHit, cuts through collidesWith, burning through
 * startFire, and eating links two units through target, lifeState and die.
 */
package com.aldemex.velraro.paper;

import com.a.a.ag.LightningController;
import com.a.a.ah.SkeletalAnimation;
import com.a.a.ah.AnimationCache;
import com.game.engine.camera.Camera;
import com.a.a.at.MatrixMath;
import com.game.engine.mesh.Mesh;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.level.SplinePath;
import com.app.audio.SoundManager;
import com.app.particle.ParticleManager;
import com.app.sprite.AnimatedSprite;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class PaperUnit implements GameData, GameConstants{
	public int side;
	SplinePath path;
	PaperGroup paperGroup;
	// animation states: 0 waiting to start, 2 idle, 3 impact, 4 dying, 6 launching,
	// 7 killing, 10 eating, 11 being eaten, 13 hidden
	public int animState;
	SkeletalAnimation idleAnim;
	SkeletalAnimation currentAnim;
	float detectRange;
	public float threshold;
	float power;
	float range;
	public float unitStats[];
	public int hitUvOffsets[];
	public int fireUvOffsets[];
	public float energy;
	float animSpeed;
	/**
	 * getPosition refills and returns this one object, so a caller that keeps it sees it change on
	 * the next call.
	 */
	Geometry.Point3 positionCache;
	/**
	 * World matrix of 16 floats: slots 0-2, 4-6 and 8-10 hold the axes, and 12-14 hold the
	 * position that getPosition and collidesWith read.
	 */
	float transform[];
	float animTime;
	Geometry.Skeleton pose;
	/**
	 * Twenty meshes read in order from one resource; update binds each slot to one skeleton bone,
	 * slot 0 to the head.
	 */
	Mesh[] paperMeshes;
	int pendingAnim;
	int idleFrames;
	public int unitType;
	boolean bounced;
	Geometry.Emitter lastHit;
	int eatTimer;
	GameData.Config motion;
	
	Geometry.Point3 nearPoint;
	Geometry.Point3 farPoint;
	Geometry.Point3 pullVector;
	Geometry.Point2 texPoint;
	boolean killSoundPlayed;
	boolean hitDone;
	int mode;
	public int lifeState;
	int moveMode;
	int fireTimer;
	PaperUnit target;
	int randomChoice;
	public int hitsType6;
	public int hitsType1;
	
	public int nearestHit(AnimatedSprite sprite) {
		int minDistance = Integer.MAX_VALUE;
		// Units that are waiting, dying, hidden or in lifeState 11 are never hit; the result is
		// Integer.MAX_VALUE in that case or when every mesh returns -1.
		if(isActive() && lifeState != 11){
			for(int i = 0; i < paperMeshes.length; i++){
				int distance = paperMeshes[i].intersect(sprite.getPosition());
				if(distance!=-1){
					if(distance<minDistance){
						hitIndex = i;
						minDistance = distance;
					}
				}
			}
		}
		return minDistance;
	}
	
	
	/**
	 * Mesh index of the closest hit found by nearestHit; onHit reads its hit point, and a miss
	 * leaves the old value in place.
	 */
	int hitIndex;
	/**
	 * Copies the 15 stats of one bunch, three per unit type (threshold, power, range, as setPath
	 * reads them); bunchIndex 2 copies enemyStats entries 30 to 44.
	 */
	public void loadUnitStats(int bunchIndex) {
		for(int idx=0; idx<5; idx++){
			for(int id2=0; id2<3; id2++){
				unitStats[idx*3+id2] = enemyStats[bunchIndex*15+idx*3+id2];
			}
		}
	}
	boolean outOfRange;
	
	public PaperUnit() {}

	public PaperUnit(int rawId, String shaderName, PaperGroup paperGroup) {
		transform = new float[16];
		positionCache = new Geometry.Point3();
		nearPoint = new Geometry.Point3();
		farPoint = new Geometry.Point3();
		pullVector = new Geometry.Point3();
		texPoint = new Geometry.Point2();
		motion = new GameData.Config();
		hitUvOffsets = new int[40];
		fireUvOffsets = new int[50];
		unitStats = new float[15];
		pose = new Geometry.Skeleton();
		this.paperGroup = paperGroup;
		detectRange = 40f;
		currentAnim = null;
		DataInputStream dataStream;
		try {
			dataStream = new DataInputStream(MainActivity.resources.openRawResource(rawId));
		}
		catch (Exception exception) {
			throw new RuntimeException("opening the object3D resource didn't work");
		}
		paperMeshes = new Mesh[20];
		// The meshes are read back to back from one stream, so their order matters; only the first
		// uses the true, true flags.
		paperMeshes[0] = new Mesh(shaderName,dataStream,"paper",true,true);
		for(int i=1; i<20; i++){
			paperMeshes[i] = new Mesh(shaderName,dataStream,"paper",false,false);
		}
		
		try {
			dataStream.close();
		}
		catch (IOException exception) {
		}
		
		 // A new unit waits in state 0, inactive, until setPath gives it a delay and update counts
		 // that delay down.
		 animState = 0;
		 mode = 1;
		 moveMode = 1;
		 lifeState = 1;
		 bounced = false;
		 pendingAnim = -1;
		 energy = 0;
		 randomChoice = -1;
		 
		 hitsType6 = 0;
		 hitsType1 = 0 ;
	}

	public void playAnim(SkeletalAnimation anim, float speed, int newAnimState){
		// A null clip is ignored, leaving state and pose as they were.
		if (anim != null){ 
			animState = newAnimState;
				
			currentAnim = anim;
			// States 10 and 11 also set lifeState, and 12 sets moveMode; these values outlast
			// later clips until other code clears them. A state 2 clip becomes the fallback for
			// playIdle.
			if(animState == 11 || animState == 10)
				lifeState = animState;
			if(animState == 12)
				moveMode = animState;
			animSpeed = speed;
			if (newAnimState == 2)
				idleAnim = currentAnim; 
			animTime = (float)(0);
			// Sampling frame 0 at once keeps pose valid before the next update.
			currentAnim.sample(animTime, pose);
		}
	}


	public void startEating(PaperUnit prey) {
		// Skips a prey that is inactive or burning, and does nothing while already eating; the
		// prey goes into state 11, where update holds it.
		if(prey.isActive() && prey.mode!=5 && animState!=10 ){
			target = prey;
			playAnim(AnimationCache.getInstance().getAnimation("eatanim",unitType),(float)0.3,10);
			// The range stat becomes the eat countdown in updates, truncated, so 30.7 gives 30.
			eatTimer = (int)range;
			prey.playDeath();
			
		}
		
	}

	/**
	 * Builds the world matrix. Slots 4 to 7 are a fixed up axis, slots 8 to 11 the normalized
	 * (dirX, 0, dirZ) heading, and slots 0 to 2 are up crossed with heading. A heading of (0,0,1)
	 * gives (1,0,0). dirX and dirZ must not both be 0, or the division gives NaN. SplinePath
	 * fills the Config: x, y, z are the path point, dirX and dirZ the heading's x and z, animSpeed
	 * the clip speed, and travel the step to walk.
	 */
	public void applyMotion(GameData.Config motionState) {
		
		transform[4] = 0;
		transform[5] = 1;
		transform[6] = 0;
		transform[7] = 0;
		
		double distance = Math.sqrt(motionState.dirX*motionState.dirX+motionState.dirZ*motionState.dirZ);
		transform[8] = (float)(motionState.dirX/distance);
		transform[9] = 0;
		transform[10] = (float)(motionState.dirZ/distance);
		transform[11] = 0;
		
		transform[0] = transform[5]*transform[10]-transform[6]*transform[9];
		transform[1] = transform[6]*transform[8]-transform[4]*transform[10];
		transform[2] = transform[4]*transform[9]-transform[5]*transform[8];
		transform[3] = 0;
		// With the up axis fixed at (0,1,0), the pose root's y only lifts the position; x and z
		// come straight from the path.
		transform[12] = motionState.x+pose.root.y*transform[4];
		transform[13] = motionState.y+pose.root.y*transform[5];
		transform[14] = motionState.z+pose.root.y*transform[6];
		
	
		transform[15] = 1;
		
	}

	public void onHit(Geometry.Emitter emitter) {
		
		// A burning unit (mode 5) takes no damage and no face change, but it still sprays
		// particles and plays the impact clip.
		if(mode != 5){
			lastHit = emitter;
			
			if(side == 0){
				// Humans take the weapon's human damage (accelZ) and the other side its zombie
				// damage (accelY). The total is capped at threshold, so a later test for energy ==
				// threshold means the unit is at full damage.
				energy += lastHit.accelZ;			
			}else{
				energy += lastHit.accelY;
			}

			if(energy > threshold)
				energy = threshold;
			

			if(lastHit.kind == 0 || lastHit.kind == 3 
					|| lastHit.kind == 4 
					|| lastHit.kind == 2 || lastHit.kind == 7){
				
				// nextInt(1) yields 0, so row 0 is used below threshold. The hit that reaches
				// threshold picks row 0 or 1, and later hits move it to row 2 or 3, the last rows.
				if(energy < threshold){
					randomChoice = MainActivity.random.nextInt(1);
				}else if(energy == threshold && randomChoice == -1){
					randomChoice = MainActivity.random.nextInt(2);
				}else{
					if(randomChoice <=1)
						randomChoice+=2;
				}
				
				// Each row holds 5 unit types of (x,y) pairs. For example, randomChoice 3 with
				// unitType 4 gives pair 19, which is entries 38 and 39, the end of hitUvOffsets.
				int hitUvIndex = randomChoice*5 + unitType;
				int xPos = hitUvOffsets[hitUvIndex<<1];
				int yPos =  hitUvOffsets[(hitUvIndex<<1)+1];
				
				Geometry.Point2 texPoint = new Geometry.Point2(xPos, yPos);
				
				paperMeshes[0].setUvOffset(texPoint);
			}	
		}
		
		
		// hitIndex comes from the latest nearestHit, so that call must come before onHit for the
		// particles to start at the struck mesh.
		Geometry.Point3 position = paperMeshes[hitIndex].getHitPoint();
		for (int i = 0; i < 80; i++) {	
			String particle = "pconffeti";
			if(side == 0)particle = "pconfettihuman";
			ParticleManager.getInstance().addParticle(particle, ParticleManager.getInstance().createFlareParticle(position));
		}

		playAnim(AnimationCache.getInstance().getAnimation("impactanim",unitType), (float)0.4, 3);
	
	}
	
	/**
	 * Turns the unit the way applyMotion does but leaves the position; update uses it to face the
	 * prey along pullVector, and a zero x and z gives NaN.
	 */
	public void faceDirection(Geometry.Point3 levelPoint) {

		transform[4] = 0;
		transform[5] = 1;
		transform[6] = 0;
		transform[7] = 0;

		double distance = Math.sqrt(levelPoint.x*levelPoint.x+levelPoint.z*levelPoint.z);
		transform[8] = (float)(levelPoint.x/distance);
		transform[9] = 0;
		transform[10] = (float)(levelPoint.z/distance);
		transform[11] = 0;
		
		transform[0] = transform[5]*transform[10]-transform[6]*transform[9];
		transform[1] = transform[6]*transform[8]-transform[4]*transform[10];
		transform[2] = transform[4]*transform[9]-transform[5]*transform[8];
		transform[3] = 0;		
	}
	
	public void setPath(SplinePath pathData) {
		path = pathData;
		unitType = path.kind;
		
		// Only path kind 0 is side 0, the side onHit damages with accelZ; every other kind is side
		// 1.
		if (unitType == 0){
			side = 0;
		}else{
			side = 1;
		}
		path.seekStart(motion);
		idleFrames = path.length;
		
		// Stats come from unitStats, so loadUnitStats must run before setPath. idleFrames
		// delays the start by the path length.
		threshold = unitStats[unitType*3];
		power =  unitStats[unitType*3+1];
		range =  unitStats[unitType*3+2];
		
		applyMotion(motion);
	}
		

	public boolean collidesWith(Geometry.Segment swipe, float depth) {
		if(isActive() && lifeState != 11){
			MatrixMath math = MatrixMath.getInstance();
			Geometry.Point3 position = new Geometry.Point3();
			math.transformVector(new float[]{transform[12], transform[13], transform[14]}, Camera.getInstance().getViewMatrix(), position);
			
			outOfRange = false;
			
			// position is now in view space; a unit deeper than depth sets outOfRange and cannot
			// be cut.
			if(Math.abs(position.z) > depth){
				outOfRange = true;
				return false;
			}
			
			// The swipe's two screen ends become unit rays, and their cross product is the normal
			// of the plane the cut sweeps.
			math.normalize(Camera.getInstance().screenToWorld((int)swipe.startX, (int)swipe.startY), nearPoint);
			math.normalize(Camera.getInstance().screenToWorld((int)swipe.endX, (int)swipe.endY), farPoint);
			
			Geometry.Plane plane = MatrixMath.getInstance().normalizedCross(
					nearPoint, farPoint);
			
			Geometry.Point3 viewVec = math.cross(nearPoint, farPoint);
			// Crossing each ray with that normal gives an edge normal inside the cut plane; the
			// two dot tests below keep only units between the edges, with 10 units of slack.
			nearPoint = math.cross(nearPoint, viewVec);
			farPoint = math.cross(farPoint, viewVec);
	
			float d = 10-(position.x*nearPoint.x+position.y*nearPoint.y+position.z*nearPoint.z);
	
			if(d < 0)
				return false;
			 
			d = position.x*farPoint.x+position.y*farPoint.y+position.z*farPoint.z+10;
	
	
			if(d < 0)
				return false;
			
			float dx = position.x*plane.x+position.y*plane.y+position.z*plane.z;
	
			
			// When the cut plane faces mostly along x and the unit lies behind it, the caller's
			// swipe is reversed in place, so the segment object is changed after this call.
			if(Math.abs(plane.x) > 0.75){
				if(dx < 0){
					float temp = swipe.startX;
					swipe.startX = swipe.endX;
					swipe.endX = temp;
					temp = swipe.startY;
					swipe.startY = swipe.endY;
					swipe.endY = temp;
				}
			}
				
			boolean collided = false;
			for(int i = 0; i < 20; i++){
				Mesh mesh = paperMeshes[i];
				
				// Each mesh that clip cuts spawns a particle at every vertex the cut added.
				if (mesh.clip(swipe)){

					int vertexCount = mesh.getAddedVertexCount();
					collided = true;
					for (int j = 0; j < vertexCount; j++){
						
						Geometry.Point3 point = mesh.getVertex(j);
							String particle = "pconffeti";
							if(side == 0)particle = "pconfettihuman";				
							ParticleManager.getInstance().addParticle(particle, ParticleManager.getInstance().createFlareParticle(point));
					}
					
				}
			}
			
			if (collided)
				for(int i = 0; i < 20; i++){
					// A mesh already marked disposed stays that way; the others take their
					// isFlipped result.
					if(!paperMeshes[i].disposed)
						paperMeshes[i].disposed = paperMeshes[i].isFlipped();
				}
			
			// Runs whenever the unit is in range, even without a cut. Original area 40 over area 9
			// gives about 4.4, which kills the unit.
			if(paperMeshes[0].disposed || paperMeshes[0].originalArea/paperMeshes[0].area > 4){
				die();
			}
			return collided;
		}
		return false;
	}
	
	public boolean isWithin(Geometry.Point3 point, float radius) {
		boolean res = false;
		// Any active unit within radius catches fire; the returned boolean only reports that it
		// did.
		if(isActive() && MatrixMath.getInstance().distance3D(point, getPosition()) < radius){
			startFire();
			res = true;
		}
			
		return res;
	}

	
	public float[] getTransform() {
		return transform;
	}
	
	public SplinePath getPath() {
		return path;
	}
	
	public boolean canReach(PaperUnit other) {
		
		boolean res = false;
		if(isActive())
			if(animState != 3){
				float distance = MatrixMath.getInstance().distance3D(other.getPosition(), getPosition());
				// Two units reach each other when their distance is below the sum of both detect
				// ranges, 80 with the default 40; a unit in impact never reaches.
				if(other.detectRange + detectRange > distance)
					res = true;
			}
			
		return res;
	}

	public void loadHitUvOffsets(int bunchIndex) {

		for(int i=0; i<40; i++){
			
			// Takes 40 values per bunch, kept as they are in resolution mode 1 and otherwise
			// halved by integer division, so 37 becomes 18.
			hitUvOffsets[i] =  (MainActivity.resolutionMode == 1)? spawnTable[bunchIndex*40+i] : spawnTable[bunchIndex*40+i] / 2;
		}
		
	}
	
	public void reset(){

		// Puts the unit back at the path start with no damage, fresh meshes and default modes;
		// animState is left to the caller.
		path.seekStart(motion);
		applyMotion(motion);
		energy = 0;
		randomChoice = -1;
		
		for (int i =0; i< 20; i++)
			paperMeshes[i].reset();
		
		bounced = false;
		
		mode = 1;
		moveMode = 1;
		lifeState = 1;
	}

	public void loadFireUvOffsets(int bunchIndex) {

		for(int i=0; i<50; i++){
			
			// Same scaling as the hit rows, with 50 values per bunch.
			fireUvOffsets[i] =  (MainActivity.resolutionMode == 1)? spawnTableExt[bunchIndex*50+i] : spawnTableExt[bunchIndex*50+i] / 2;
		}
		
	}

	public boolean isActive() {
		// Waiting (0), dying (4) and hidden (13) units are skipped by hits, reach and fire.
		return animState!=4 && animState!= 0 && animState!=13;
	}

	
	public float update(int frameTime) {
		
		float killedNumber = 0;
		// The path state is read before the state logic, so events and the start clip use this
		// frame's point.
		IntRect effect = path.getState(); 
		
		if(animState != 13){
			if(animState ==  0){
				// While waiting, the unit neither animates nor moves; the first update with
				// idleFrames at 1 or less picks the start clip.
				idleFrames--;
				if(idleFrames > 0)
					return killedNumber;
					
				idleFrames = 0;
				
				// Event 6 starts in move mode 12 at speed 1 with a ground sound; otherwise the
				// unit idles at speed -1, which means the path's own speed.
				if(effect.event  == 6){
					playAnim(AnimationCache.getInstance().getAnimation(effect.animation,unitType),(float)1 ,12);
					SoundManager.getInstance().playSound("groungsound", 1);
				}
				else
					playAnim(AnimationCache.getInstance().getAnimation(effect.animation,unitType), -1, 2);
					
				// A unit that came back after dying returns to the path start for another run.
				if (bounced)
					reset();
					
			}else if (animState == 10){
					
					eatTimer--;
					if(eatTimer < 0)
						eatTimer = 0;
	
					Geometry.Point3 position = target.getPosition();
					Geometry.Point3 thisPose = getPosition();
					pullVector.set(position.x-thisPose.x, position.y-thisPose.y, position.z-thisPose.z);
					
					ParticleManager.getInstance().addParticle("pconfettihuman", ParticleManager.getInstance().createFlareParticle(position));
					ParticleManager.getInstance().addParticle("pconfettihuman", ParticleManager.getInstance().createFlareParticle(thisPose));
					
				}else if (animState == 6){
					// Launch drops one part while animTime is inside (3,4); hitDone stops a second
					// drop if two steps land in that window.
					if(animTime > 3 && animTime < 4 && !hitDone){
						paperGroup.addPart(getPosition(), power);
						hitDone = true;
					}
					
				}
				else if(animState == 7){
					// The kill clip pays out its power once, between frames 9 and 10, and records
					// the pickup.
					if(animTime > 9 && animTime < 10 && !killSoundPlayed){
						killedNumber = power;
						SoundManager.getInstance().playSound("ballsound", 1);
						killSoundPlayed = true;
						PurchaseStore.getSharedInstance().getStats().recordPickup(unitType,side,killedNumber);
					}
				}
				
				// Events 2 and 3 fire only on a forward path while idle. nextInt(100) gives 0 to
				// 99 and the test is chance <= eventValue, so eventValue 25 succeeds on 26 of 100
				// values.
				if (effect.point!= -1){
					pendingAnim = effect.animation;
					if(effect.event == 2 && path.direction == 0 && animState ==  2){
						int chance = (MainActivity.random.nextInt(100));
						if((float)chance <= effect.eventValue)
							launch();
					
					}else if(effect.event == 3 && path.direction == 0 && animState ==  2){
						int chance = (MainActivity.random.nextInt(100));
						if((float)chance <= effect.eventValue)
							playKill();
						
					}
				}
		
				// Comparing the root's z before and after sampling gives the root motion that
				// walks the unit along the path.
				float x = pose.root.z;
				currentAnim.sample(animTime, pose);
				paperMeshes[0].setTransform(pose.head, transform);
				paperMeshes[1].setTransform(pose.torso, transform);
				paperMeshes[2].setTransform(pose.leftHand, transform);
				paperMeshes[3].setTransform(pose.leftArm, transform);
				paperMeshes[4].setTransform(pose.rightHand, transform);
				paperMeshes[5].setTransform(pose.rightArm, transform);
				paperMeshes[6].setTransform(pose.leftFoot, transform);
				paperMeshes[7].setTransform(pose.leftLeg, transform);
				paperMeshes[8].setTransform(pose.rightFoot, transform);
				paperMeshes[9].setTransform(pose.rightLeg, transform);
				paperMeshes[10].setTransform(pose.shoulderL, transform);
				paperMeshes[11].setTransform(pose.chest, transform);
				paperMeshes[12].setTransform(pose.pelvis, transform);
				paperMeshes[13].setTransform(pose.neck, transform);
				paperMeshes[14].setTransform(pose.kneeL, transform);
				paperMeshes[15].setTransform(pose.shoulderR, transform);
				paperMeshes[16].setTransform(pose.kneeR, transform);
				paperMeshes[17].setTransform(pose.hipL, transform);
				paperMeshes[18].setTransform(pose.waist, transform);
				paperMeshes[19].setTransform(pose.hipR, transform);			
				
				motion.travel = (pose.root.z-x);
				
				if(moveMode == 12) motion.travel = 0;
				
				path.advance(motion);
				applyMotion(motion);
				
				if(animState == 10)
					faceDirection(pullVector);
				
				// Speed -1 follows the path's animSpeed; in both cases the step is scaled by 0.75.
				if(animSpeed == -1) animTime+=motion.animSpeed*0.75f;
				else  animTime+=animSpeed*0.75f;
					
				// A clip ends once animTime reaches its last frame index, and the state decides
				// what plays next.
				if(animTime >= (currentAnim.frameCount-1)){
					if (animState == 3){
						// A fatal impact kills the unit and counts hits of kinds 6 and 1. A
						// surviving eater resumes eating, move mode 12 goes to the kill clip, and
						// any other unit goes idle.
						if(energy >= threshold){
							die();
							if(lastHit.kind == 6)
								hitsType6++;
							else if(lastHit.kind == 1)
								hitsType1++;
						}else if(lifeState == 10){
							startEating(target);
							SoundManager.getInstance().playSound("eatsound", (float)1);
						}else if(moveMode == 12)
							 playKill();
						else
							playIdle();
					}else if (animState == 4){
							// A dying eater frees its prey by clearing the prey's lifeState.
							if(lifeState == 10)
								target.lifeState = 0;
							
							// path.speed counts remaining returns. Move mode 12 waits a random 20
							// to 299 updates when nextInt(280) returns 0 to 279.
							if(path.speed > 0){
								path.speed--;
								bounced = true ;
								animState = 0;
								if(moveMode == 12)
									idleFrames = MainActivity.random.nextInt(280)+20;
							}else{
								animState = 13;
							}
					}else if(animState == 7){
							// Setting state 1 first lets playKill's guard pass, so the kill clip
							// restarts.
							animState = 1;
							playKill();
					}else if(animState == 6)
							playIdle();
					else if(animState == 10){
						// After the countdown the prey dies. While the prey is neither burning nor
						// hidden the eat clip loops; otherwise the eater gives up.
						if (eatTimer == 0){
							playIdle();
							target.die();
							lifeState = 0 ;
						}else if(target.mode!=5&&target.animState!=13)
							resetAnim();
						else{
							playIdle();
							lifeState = 0;
						}
					}else if(animState == 11)
							animTime = (float)(currentAnim.frameCount-2);
					else if (animState == 12){
							playKill();
					}else if (pendingAnim != -1 && animState == 2)
							playPendingAnim();
					else	
							resetAnim();
				}
				
				if(mode == 5){
					
					float particleMult = 50;
					// Flames rise 50 units along the head's y axis, or start at the head itself
					// once the head is cut off.
					if(paperMeshes[0].disposed || paperMeshes[0].originalArea/paperMeshes[0].area > 4)
						particleMult = 0;
					
					Geometry.Point3 particlePos = paperMeshes[0].getPosition();
					particlePos.x+=pose.head.yAxis.x*particleMult;
					particlePos.y+=pose.head.yAxis.y*particleMult;
					particlePos.z+=pose.head.yAxis.z*particleMult;
					ParticleManager.getInstance().addParticle("pfire",ParticleManager.getInstance().createBubbleParticle(particlePos));
		
					fireTimer--;
					// At 0 the unit dies and leaves burning mode; every tenth tick the face moves
					// to the next fire row.
					if(fireTimer <= 0){
						die();
						mode = 1 ;
						fireTimer = 0;
						
					}
					else if(fireTimer%10 == 0){
	
						// The row is (50 - fireTimer) / 10, so fireTimer 40 gives row 1 and 10
						// gives row 4; row 4 with unitType 4 is pair 24, entries 48 and 49, the
						// end of fireUvOffsets.
						int fireUvIndex = (50-fireTimer)/10*5 + unitType;
						int xPos = fireUvOffsets[(fireUvIndex<<1)];
						int yPos =  fireUvOffsets[(fireUvIndex<<1)+1];
						texPoint.set(xPos, yPos);
						
						paperMeshes[0].setUvOffset(texPoint);
					}
					
				}
				
				// pick the shader matching the current lighting
				for(int i = 0; i < 20; i++){
					if(LightningController.getInstance().state == 1)
						paperMeshes[i].setShader("paperflash");
					else if(LightningController.getInstance().state == 2)
						paperMeshes[i].setShader("paperdark");
					else if(LightningController.getInstance().state == 3)
						paperMeshes[i].setShader("paperred");
					else
						paperMeshes[i].setShader("paper");
				}
			}
		return killedNumber;
	}

		
	public void die(){
		// The state 4 guard makes die run only once per death.
		if(animState != 4){
			switch(side){
				case 0:
					if(lifeState == 11)
						animState = 13;
					break;
						
				case 1:
					// A dying eater sends a prey that is active and not burning back to idle.
					if(lifeState == 10 && (target.mode!=5 && target.isActive()))
						target.playIdle();
					break;
					
			}
			
	    	// Every death is recorded with the unit's world position.
	    	PurchaseStore.getSharedInstance().getStats().recordKill(side,unitType,transform[12],transform[13],transform[14]);
			
			// An eaten human (11) is hidden (13) instead of playing the death clip.
			if(animState != 13)
				playAnim(AnimationCache.getInstance().getAnimation("deadanim",unitType), (float)0.3, 4);
	    }
	}
	public boolean isEating(){
		return (animState == 10);
	}
	
	public boolean isDead(){
		// True only in state 11, the being-eaten state that playDeath sets.
		return (animState == 11);
	}

	public void playDeath(){
		if(animState != 11)
			playAnim(AnimationCache.getInstance().getAnimation("deadanim",unitType), (float)0.3, 11);
	}

	public void launch() {
		if(animState != 6){
			playAnim(AnimationCache.getInstance().getAnimation("launchpaperanim",unitType), (float)0.5, 6);
			SoundManager.getInstance().playSound("attacksound", (float)1);
			hitDone = false;
		}
	}
	
	public void playKill() {
		if(animState != 7){
			playAnim(AnimationCache.getInstance().getAnimation("killanim",unitType), (float)0.5, 7);
			killSoundPlayed = false;
		}
	}
	
	public Geometry.Point3 getPosition() {
		positionCache.x = transform[12];
		positionCache.y = transform[13];
		positionCache.z = transform[14];
		
		return positionCache;
	}

	public void startFire(){
		if(mode != 5){
			
			// Starts a 50-update burn and shows row 0 of the fire faces on all 20 meshes.
			fireTimer = 50;
	
			int fireUvIndex = unitType;
			int xPos = fireUvOffsets[(fireUvIndex<<1)];
			int yPos =  fireUvOffsets[(fireUvIndex<<1)+1];
			Geometry.Point2 texPoint = new Geometry.Point2(xPos, yPos);
			
			for (int i = 0; i < 20; i++)
				paperMeshes[i].setUvOffset(texPoint);
			
			mode = 5;
		}
	}


	public boolean isFireStarted() {
		// True only until the first burning update decrements fireTimer.
		return fireTimer == 50;
	}
	
	public void playPendingAnim(){
		// A pending clip plays as idle (state 2) at path speed and is then cleared.
		playAnim(AnimationCache.getInstance().getAnimation(pendingAnim,unitType), (float)-1, 2);
		pendingAnim = -1;
	}
	
	public void playIdle(){
		if(pendingAnim != -1){
			playPendingAnim();
		}
		else
			playAnim(idleAnim, (float)-1, 2);
	}

	public void resetAnim(){

		// Restarts the current clip without changing state, which makes it loop.
		animTime = (float)(0);
		currentAnim.sample(animTime, pose);
	}

	
	public void disposeMeshes(){
		for (int i = 0; i < 20; i++){
			paperMeshes[i].dispose();
		}
	}	
	
	public void draw() {
		if(animState != 0 && animState != 13){
			// Mesh 0 only gets renderShadow here; meshes 1 to 19 draw with face culling off, and
			// waiting or hidden units draw nothing.
			paperMeshes[0].renderShadow();
			
			AndroidGL20.getInstance().glDisable(GL10.GL_CULL_FACE);		
			for(int i=1; i<20; i++)
				paperMeshes[i].draw(i==19,i==1);
		}
	}
	
}
