/*
 * Keeps up to 20 floating sprite effects, each paired by index with a Unit holding its motion,
 * size, colour and life. spawn appends a sprite together with its Unit. update advances every pair
 * and drops finished ones, compacting both collections in step. draw renders the survivors with
 * alpha blending. An effect passes through two phases of about 50 update calls each: first it
 * grows and recolours, then it fades.
 */
package com.game.engine.effects;

import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Point3;
import com.a.a.at.MatrixMath;
import com.app.model.SpriteModel;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class EffectsManager implements GameData {
	public EffectsManager(){
		effects = new ArrayList<SpriteModel>();
	}

	public void clear(){
		effects.clear();
	}
	/**
	 * Effects and states share indices, so the states array must be as long as this cap.
	 */
	int maxEffects = 20;
	/**
	 * Direction is random, with x in -15..14, y in 20..49 and z in -10..9, so effects always drift
	 * upward. Size starts at the halved uv end and grows to 2.8 times that.
	 */
	public void spawn(Segment uv, float[] matrix, float alpha, Point3 startColor, Point3 endColor){
		// The caller's Segment is halved in place, even when the cap makes this call return early.
		uv.start.x /=2;uv.start.y /=2;
		uv.end.x /=2;uv.end.y /=2;
		int count = effects.size();
		if (count >= maxEffects){ return; }

		states[count] = new Unit();
		states[count].direction.set(MainActivity.random.nextInt(30) - 15, MainActivity.random.nextInt(30) + 20, MainActivity.random.nextInt(20) - 10);
		states[count].startSize.set(uv.end.x, uv.end.y);
		states[count].endSize.set(uv.end.x*2.8f, uv.end.y*2.8f);
		states[count].startColor = startColor;
		states[count].endColor = endColor;
		states[count].life = 1;
		states[count].drift = 5;
		states[count].state = 0;	
		
		SpriteModel anEffect = new SpriteModel("text", "textsimple", states[count].startSize, uv);
		anEffect.setTransform(matrix);
		anEffect.alpha = alpha;
		anEffect.setColor(states[count].startColor);
		effects.add(anEffect);
	}
	Geometry.Point2 tmpSize = new Geometry.Point2();
	Point3 tmpColor = new Point3();
	
	// state 0 moves and recolours an effect, state 1 fades it out; live entries are packed to the front
	public void update(){
		float drift;
		int dead = 0, kept = 0;
		int count = 0;
		count = effects.size();
		for (int i = 0; i < count; i++){
			// Drift shrinks by about 1% per call, from 5 to about 4.95 after one call, so motion
			// slows.
			drift = states[i].drift / 1.01f;
			// Life falls by 0.02 per call. In state 0 it blends size and colour from the start
			// value at life 1 to the end value at life 0; at life 0.5, for example, size is 1.9
			// times the start.
			float life = states[i].life - 0.02f;
			int state = states[i].state;
		 
			if (life > 0 || state == 0){			
				if (state == 0){
					tmpSize.set(states[i].startSize.x * life +  states[i].endSize.x * (1 - life) , states[i].startSize.y * life +  states[i].endSize.y * (1 - life) );
					effects.get(i-dead).resize(tmpSize);
					tmpColor.set(states[i].startColor.x * life + states[i].endColor.x * (1 - life), states[i].startColor.y * life + states[i].endColor.y * (1 - life), states[i].startColor.z * life + states[i].endColor.z * (1 - life));
					effects.get(i-dead).setColor(tmpColor);
				} else if (state == 1){
					effects.get(i-dead).alpha = life;
				}
				
				
				Point3 direction = states[i].direction;
				// Direction is normalised on each call so that drift alone sets the step length.
				float magnitude  = (float)Math.sqrt(direction.x*direction.x + direction.y*direction.y + direction.z*direction.z);
				
				
				transform = effects.get(i-dead).getTransform();
				transform = MatrixMath.getInstance().translate(transform, direction.x/magnitude * drift,direction.y/magnitude * drift,direction.z/magnitude * drift);
				effects.get(i-dead).setTransform(transform);
				
				// Survivors are copied down to index kept (which equals i-dead), keeping
				// states aligned with effects.
				states[kept].state = state;
				states[kept].drift = drift;
				states[kept].direction = direction;
				states[kept].life = life;
				states[kept].startSize = states[i].startSize;
				states[kept].endSize = states[i].endSize;
				states[kept].startColor = states[i].startColor;
				states[kept].endColor = states[i].endColor;
				
				
				// When the first phase ends, life restarts at 1 for the fade, so an effect is
				// removed only when a state-1 effect's life runs out.
				if (state == 0 && life <= 0){
					states[kept].life = 1;
					states[kept].state = 1;
				}

				kept++;
				effects.get(i-dead).updateMatrix();
			}else{
				// Each removal shifts later sprites down by one, which is why sprites are indexed
				// as i-dead.
				effects.remove(i-dead);
				dead = dead + 1;
			}
		}
	}
	
	/**
	 * Disposes each sprite but leaves it in the list.
	 */
	public void dispose(){
		int count = effects.size();
		for (int i = 0; i < count; i++){			
			effects.get(i).dispose();
		}
	}

	public void draw(){
		AndroidGL20.getInstance().glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		AndroidGL20.getInstance().glEnable(GL10.GL_BLEND);
	
		int count = effects.size();
		for (int i = 0; i < count; i++){			
			effects.get(i).draw();
		}
	}

	float[] transform = new float[16];
	public List<SpriteModel> effects;
	public Unit[] states = new Unit[maxEffects];
}
