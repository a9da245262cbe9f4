/*
 * Manages a throwable launcher and its in-flight Rocket objects. The constructor loads a model of
 * columns frames, each with rows meshes. The model draws both the launcher (frame 0 at a fixed
 * pose while shown) and each projectile at that projectile's current frame. launchBomb and launch
 * add projectiles. updateProjectiles advances them, resolves explosions against units and other
 * projectiles, removes them and returns how many side-1 units were inside a blast. findNearest
 * picks the projectile the player's position intersects and stores its index for explodeNearest
 * and getNearestPosition.
 */
package com.aldemex.velraro.weapons;

import android.util.Log;

import com.game.engine.effects.EffectsManager;
import com.a.a.at.MatrixMath;
import com.game.engine.mesh.Mesh;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.a.a.ag.LightningController;
import com.app.sprite.AnimatedSprite;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.paper.PaperUnit;
import com.aldemex.velraro.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaperLauncher implements GameData, GameConstants
{
//------------------------------------------------------------------------------------------------------------

	private static String LOG_TAG = "Launcher";

//------------------------------------------------------------------------------------------------------------
	Geometry.Sprite config;

	/**
	 * As the loader reads them, columns is the frame count and rows the meshes per frame.
	 */
	int rows;
	int columns;

	/**
	 * Frame-major: frame f's meshes are papers[f * rows] to papers[f * rows + rows - 1].
	 */
	Mesh[] papers;

	float[] matrix;
	public List<Rocket> projectiles = new ArrayList<Rocket>();
	/**
	 * Set by findNearest; -1 when no projectile was hit.
	 */
	public int nearestIndex;

	/**
	 * Nonzero while the launcher itself is drawn.
	 */
	int active;
	/**
	 * Taken from config.opacity. A value of -1 means unlimited.
	 */
	public int shotsLeft;

//------------------------------------------------------------------------------------------------------------

	public PaperLauncher(int id, String shader, Geometry.Sprite params)
	{
		config = params;
		matrix = new float[16];

		// Parse model file
		DataInputStream file;

		try {file = new DataInputStream(MainActivity.resources.openRawResource(throwableModelIds[id]));}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "ERROR: Fallo al abrir fichero object3D");
			throw new RuntimeException("opening the object3D resource didn't work");
		}

		columns = Mesh.readShort(file);
		rows = Mesh.readShort(file);
		papers = new Mesh[columns * rows];

		int index = 0;

		for (int i = 0; i < columns; i++)
		{
			int thisColumnBlock = rows;

			if (i != 0) thisColumnBlock = (int)Mesh.readShort(file);

			for (int j = 0; j < thisColumnBlock; j++)
			{
				// skip 24 bytes of per-part data in animated models
				try
				{
					if (columns > 1) file.skipBytes(6 * 4);
				} catch (Exception e) {}

				Mesh newBlock = new Mesh(shader, file, "paper", false, false);
				newBlock.ambientColor = new Geometry.Point3(1.0f, 1.0f, 1.0f);

				papers[index] = newBlock;

				index++;
			}
		}

		try {file.close();}
		catch (IOException e) {}

		// opacity holds the shot count.
		shotsLeft = (int)config.opacity;
		
		final MatrixMath math = MatrixMath.getInstance();

		// The launcher's pose is fixed at construction, with its position from x, y and width.
		math.setEulerRotation(0.0f, 0.34906584f, -0.34906584f, config.x, config.y, config.width, matrix);

		active = 0;
	}

//------------------------------------------------------------------------------------------------------------

	public void show() {active = 1;}

//------------------------------------------------------------------------------------------------------------

	public int updateProjectiles(List<PaperUnit> people, int gameTime, EffectsManager ef)
	{
		int kills = 0;

		// update all the projectiles
		for (int i = 0; i < projectiles.size(); i++)
		{
			// columns is passed as the grid size so each projectile's frame wraps within the
			// loaded frames, which drawProjectiles relies on.
			projectiles.get(i).update(columns, gameTime);

			// the projectile has exploded
			if (projectiles.get(i).exploded)
			{
				// damage nearby people
				for (int j = 0; j < people.size(); j++)
				{
					PaperUnit p = people.get(j);

					// kind 6 only affects units of side 1
					if (config.index == 6 && p.side != 1) {}
					else
					{
						// Only side-1 units inside the blast are counted, whatever the launcher
						// kind.
						if (p.isWithin(projectiles.get(i).getPosition(), projectiles.get(i).getRadius()))
						{
							if (p.side == 1) kills++;
						}
					}
				}

				// nearby rockets detonate
				for (int j = 0; j < projectiles.size(); j++)
					projectiles.get(j).checkHit(projectiles.get(i).getPosition(), projectiles.get(i).getRadius());

				// explosion sprites
				int index = blastLabels[MainActivity.random.nextInt(2)];
				// nextInt(2) picks one of the first two blastLabels entries. The shift turns it
				// into the start of four consecutive labelRegions values, so entry 3 uses 12-15.
				index = (index << 2);
				// Projectiles set off by this blast are handled in this same pass when they come
				// later in the list and on the next call when they come earlier. checkHit skips
				// this projectile because it has already exploded.
				float[] explosionMatrix = new float[16];
				
				final MatrixMath math = MatrixMath.getInstance();
				
				math.setEulerRotation(0.0f, 0.0f, 0.0f, projectiles.get(i).getPosition().x,
						projectiles.get(i).getPosition().y,
						projectiles.get(i).getPosition().z, explosionMatrix);

				// A new Segment and colors are made for each explosion. The i-- in the removal
				// below keeps the loop from skipping the next projectile.
				ef.spawn(new GameData.Segment(labelRegions[index], labelRegions[index+1], labelRegions[index+2], labelRegions[index+3]), explosionMatrix, 1.0f,
						new Geometry.Point3(1.0f, 0.0f, 0.0f), new Geometry.Point3(1.0f, 1.0f, 1.0f));

				// remove the rocket object
				projectiles.remove(i--);
			}

			else if (config.index == 3)
			{
				// Only launcher kind 3 proximity-fuses: a projectile in its traveling phase
				// explodes within 30 units of an active unit on the ground plane.
				for (int j = 0; j < people.size(); j++)
				{
					PaperUnit p = people.get(j);
					if (p.isActive()) projectiles.get(i).checkNearHit(p.getPosition(), 30.0f);
				}
			}
		}

		return kills;
	}

