/*
 * Draws three flat background layers (front, left and right) loaded from raw mesh resources. Each
 * update slides them horizontally with the camera pitch to give a parallax effect. draw renders
 * them with alpha blending in front, left, right order.
 */
package com.game.engine.scenery;

import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.mesh.Mesh;
import com.game.engine.sprite.QuadSprite;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class Scenery implements GameData{
	/**
	 * Each resource is opened, its two leading shorts are skipped before QuadSprite reads the
	 * rest, and then it is closed. A failure to open throws, while errors on close are ignored.
	 */
	public Scenery(int frontId, int leftId, int rightId){
		DataInputStream in = null;
		try{
			in = new DataInputStream (MainActivity.resources.openRawResource(frontId));
		} catch(Exception e) {throw new RuntimeException("opening the object3D resource didn't work");}
		Mesh.readShort(in);
		Mesh.readShort(in);
		// The front quad is 3.6 by 1, and the side quads are 0.7 by 2.
		frontModel = new QuadSprite("world", in, "simple",new Geometry.Point2(3.6f,1f), new Segment(0,0,0,0));
		try {
			in.close();
		} catch (IOException e) {
		}    	

		try{
			in = new DataInputStream (MainActivity.resources.openRawResource(leftId));
		} catch(Exception e) {throw new RuntimeException("opening the object3D resource didn't work");}
		Mesh.readShort(in);
		Mesh.readShort(in);
		leftModel = new QuadSprite("world", in, "simple",new Geometry.Point2(0.7f,2f), new Segment(0,0,0,0));
		try {
			in.close();
		} catch (IOException e) {
		}

		try{
			in = new DataInputStream (MainActivity.resources.openRawResource(rightId));
		} catch(Exception e) {throw new RuntimeException("opening the object3D resource didn't work");}
		Mesh.readShort(in);
		Mesh.readShort(in);
		rightModel = new QuadSprite("world", in, "simple",new Geometry.Point2(0.7f,2f), new Segment(0,0,0,0));
		try {
			in.close();
		} catch (IOException e) {
		}	}

	// parallax: the layers follow the camera pitch at different rates
	public void update(){
		// The front layer moves 1.5 times as fast as the other two. Example: at pitch 0 it sits at
		// 0.07 * -10.714286 - 1 = -1.75, while the left layer sits at 0.07 * -7.142857 - 1.05 =
		// -1.55.
		frontX = (Camera.getInstance().pitch + 0.07f) * -10.714286f - 1;
		position.set(frontX, -1.05f);
		frontModel.setPosition(position);

		// This rate is two thirds of the front layer's, so the sides move less for each unit of
		// pitch.
		sideX = (Camera.getInstance().pitch + 0.07f) * -7.142857f - 1.05f;
		position.set(sideX, -1.01f);
		leftModel.setPosition(position);

		// The right layer tracks the left one, offset by 2.4.
		position.set(sideX + 2.4f, -1.01f);
		rightModel.setPosition(position);
	}
	
	/**
	 * Releases each of the three sprites.
	 */
	public void release(){
		frontModel.release();
		leftModel.release();
		rightModel.release();
	}

	/**
	 * Blending is enabled before drawing so the layers' alpha is respected. Later layers draw over
	 * earlier ones.
	 */
	public void draw(){
		AndroidGL20 aGl = AndroidGL20.getInstance();
		aGl.glBlendFunc(GL10.GL_SRC_ALPHA , GL10.GL_ONE_MINUS_SRC_ALPHA);
		aGl.glEnable(GL10.GL_BLEND);
		frontModel.draw(1f);				
		leftModel.draw(1f);				
		rightModel.draw(1f);				
	}	
	
	float frontX, sideX;
	Geometry.Point2 position = new Geometry.Point2();
	QuadSprite frontModel, leftModel, rightModel;
}
