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
	 * Effects and particles share indices, so the particle array must be as long as this cap.
	 */
	int mcount = 20;
	public void spawn(Segment uv, float[] matrix, float alpha, Point3 random, Point3 color){
		// The caller's Segment is halved in place, even when the cap makes this call return early.
		uv.start.x /=2;uv.start.y /=2;
		uv.end.x /=2;uv.end.y /=2;
		int acount = effects.size();
		// Once 20 effects are alive, further spawns are dropped.
		if (acount >= mcount){ return; }

		particles[acount] = new Unit();
		// Drift direction is random with y in 20..49, so its length is never zero when normalised
		// in update.
		particles[acount].position.set(MainActivity.random.nextInt(30) - 15, MainActivity.random.nextInt(30) + 20, MainActivity.random.nextInt(20) - 10);
		particles[acount].origin.set(uv.end.x, uv.end.y);
		particles[acount].target.set(uv.end.x*2.8f, uv.end.y*2.8f);
		// The velocity and acceleration slots hold the start and end colours.
		particles[acount].velocity = random;
		particles[acount].acceleration = color;
		particles[acount].width = 1;
		particles[acount].height = 5;
		particles[acount].state = 0;	
		
		SpriteModel anEffect = new SpriteModel("text", "textsimple", particles[acount].origin, uv);
		anEffect.setTransform(matrix);
		anEffect.alpha = alpha;
		anEffect.setColor(particles[acount].velocity);
		effects.add(anEffect);
	}
	Geometry.Point2 tmpPoint = new Geometry.Point2();
	Point3 tmpPosition = new Point3();
	
	// state 0 moves and recolours an effect, state 1 fades it out; live entries are packed to the front
	public void update(){
		float energy;
		int dead = 0, surplus = 0;
		int pcount = 0;
		pcount = effects.size();
		for (int i = 0; i < pcount; i++){
			// Drift distance shrinks by about 1% per tick, for example 5, 4.95, 4.90 and so on.
			energy = particles[i].height / 1.01f;
			// Life falls 0.02 per tick: 50 ticks of moving, then 50 ticks of fading, then removal.
			float life = particles[i].width - 0.02f;
			int state = particles[i].state;
		 
			// State 0 is always kept so that it can switch to state 1 below instead of being
			// removed.
			if (life > 0 || state == 0){			
				if (state == 0){
					tmpPoint.set(particles[i].origin.x * life +  particles[i].target.x * (1 - life) , particles[i].origin.y * life +  particles[i].target.y * (1 - life) );
					// Earlier removals shift later effects down, so i-dead addresses the current
					// entry.
					effects.get(i-dead).resize(tmpPoint);
					tmpPosition.set(particles[i].velocity.x * life + particles[i].acceleration.x * (1 - life), particles[i].velocity.y * life + particles[i].acceleration.y * (1 - life), particles[i].velocity.z * life + particles[i].acceleration.z * (1 - life));
					effects.get(i-dead).setColor(tmpPosition);
				} else if (state == 1){
					effects.get(i-dead).alpha = life;
				}
				
				
				Point3 size = particles[i].position;
				float magnitude  = (float)Math.sqrt(size.x*size.x + size.y*size.y + size.z*size.z);
				
				
				transform = effects.get(i-dead).getTransform();
				transform = MatrixMath.getInstance().translate(transform, size.x/magnitude * energy,size.y/magnitude * energy,size.z/magnitude * energy);
				effects.get(i-dead).setTransform(transform);
				
				// Survivors are copied down to index surplus (which equals i-dead), keeping
				// particles aligned with effects.
				particles[surplus].state = state;
				particles[surplus].height = energy;
				particles[surplus].position = size;
				particles[surplus].width = life;
				particles[surplus].origin = particles[i].origin;
				particles[surplus].target = particles[i].target;
				particles[surplus].velocity = particles[i].velocity;
				particles[surplus].acceleration = particles[i].acceleration;
				
				
				if (state == 0 && life <= 0){
					particles[surplus].width = 1;
					particles[surplus].state = 1;
				}

				surplus++;
				effects.get(i-dead).updateMatrix();
			}else{
				effects.remove(i-dead);
				dead = dead + 1;
			}
		}
	}
	
	public void drawOpaque(){
		int pcount = effects.size();
		for (int i = 0; i < pcount; i++){			
			effects.get(i).dispose();
		}
	}

	public void drawBlended(){
		AndroidGL20.getInstance().glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		AndroidGL20.getInstance().glEnable(GL10.GL_BLEND);
	
		int pcount = effects.size();
		for (int i = 0; i < pcount; i++){			
			effects.get(i).draw();
		}
	}

	float[] transform = new float[16];
	public List<SpriteModel> effects;
	public Unit[] particles = new Unit[mcount];
}
