/*
 * Tracks one touch as a state code: 1 while pressed, 2 once dragged more than 30 scaled pixels,
 * and 5 after 20 ticks held still. release turns 2 into 3, 5 into 6 and anything else into 4, and
 * marks the shared scene stroke finished.
 */
package com.game.engine.input;

import com.game.engine.common.GameData;
import com.game.engine.scene.GameScene;
import com.game.engine.input2.OrientationSensor;
import com.aldemex.velraro.MainActivity;

public class ThrowController implements GameData {
	public ThrowController(){
		tracker = new OrientationSensor();
	}

	public void reset(){
		timer = 0;
		state = 1;		
	}

	public void begin(Vec2 aStart){
		endPoint = aStart; startPoint = aStart;
		released = false; timer = 0; state = 1;
	}

	// a touch held for 20 ticks without moving becomes a long press
	public void tick(){
		if (state == 1){
			timer++;
			if (timer >= 20){
				state = 5;
			}
		}
	}
	
	public void move(Vec2 aPoint){
		endPoint = aPoint;
		// moveCount is not reset by begin or reset, so it keeps counting across touches.
		moveCount++;
		if (state == 1){
			float dx = endPoint.x - startPoint.x;
			float dy = endPoint.y - startPoint.y;
			double adistance = Math.sqrt(dx*dx + dy*dy);
			if (adistance > MainActivity.scaleY(30)){ state = 2; }
		}
	}

	public double getTilt(){
		
		return tracker.getAngle();
	}

	public void release(Vec2 aPoint){
		endPoint = aPoint;
		released = true;
		GameScene.stroke.finished = true;
		if (state == 2){
			state = 3;
		}else{
			if (state == 5){
				state = 6;
			}else{
				state = 4;
			}
		}
	}

	public Vec2 startPoint, endPoint;
	public boolean released;
	public int moveCount = 0, timer;
	public int state = 0;
	public OrientationSensor  tracker;
}
