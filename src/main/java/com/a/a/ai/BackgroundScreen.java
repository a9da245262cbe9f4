/*
 * Draws a full-screen backdrop quad whose shader follows the lighting controller's state. Update
 * must run before render so that the position and shader are current.
 */
package com.a.a.ai;

import com.a.a.ag.LightningController;
import com.game.engine.sprite.QuadSprite;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_SRC_ALPHA;

public class BackgroundScreen implements GameData {
	private QuadSprite	backdrop;
	float				scrollX;
	Geometry.Point2		offset = new Geometry.Point2();
	
	public BackgroundScreen() {
		Geometry.Point2 fullScreen = new Geometry.Point2(2f, 1.42f);
		Segment texCoordsBackground = new Segment(backgroundRegion[0], backgroundRegion[1], 
								  backgroundRegion[2], backgroundRegion[3]);
		
		backdrop = new QuadSprite("background", null, "simple", fullScreen, texCoordsBackground);
	}
	
	public void update() {
		// The position is set to (-1, -0.42) every frame, so the backdrop never scrolls.
		scrollX = -1f;
		offset.set(scrollX, -0.42f);
		backdrop.setPosition(offset);
		
		// States 1, 2 and 3 map to the flash, dark and red shaders; any other value falls back to
		// the plain shader.
		if(LightningController.getInstance().state==1) backdrop.setShader("simpleflash");
		else if(LightningController.getInstance().state==2)  backdrop.setShader("simpledark");
		else if(LightningController.getInstance().state==3)  backdrop.setShader("simplered");
		else backdrop.setShader("simple");
	}

	public void dispose() {
		backdrop.release();
	}
	
	public void render() {
		AndroidGL20 gl = AndroidGL20.getInstance();
        // Alpha blending is enabled here so that the quad's source alpha is honored when it is
        // drawn.
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL_BLEND);		
		backdrop.draw(1f);
	}
}
