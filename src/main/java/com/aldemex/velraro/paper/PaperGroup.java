/*
 * Keeps one shared paper mesh and a list of Ball parts, and draws, hit-tests and updates each part
 * by loading that part's transform into the mesh before using it. The constructor reads the mesh
 * once from a raw resource. addPart adds parts, updateParts advances them and drops finished ones,
 * and clearParts empties the list. nearestHit and collidesWith record selectedIndex, which
 * explodeSelected and getSelectedPosition then read, so a hit has to come first.
 */
package com.aldemex.velraro.paper;

import com.a.a.ag.LightningController;
import com.game.engine.mesh.Mesh;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.app.sprite.AnimatedSprite;
import com.aldemex.velraro.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaperGroup implements GameData{

	/**
	 * One mesh serves every part; each use first loads a part's transform, so the last part
	 * processed leaves its matrix in the mesh.
	 */
	Mesh paperMesh;

	public List<Ball> paperParts;
	/**
	 * Index of the part chosen by nearestHit or collidesWith; nearestHit sets it to -1 when
	 * nothing is hit.
	 */
	public int selectedIndex;
	
	public PaperGroup(int rawId, String shaderName) {
		DataInputStream dataStream;
		try {
			dataStream = new DataInputStream(MainActivity.resources.openRawResource(rawId));
		}
		catch (Exception except) {
			throw new RuntimeException("opening the object3D resource didn't work");
		}
		// skip the two header values before the mesh data
		Mesh.readShort(dataStream);
		Mesh.readShort(dataStream);
		paperMesh = new Mesh(shaderName,dataStream,"paper",true,false);

		paperParts = new ArrayList<Ball>();
		
		try {
			dataStream.close();
		}
		catch (IOException exception) {
		}
	}

	public int nearestHit(AnimatedSprite sprite) {
		
		// Stays Integer.MAX_VALUE when no part is hit, and that is what callers get back, with
		// selectedIndex -1.
		int minDistance = Integer.MAX_VALUE;
		selectedIndex = -1;
		
		for(int i=0; i<paperParts.size(); i++){
			paperMesh.setViewMatrix(paperParts.get(i).getTransform());
			
			int distance = paperMesh.intersect(sprite.getPosition());
			// intersect returning -1 counts as a miss; among hits the smallest distance wins, and
			// a tie keeps the earlier part.
			if(distance!=-1){
				if(distance<minDistance){
					minDistance = distance;
					selectedIndex = i;
				}
			}
		}
		
		return minDistance;
	}


	public void dispose() {
		if (paperMesh != null){
		paperMesh.dispose();
		}
	}

	public void addPart(Geometry.Point3 position, float power) {
		paperParts.add(new Ball(position, power));
		
	}


	public boolean collidesWith(Geometry.Segment swipe, float depth) {
		boolean collided = false;
		// Every colliding part explodes, not just the first; selectedIndex ends on the last part
		// that collided.
		for(int i=0; i<paperParts.size(); i++){
			if(paperParts.get(i).collidesWith(swipe, depth)){
				selectedIndex=i;
				paperParts.get(i).explode();
				collided = true;
			}
		}
		return collided;
	}


	public void clearParts() {
		paperParts.clear();
	}


	public float updateParts() {
		float killedNumber = 0;
		
		for(int i = 0; i < paperParts.size(); i++){
			Ball ball = paperParts.get(i);
			
			killedNumber+=ball.update();
		
			if(ball.done){
				// Decrementing i after the removal keeps the loop from skipping the element that
				// shifts into slot i.
				paperParts.remove(i);
				i--;
			}
		}	
		return killedNumber;
	}


	public void explodeSelected() {
		// Needs selectedIndex to name a current part, as set by a hit since the last removal.
		paperParts.get(selectedIndex).explode();
	}


	public Geometry.Point3 getSelectedPosition() {
		return paperParts.get(selectedIndex).getPosition();
		
	}

	public void draw() {
		if(paperParts.size() == 0)
			return;
		
		// The shader is picked once per draw from the lightning state (1, 2 or 3, anything else
		// plain) and applies to every part.
		if(LightningController.getInstance().state == 1)
			paperMesh.setShader("paperflash");
		else if(LightningController.getInstance().state == 2)
			paperMesh.setShader("paperdark");
		else if(LightningController.getInstance().state == 3)
			paperMesh.setShader("paperred");
		else
			paperMesh.setShader("paper");
		
		for(int i=0; i<paperParts.size(); i++){
			paperMesh.setViewMatrix(paperParts.get(i).getTransform());
			paperMesh.render();
		}
		
		
	}
}