//------------------------------------------------------------------------------------------------------------

	public int findNearest(AnimatedSprite player)
	{
		// Returns Integer.MAX_VALUE with nearestIndex -1 when no projectile is hit. explodeNearest
		// and getNearestPosition need a non-negative nearestIndex, because list.get(-1) throws.
		nearestIndex = -1;
		int distance;
		int lowest = Integer.MAX_VALUE;

		for (int i = 0; i < projectiles.size(); i++)
		{
			// papers[0] serves as a probe mesh, placed at each projectile's scaled render matrix.
			// A result of -1 is treated as a miss.
			papers[0].setViewMatrix(projectiles.get(i).getRenderMatrix());
			distance = papers[0].intersect(player.getPosition());

			if (distance != -1 && distance < lowest)
			{
				nearestIndex = i;
				lowest = distance;
			}
		}

		return lowest;
	}

//------------------------------------------------------------------------------------------------------------

	public void launch(Geometry.Point3 point)
	{
		// Rocket(point) explodes inside its constructor, so this adds an already exploded
		// projectile. Its blast, radius 400, is resolved on the next updateProjectiles.
		projectiles.add(new Rocket(point));
	}

//------------------------------------------------------------------------------------------------------------

	public void launchBomb(Geometry.Point3[] points)
	{
		// A missing path or an empty launcher adds nothing.
		if (points == null) return;
		if (shotsLeft == 0) return;
		
		projectiles.add(new Rocket(points, config));
	
		// markDepleted(2) runs on the shot that uses the last one.
		if(shotsLeft != -1 )
		{
			shotsLeft --;

			if(shotsLeft == 0)
			{
				//stats
				PurchaseStore.getSharedInstance().getStats().markDepleted(2);
			}
		}
	}

//------------------------------------------------------------------------------------------------------------

	public void hide() {active = 0;}

//------------------------------------------------------------------------------------------------------------

	public void explodeNearest() {projectiles.get(nearestIndex).explode();}

//------------------------------------------------------------------------------------------------------------

	public Geometry.Point3 getNearestPosition() {return projectiles.get(nearestIndex).getPosition();}

//------------------------------------------------------------------------------------------------------------

	public void drawPapers()
	{
		// render the shooter
		if (active != 0)
		{
			// Draws frame 0's meshes, papers[0] to papers[rows - 1], at the launcher's own matrix.
			for (int j = 0; j < rows; j++)
			{
				papers[j].setShader("paper");
				papers[j].setModelMatrix(matrix);
				papers[j].render();
			}
		}
	}

//------------------------------------------------------------------------------------------------------------

	public void disposePapers()
	{
		// clear out buffers
		for (int i = 0; i < papers.length; i++) papers[i].dispose();
	}

//------------------------------------------------------------------------------------------------------------

	public void drawProjectiles()
	{
		if (projectiles.size() == 0) return;

		// pick the shader for the current lightning state
		for (int j = 0; j < papers.length; j++)
		{
			// Shader is set for every frame's meshes and shared by every projectile drawn below.
			if (LightningController.getInstance().state == 1) papers[j].setShader("paperflash");
			else if (LightningController.getInstance().state == 2) papers[j].setShader("paperdark");
			else if (LightningController.getInstance().state == 3) papers[j].setShader("paperred");
			else papers[j].setShader("paper");
		}

		// render projectiles
		for (int i = 0; i < projectiles.size(); i++)
			for (int j = 0; j < rows; j++)
			{
				// Frame-major lookup: frame 2 of a 3-row model uses papers 6, 7 and 8. frame stays
				// below columns because update wraps it.
				int index = projectiles.get(i).frame * rows + j;

				papers[index].setViewMatrix(projectiles.get(i).getMatrix());
				papers[index].render();
			}
	}

//------------------------------------------------------------------------------------------------------------

}
