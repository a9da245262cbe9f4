/*
 * Runs one play session on OpenGL ES 2.0. initLevel loads the shaders, textures, sound, particle
 * systems and the long-lived objects. resetState then rebuilds a level from MainActivity.counters
 * and LevelCache, and each frame calls update and then render. Touch events go through the gesture
 * detector into the ThrowController, and updateInput turns its state into stroke cuts, gun shots
 * or launcher throws, which resolveShots, collideProjectiles and updateLauncher score against the
 * unit list. processZombies recounts the remaining units every frame, and fillStatus turns those
 * counts into a level outcome and sets phase to 1. release frees GPU resources and nulls the
 * fields, including the static stroke.
 */
package com.game.engine.scene;

import android.opengl.GLES20;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.a.a.ah.AnimationCache;
import com.app.audio.SoundManager;
import com.a.a.ai.BackgroundScreen;
import com.game.engine.camera.Camera;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Emitter;
import com.game.engine.common.Geometry.Particle;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.common.Geometry.LevelResult;
import com.game.engine.common.Geometry.ValuedPoint;
import com.game.engine.effects.EffectsManager;
import com.game.engine.input.ThrowController;
import com.game.engine.level.Level;
import com.game.engine.level.LevelCache;
import com.game.engine.level.SplinePath;
import com.a.a.ag.LightningController;
import com.a.a.at.MatrixMath;
import com.app.particle.ParticleManager;
import com.app.sprite.AnimatedSprite;
import com.game.engine.scenery.Scenery;
import com.velraro.data.PurchaseStore;
import com.velraro.data.StatsTracker;
import com.game.engine.shader.ShaderCache;
import com.a.a.be.TextureCache;
import com.aldemex.velraro.scoreboard.ScoreDisplay;
import com.aldemex.velraro.paper.PaperGroup;
import com.aldemex.velraro.paper.PaperUnit;
import com.aldemex.velraro.weapons.AnimatedModel;
import com.aldemex.velraro.weapons.BezierStroke;
import com.aldemex.velraro.weapons.FirearmWeapon;
import com.aldemex.velraro.weapons.GloveWeapon;
import com.aldemex.velraro.weapons.PaperLauncher;
import com.aldemex.velraro.weapons.TrailRenderer;
import com.game.engine.world.ConfettiWorld;
import com.aldemex.velraro.GameActivity;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.util.ArrayList;
import java.util.List;

public class GameScene extends Object implements GameData, GameConstants
{
	
	/**
	 * Static, so every GameScene shares one stroke. selectCutGun replaces it and release sets it
	 * to null.
	 */
	public static BezierStroke stroke = null;
	
	/**
	 * Damage and weapon-use recorder taken from the store in initLevel. resolveShots,
	 * collideProjectiles, registerLauncherHits and updateInput report to it.
	 */
	StatsTracker statsLogger;
    
    /**
     * Shared purchase store. Its settings hold the achievement keys that initLevel reads and the
     * unlock methods write.
     */
    PurchaseStore store;

    /**
     * Counted by updateInput for stroke finishes, gun taps and launcher throws. fillStatus divides
     * hitCount by it for the accuracy test.
     */
    float shotCount;  
	
	/**
	 * Raised once per unit, launcher target or paper ball hit, so a single shot can add several
	 * and hitCount can exceed shotCount.
	 */
	float hitCount;  
	
	/**
	 * Set by resetState and cleared by the first positive damage in updateHealth. fillStatus
	 * reports it only for outcome 1.
	 */
	boolean healthy;
	
	/**
	 * Cleared by processZombies when any unit isDead, or when fewer humans remain than the count
	 * saved by saveCounts.
	 */
	boolean intact;
	
	/**
	 * Launcher kills summed by addKills. checkAchievements needs 20 or more; resetState sets it
	 * back to 0.
	 */
	int totalKills;
	
	/**
	 * Player energy, kept between 0 and 1 by updateHealth. A value of exactly 0 gives outcome 3 in
	 * fillStatus.
	 */
	float energy;
	
	/**
	 * Frames left before energy starts to refill. Each damaging frame sets it to 120.
	 */
	int cooldown;
	
	/**
	 * Camera tilt read from the touch handler and clamped by updateInput before update passes it
	 * to the camera.
	 */
	double tilt;  
	
	/**
	 * 0 while playing. fillStatus sets 1 once an outcome is decided, which stops updateInput and
	 * later outcome checks.
	 */
	int phase;
	
	int score;
	
	/**
	 * Level whose textures and world are loaded, compared with MainActivity.counters.level in
	 * loadLevelTextures.
	 */
	int lastLevel;
	
	/**
	 * Recomputed from scratch by processZombies every frame and shown by the HUD. saveCounts
	 * copies it into MainActivity.counters.
	 */
	int paperCount;
	
	/**
	 * Side 0 units not in animState 13. Reaching 0 in phase 0 gives outcome 2.
	 */
	int humanCount;
	
	int bossCount;
	
	/**
	 * In-memory copy of eight setting keys. unlockAchievement, unlockWeaponAchievement and
	 * addKills test it, so they write their keys only while the flag is false.
	 */
	boolean[] achievementsUnlocked;	 
    
    BackgroundScreen backdrop = null;  
    
    ConfettiWorld world = null;  
    
    Point3 aimDirection = null;  
    
    Scenery scenery = null;  
    
    ThrowController touchHandler = null;  
    
    /**
     * Every unit of the stage. Side 1 units count toward paperCount and the others toward
     * humanCount.
     */
    public List<PaperUnit> zombies = null;     

    /**
     * Built during field initialization, so MainActivity.instance must be set before a GameScene is
     * created.
     */
    public final GestureDetector gestureDetector = new GestureDetector(MainActivity.instance, new GestureDetector.SimpleOnGestureListener()
    { 
    	
        // A down event tests the HUD first and stores the result in GameActivity.pauseAllowed.
        // Only a touch that misses the HUD starts input in the touch handler.
        @Override 
        public boolean onDown(MotionEvent ev) 
        {  
        	Vec2 point = new Vec2();        	
        	point.x = ev.getX();        	
        	point.y = ev.getY(); 
        	
        	if((GameActivity.pauseAllowed = handleTouch(point)))
        	{
        		;
        	}
        	else
        	{         	
        		getTouchHandler().begin(point);   
        	}
        	
            return true;
        } 
        
        
        // Passes the current finger position, taken from the second event, to the touch handler.
        // The first event and the distances are not used.
        @Override
        public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) 
        {  
        	Vec2 point = new Vec2();        	
        	point.x = ev2.getX();        	
        	point.y = ev2.getY(); 
        	
        	getTouchHandler().move(point);          
        	
            return true;
        }
    });
    
    /**
     * Stroke weapon settings filled by selectCutGun. state holds the weapon index, and alive
     * decides whether a hit unit catches fire.
     */
    Particle cutConfig = null;  
    
    /**
     * Gun settings. kind is the gun index or -1, and updateGun, drawGun, spawnProjectile and
     * getGunAmmo all switch on it.
     */
    Emitter fireConfig = null;  
    
    /**
     * Launcher settings. index is the launcher index or -1, and every launcher call in this class
     * is guarded on it.
     */
    Geometry.Sprite launchConfig = null;   
	
	String[] labels = null;  
    
    PaperGroup paperBall = null;  
    
    ScoreDisplay hud = null;  
    
    TrailRenderer flare = null;  
    
    AnimatedModel cutGun = null;  
    
    /**
     * Built by selectFireGun only for firearm kinds 0, 2, 3 and 4. paperGun covers the other
     * kinds.
     */
    FirearmWeapon rangedGun = null;  
	
	PaperLauncher launcherGun = null;  
	
	GloveWeapon paperGun = null;  
    
    EffectsManager effects = null;  
    
    /**
     * Gun shots in flight. collideProjectiles scores them once, and updateProjectiles ticks them
     * and drops finished ones.
     */
    public List<AnimatedSprite> projectiles = null; 
    
    /**
     * Only the touch handler, the two lists and the eight flags are built here. Everything else
     * waits for initLevel and resetState.
     */
    public GameScene()
    {    	 
    	touchHandler = new ThrowController(); 
    	
    	projectiles = new ArrayList<AnimatedSprite>();
    	
    	zombies = new ArrayList<PaperUnit>();
    	
    	achievementsUnlocked = new boolean[8];   
    }
    
    
    /**
     * Each program pairs two shaderIds entries under a name that drawing code looks up. Several
     * programs share the first entry and differ only in the second, for example paperflash,
     * paperdark and paperred all use shaderIds[8].
     */
    public static void loadShaders()
    {  
		ShaderCache shaders = ShaderCache.getInstance();
		
		shaders.load(shaderIds[12], shaderIds[13], "ambient");	

		// "simple" is the program of the stroke created in selectCutGun.
		shaders.load(shaderIds[0], shaderIds[1], "simple");  
		shaders.load(shaderIds[0], shaderIds[23], "simplecolor");  
		
		shaders.load(shaderIds[6], shaderIds[7], "simpleflash");  
		shaders.load(shaderIds[6], shaderIds[24], "simpledark");  
		shaders.load(shaderIds[6], shaderIds[26], "simplered");  

        shaders.load(shaderIds[2], shaderIds[3], "paper");   		
		shaders.load(shaderIds[4], shaderIds[5], "papersimple");  

		shaders.load(shaderIds[8], shaderIds[9], "paperflash");  
		shaders.load(shaderIds[8], shaderIds[25], "paperdark");  
		shaders.load(shaderIds[8], shaderIds[27], "paperred");  
		
		shaders.load(shaderIds[10], shaderIds[11], "particlesimple"); 
		shaders.load(shaderIds[14], shaderIds[15], "particleconfetti");  
		shaders.load(shaderIds[18], shaderIds[19], "particlefire");   
		shaders.load(shaderIds[20], shaderIds[19], "particletrajec");  

		shaders.load(shaderIds[21], shaderIds[22], "textsimple");  
		
		shaders.load(shaderIds[16], shaderIds[17], "sprite");
    }	
    

	/**
	 * Rebinds the world and background textures for a world index, rebuilds the world, scenery and
	 * backdrop, and then tells LevelCache which world is active.
	 */
	private void setupLevel(int worldIndex, int stage)
	{
		TextureCache textures = TextureCache.getInstance();
    	
		// Removed before loading so the key is bound to the new world's texture.
		textures.removeTexture("world");    
	    textures.loadQualityTexture(worldIndex, "world");  
	   	    
		textures.removeTexture("background");    
	    textures.loadQualityTexture(worldIndex, "background");  
	    
	    // Integer division on the second term: world 1 at stage 6 gives 1*3 + 6/4 = 4.
	    world = new ConfettiWorld(worldIndex * 3 + stage / 4);  
		    	    
	    // The three model tables are indexed by the same world index, giving the front, left and
	    // right scenery.
	    scenery = new Scenery(frontalModelIds[worldIndex], leftModelIds[worldIndex], rightModelIds[worldIndex]);
		
        backdrop = new BackgroundScreen();  
        
        LevelCache.getInstance().selectWorld(worldIndex);
	}
    
    
    /**
     * Loads the shared textures under fixed keys that other objects look up by name. For example,
     * selectCutGun builds its AnimatedModel with "cutgun" and the stroke with "shoots".
     */
    public static void loadTextures()
    { 
    	TextureCache textures = TextureCache.getInstance();
    	
		textures.loadBitmapTexture(drawableTextureIds[1], "shoots");	 
	    textures.loadQualityTexture(2, "flare"); 
    	textures.loadQualityTexture(3, "particles");   	    
	    textures.loadQualityTexture(4, "fire"); 
	    textures.loadQualityTexture(8, "firegun"); 
	    textures.loadQualityTexture(9, "cutgun"); 
	    textures.loadQualityTexture(10, "launchergun"); 
	    textures.loadGrayscaleTexture(drawableTextureIds[5], "text"); 
	    textures.loadBitmapTexture(drawableTextureIds[6], "scoreboard"); 	    
		textures.loadQualityTexture(7, "paperball");  
    } 
    
    
	private void selectFireGun(int idx)
	{
		// -1 means no gun: only kind is stored and no weapon object is built, so updateGun,
		// drawGun and spawnProjectile match no case.
		if(idx == -1)
		{		
    		fireConfig.kind = idx;
		}
		else
		{		
        	fireConfig.kind = idx;
        	// 13 values per weapon, so index 2 reads fireWeaponStats[26] to [38]. Table order
        	// differs from field order: posZ comes from slot 3 and velX from slot 2.
        	fireConfig.posX = fireWeaponStats[idx * 13];
        	fireConfig.posY = fireWeaponStats[idx * 13 + 1];
        	fireConfig.posZ = fireWeaponStats[idx * 13 + 3];        		        		        	
        	fireConfig.velX = fireWeaponStats[idx * 13 + 2];
        	// The angle slot is stored in degrees and converted to radians, so 90 becomes about
        	// 1.571.
        	fireConfig.velY = (float) (fireWeaponStats[idx * 13 + 4] * Math.PI / 180.0);
        	fireConfig.velZ = fireWeaponStats[idx * 13 + 5];        		        		        	
        	fireConfig.accelX = fireWeaponStats[idx * 13 + 6];
        	fireConfig.accelY = fireWeaponStats[idx * 13 + 7];
        	fireConfig.accelZ = fireWeaponStats[idx * 13 + 8];        		        		        
        	fireConfig.rotation = fireWeaponStats[idx * 13 + 9];
        	fireConfig.spin = fireWeaponStats[idx * 13 + 10];
        	// Any nonzero table value turns looping on.
        	fireConfig.looping = fireWeaponStats[idx * 13 + 11] != 0;
        	fireConfig.duration = fireWeaponStats[idx * 13 + 12];
        	
        	// Indexes 0, 2, 3 and 4 build a FirearmWeapon, the others a GloveWeapon; updateGun,
        	// drawGun, spawnProjectile and getGunAmmo use the same split.
        	switch(idx)
        	{
        	case 0: rangedGun = new FirearmWeapon(6, fireConfig); break;
        	case 1: paperGun = new GloveWeapon(4, fireConfig); break;
        	case 2: rangedGun = new FirearmWeapon(8, fireConfig); break;
        	case 3: rangedGun = new FirearmWeapon(5, fireConfig); break;
        	case 4: rangedGun = new FirearmWeapon(7, fireConfig); break;
        	case 5: paperGun = new GloveWeapon(3, fireConfig); break;
        	case 6: paperGun = new GloveWeapon(0, fireConfig); break;
        	case 7: paperGun = new GloveWeapon(1, fireConfig); break;
        	case 8: paperGun = new GloveWeapon(2, fireConfig); break;
        	}
		}
	} 
	
	
	private void selectLaunchGun(int idx)
	{ 
        if(idx == -1)
        { 
        	launchConfig.index = idx;  
		}
		else
		{
        	// The flare path is cleared only when a launcher is equipped.
        	flare.reset();
        	
        	launchConfig.index = idx;
        	// 7 values per launcher, so index 3 reads launchWeaponStats[21] to [27].
        	launchConfig.x = launchWeaponStats[idx * 7];
        	launchConfig.y = launchWeaponStats[idx * 7 + 1];
        	launchConfig.width = launchWeaponStats[idx * 7 + 2];
        	launchConfig.height = launchWeaponStats[idx * 7 + 3];
        	// Any nonzero table value makes the launcher start hidden.
        	launchConfig.hidden = launchWeaponStats[idx * 7 + 4] != 0;
        	launchConfig.opacity = launchWeaponStats[idx * 7 + 5]; 	
        	launchConfig.depth = launchWeaponStats[idx * 7 + 6]; 	
        	
        	// Each launcher index maps to its own model number, and all launchers share the
        	// launchergun texture.
        	switch(idx)
        	{
        	case 0: launcherGun = new PaperLauncher(0, "launchergun", launchConfig); break;
        	case 1: launcherGun = new PaperLauncher(5, "launchergun", launchConfig); break;
        	case 2: launcherGun = new PaperLauncher(3, "launchergun", launchConfig); break;
        	case 3: launcherGun = new PaperLauncher(4, "launchergun", launchConfig); break;
        	case 4: launcherGun = new PaperLauncher(6, "launchergun", launchConfig); break;
        	case 5: launcherGun = new PaperLauncher(2, "launchergun", launchConfig); break;
        	case 6: launcherGun = new PaperLauncher(1, "launchergun", launchConfig); break;
        	}
		}		
	} 
	

	private void selectCutGun(int idx)
	{ 
        // No -1 case: a stroke weapon is always equipped. 12 values per weapon, so index 3 reads
        // cutWeaponStats[36] to [47].
        cutConfig.state = idx;
        cutConfig.posX = cutWeaponStats[idx * 12];
        cutConfig.posY = cutWeaponStats[idx * 12 + 1];
        cutConfig.posZ = cutWeaponStats[idx * 12 + 2];
        cutConfig.velocityX = cutWeaponStats[idx * 12 + 3];
        cutConfig.velocityY = cutWeaponStats[idx * 12 + 4];
        cutConfig.velocityZ = cutWeaponStats[idx * 12 + 5];
        cutConfig.scaleX = cutWeaponStats[idx * 12 + 6];
        cutConfig.scaleY = cutWeaponStats[idx * 12 + 7];
        cutConfig.angle = cutWeaponStats[idx * 12 + 8];
        cutConfig.alpha = cutWeaponStats[idx * 12 + 9];
        cutConfig.lifetime = cutWeaponStats[idx * 12 + 10];
        // Exactly 1.0 is needed here, and resolveShots then starts fire on every unit the stroke
        // hits.
        cutConfig.alive = cutWeaponStats[idx * 12 + 11] == 1.0f;
        
        // A new stroke is built on every selection. updateInput, resolveShots, render and
        // getInkLeft all use this static reference.
        stroke = new BezierStroke("shoots", "simple", cutConfig);
        
    	switch(idx)
    	{
    	// Each of the eleven stroke indexes maps to its own model number on the cutgun texture.
    	case 0: cutGun = new AnimatedModel(1, "cutgun", cutConfig); break;
    	case 1: cutGun = new AnimatedModel(7, "cutgun", cutConfig); break;
    	case 2: cutGun = new AnimatedModel(4, "cutgun", cutConfig); break;
    	case 3: cutGun = new AnimatedModel(9, "cutgun", cutConfig); break;
    	case 4: cutGun = new AnimatedModel(3, "cutgun", cutConfig); break;
    	case 5: cutGun = new AnimatedModel(8, "cutgun", cutConfig); break;
    	case 6: cutGun = new AnimatedModel(0, "cutgun", cutConfig); break;
    	case 7: cutGun = new AnimatedModel(6, "cutgun", cutConfig); break;
    	case 8: cutGun = new AnimatedModel(10, "cutgun", cutConfig); break;
    	case 9: cutGun = new AnimatedModel(2, "cutgun", cutConfig); break;
    	case 10: cutGun = new AnimatedModel(5, "cutgun", cutConfig); break;
    	}
    	
	}


	private void pushLevelState()
	{ 
		// initConfigs reads cutWeapon, fireWeapon and launchWeapon from LevelCache as the stroke,
		// gun and launcher weapon indexes, so this must run before it.
		LevelCache.getInstance().loadLevel(MainActivity.counters.stage); 
        LevelCache.getInstance().cutWeapon = MainActivity.counters.cutWeapon;
    	LevelCache.getInstance().fireWeapon = MainActivity.counters.fireWeapon;
    	LevelCache.getInstance().launchWeapon = MainActivity.counters.launchWeapon;    	
	} 
	

	/**
	 * Creates the five named systems that update, render, resumeParticles and pauseParticles
	 * address by the same names.
	 */
	private void loadParticles()
	{
		ParticleManager pm = ParticleManager.getInstance();
		
		pm.createSystem("psimple");
		pm.createSystem("pconffeti");
		pm.createSystem("pconfettihuman");
		pm.createSystem("pconfettiworld");
		pm.createSystem("pfire");
	}
	

	private void loadLevelTextures()
	{ 
    	// Three consecutive levels share one texture and animation set, picked by level / 3. Going
    	// from level 4 to 5 reloads nothing here, while 5 to 6 loads set 2.
    	if((MainActivity.counters.level / 3 != lastLevel / 3) || (lastLevel == -1))
    	{
    		int level = MainActivity.counters.level / 3;
    		
	    	TextureCache textures = TextureCache.getInstance();
	    	
	    	textures.removeTexture("zombietexture");  
    	
	    	// Only sets 0 to 2 load a texture, so a higher set leaves the key removed.
	    	if(level == 0)
	    	{
		        textures.loadQualityTexture(0, "zombietexture");
	    	}
	    	else if(level == 1)
	    	{
		        textures.loadQualityTexture(11, "zombietexture");
	    	}
	    	else if(level == 2)
	    	{
		        textures.loadQualityTexture(12, "zombietexture");
	    	} 
	    	
	    	textures.removeTexture("humanbosstexture");  
	    	
	    	if(level == 0)
	    	{
	    		textures.loadQualityTexture(13, "humanbosstexture");
	    	}
	    	else if(level == 1)
	    	{
	    		textures.loadQualityTexture(14, "humanbosstexture");
	    	}
	    	else if(level == 2)
	    	{
	    		textures.loadQualityTexture(15, "humanbosstexture");
	    	}  		    	
	    	
        	AnimationCache animations = AnimationCache.getInstance();
        	
        	animations.clear();  
        	
        	// Each set holds 5 unit kinds times 7 animations in animationPzaIds. Set 1, kind 2,
        	// offset 3 reads index 1*35 + 2*7 + 3 = 52.
        	for(int i = 0; i < 5; i++)        		
        	{
        		animations.addAnimation(animationPzaIds[level * 5 * 7 + i * 7], "impactanim", i);
        		animations.addAnimation(animationPzaIds[level * 5 * 7 + i * 7 + 1], "deadanim", i);
        		animations.addAnimation(animationPzaIds[level * 5 * 7 + i * 7 + 2], "runanim", i);
        		animations.addAnimation(animationPzaIds[level * 5 * 7 + i * 7 + 3], "eatanim", i);
        		animations.addAnimation(animationPzaIds[level * 5 * 7 + i * 7 + 4], "appearanim", i);
        		animations.addAnimation(animationPzaIds[level * 5 * 7 + i * 7 + 5], "launchpaperanim", i);
        		animations.addAnimation(animationPzaIds[level * 5 * 7 + i * 7 + 6], "killanim", i);
        	}
    	} 
    	
    	// The world and scenery are rebuilt on every level change, even within one texture set.
    	// lastLevel is updated first so setupLevel receives the new level.
    	if(MainActivity.counters.level != lastLevel)
    	{
    		lastLevel = MainActivity.counters.level;
    		
    		setupLevel(lastLevel / 3, MainActivity.counters.stage);
    	}
	} 


	/**
	 * Builds one unit per path of the current stage. The path kind picks the model and texture,
	 * and only kind 2 is given the paper ball.
	 */
	private void spawnZombies()
	{ 
	    zombies.clear();
	    
        Level level = LevelCache.getInstance().getLevel(MainActivity.counters.stage);
        
        PaperUnit zombie = null;
        
        for(int i = 0; i < level.getPathCount(); i++)
        {
            SplinePath path = level.getPath(i);
            
            // Five models per set in animationPzmIds, so set 2 with path kind 3 reads index 13.
            int spritesIndex = MainActivity.counters.level / 3;
        
            if(path.kind == 0)
            { 
            	zombie = new PaperUnit(animationPzmIds[spritesIndex * 5], "humanbosstexture", null);
            }
            else if(path.kind == 1)
            { 
            	zombie = new PaperUnit(animationPzmIds[spritesIndex * 5 + 1], "zombietexture", null);
            }
            else if(path.kind == 2)
            {
            	zombie = new PaperUnit(animationPzmIds[spritesIndex * 5 + 2], "humanbosstexture", paperBall);
            }
            else if(path.kind == 3)
            {  
            	zombie = new PaperUnit(animationPzmIds[spritesIndex * 5 + 3], "zombietexture", null);
            }
            else if(path.kind == 4)
            { 
            	zombie = new PaperUnit(animationPzmIds[spritesIndex * 5 + 4], "zombietexture", null);
            }
            
            zombie.loadHitUvOffsets(spritesIndex);
            zombie.loadFireUvOffsets(spritesIndex);
            zombie.loadUnitStats(spritesIndex);
            
            // processZombies adds speed plus one to paperCount, so a path loaded with speed 3
            // counts as 3 once this decrement is applied.
            path.speed--;
            
            zombie.setPath(path);   
            
            zombies.add(zombie);  
        } 
	} 


	private void playLoopSound()
	{  
        SoundManager.getInstance().loadMusic("loopsound", true, soundIds[0], GameActivity.windowFocused); 
	} 


	/**
	 * Rebuilds a level in a fixed order: textures and world, then pushLevelState so LevelCache
	 * holds the stage and weapon indexes, then units, then initConfigs, and only after that does
	 * the HUD receive the new configs.
	 */
	public void resetState()
	{ 
	    phase = 0;  
	    
        score = 0;  
        
        shotCount = 0;  
        
        hitCount = 0; 
		
		intact = true; 
                
        healthy = true; 

		totalKills = 0;

        energy = 1.0f; 
	    
        cooldown = 0; 
		
        loadLevelTextures(); 
	    	    
        pushLevelState();
	    
	    // paperBall, hud and effects come from initLevel, which must run before the first
	    // resetState.
	    paperBall.clearParts(); 
                
        spawnZombies();  
        
        initConfigs();         

        hud.setInfo(fireConfig, cutConfig, launchConfig);  

        // resumeParticles clears the five systems, so the new level starts with no leftover
        // particles.
        resumeParticles();
        
        effects.clear();
	    
	    Camera.getInstance().shake = 0;        
        
        SoundManager.getInstance().playMusic("loopsound");        
	}  


	/**
	 * Called once per frame with the damage from units and the paper ball. Positive damage lowers
	 * energy (floored at 0), restarts the 120-frame cooldown and shakes the camera. Otherwise the
	 * cooldown counts down and energy then rises 0.01 per frame, so a refill from 0 to 1 takes 100
	 * frames after the cooldown ends.
	 */
	public void updateHealth(float delta)
	{ 
		if(delta > 0)
		{						
			healthy = false;
			energy -= delta;
			
			if(energy < 0.0f)
			{
				energy = 0.0f;
			} 
			
			cooldown = 120;
			
			Camera.getInstance().shake = 10;
		} 
		else
		{ 
			cooldown--;
			
			if(cooldown <= 0)
			{
				cooldown = 0;				
				energy += 0.01;  
				
				if(energy > 1.0f)
				{
					energy = 1.0f;
				}
			}
		}
	}
	
	
	/**
	 * kind is a projectile type from collideProjectiles. Only type 2 unlocks anything, and only
	 * while the first flag is false.
	 */
	public void unlockAchievement(int kind)
	{
		if((kind == 2) && !achievementsUnlocked[0])
		{ 
			store.getPrefs().getSettings().putBoolean("10005484", true);  
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.letalshot.up", true);
			
			achievementsUnlocked[0] = true; 			
		} 
	}
	 
	
	/**
	 * One-time setup for a surface of the given size. It builds the paper ball, flare, effects and
	 * HUD that resetState and initConfigs depend on.
	 */
	public void initLevel(int width, int height)
	{      
		rangedGun = null;  
		paperGun = null;
		
		aimDirection = new Point3();
    	
    	// -1 matches no level, so the first loadLevelTextures always loads textures, animations
    	// and the world.
    	lastLevel = -1;
    	
		Camera.getInstance().setup(MainActivity.resources.getDisplayMetrics(), width, height);
		
	    loadShaders();	    
	    
	    loadTextures();  
	    
        playLoopSound();   
        
        loadParticles();         
	    
        paperBall = new PaperGroup(projectileModelIds[1], "paperball");  
        
        flare = new TrailRenderer("flare", "particletrajec");
        
		LightningController.getInstance().reset(); 
        
		effects = new EffectsManager(); 		
        
        hud = new ScoreDisplay();   
        
		store = PurchaseStore.getSharedInstance();
		
		statsLogger = store.getStats();
		
		// Flags are cleared and then set from the stored settings, so a key earned earlier is not
		// written again this session.
		for(int i = 0; i < 8; i++)
		{
			achievementsUnlocked[i] = false;
		}
		
		if(store.getPrefs().getSettings().getBoolean("10005484"))
		{
			achievementsUnlocked[0] = true;	
		}
		
		if(store.getPrefs().getSettings().getBoolean("10005478"))
		{
			achievementsUnlocked[1] = true;	
		}
		
		if(store.getPrefs().getSettings().getBoolean("10005479"))
		{
			achievementsUnlocked[2] = true;	
		}
		
		if(store.getPrefs().getSettings().getBoolean("10005480"))
		{
			achievementsUnlocked[3] = true;	
		}
		
		if(store.getPrefs().getSettings().getBoolean("10005481"))
		{
			achievementsUnlocked[4] = true;	
		}
		
		if(store.getPrefs().getSettings().getBoolean("10005482"))
		{
			achievementsUnlocked[5] = true;	
		}
		
		if(store.getPrefs().getSettings().getBoolean("10005483"))
		{
			achievementsUnlocked[6] = true;	
		}
		
		if(store.getPrefs().getSettings().getBoolean("10005492"))
		{
			achievementsUnlocked[7] = true;	
		}    
	}  


	/**
	 * Fills the status with the live counts. In phase 0 it checks for an outcome in order: no
	 * humans left gives 2, zero energy gives 3, no paper left gives 1, so losing all humans
	 * outranks death. Any outcome sets phase to 1 and runs checkAchievements once.
	 */
	public void fillStatus(LevelResult status)
	{ 
		status.outcome = 0; 
		status.stage = MainActivity.counters.stage;
		status.level = MainActivity.counters.level;
		status.score = score; 	
		status.humansLeft = humanCount;
		status.shots = (int) shotCount;

		if(phase == 0)
		{ 
			if(humanCount == 0)
			{
				status.outcome = 2;
			}
			else if(energy == 0)
			{
				status.outcome = 3;
			}
			else if(paperCount == 0)
			{
				status.outcome = 1;
			}
			
			if(status.outcome != 0)
			{			
	    		if(status.outcome == 1)
	    		{ 	    			        			
					status.healthy = healthy;
					status.intact = intact;   
					
					// Accurate when hitCount over shotCount is above 0.6, so 7 hits in 10 shots
					// gives 0.7 and passes. With no hits and no shots, 0/0 is NaN and the test is
					// false.
					status.accurate = hitCount / shotCount > 0.6f;				
				}
				else
				{    						
					// Only outcome 1 keeps the score and count fields; the others zero them. Outcome
					// 3 is the player's death, which the game over screen stamps.
					status.score = 0;					
					status.humansLeft = 0;   
					status.dead = status.outcome == 3;
					
		    		status.healthy = false;				
					status.intact = false;  
					 
					status.accurate = false; 		
				}

				phase = 1;

				checkAchievements();
			}
		}
	}


	// Adds the score bonus for a hit and spawns the floating hit labels at the given position.
	public void showHitEffect(Point3 position, int kind, int bonus)
	{
		float identity[] = new float[16];
		
		MatrixMath.getInstance().setIdentity(identity);
		
		// Both labels are placed at the hit position through a translation of the identity matrix.
		float transform[] = MatrixMath.getInstance().translate(identity, position.x, position.y, position.z);
		
		// Kind -1 is a launcher or paper ball hit, 1 a side 1 unit, and 2 a stroke hit on a unit
		// of another side. All three score.
		if((kind == -1) || (kind == 1) || (kind == 2))
		{
			if(bonus == 0)
			{
				score += 50;
			}
			else if(bonus == 1)
			{
				score += 100;
			}
			else if(bonus == 2)
			{
				score += 500;
			}
			else if(bonus == 3)
			{
				score += 1000;
			}
			
			// Capped at 1,000,000, so 999,600 plus 500 becomes 1,000,000 rather than 1,000,100.
			if(score > 1000000)
			{
				score = 1000000;
			}
			
			// Four floats per label region: a scoreLabels entry of 3 selects labelRegions[12] to
			// [15].
			int pieceIndex = scoreLabels[bonus] << 2;
			
			effects.spawn(new Segment(labelRegions[pieceIndex], labelRegions[pieceIndex + 1], labelRegions[pieceIndex + 2], labelRegions[pieceIndex + 3]),
			transform, 1.0f, new Point3(0.84f, 1.0f, 0.0f), new Point3(0.84f, 1.0f, 0.0f));
		}
		
		if((kind == 0) || (kind == 2))
		{
			// nextInt(1) always returns 0, so this always reads humanLabels[2]. Kind 2 shows both
			// labels.
			int pieceIndex = humanLabels[MainActivity.random.nextInt(1) + 2] << 2;
			
			effects.spawn(new Segment(labelRegions[pieceIndex], labelRegions[pieceIndex + 1], labelRegions[pieceIndex + 2], labelRegions[pieceIndex + 3]),
			transform, 1.0f, new Point3(1.0f, 0.0f, 0.0f), new Point3(1.0f, 0.0f, 0.0f));
		}
	}
	
	
	/**
	 * True when the point lies on the HUD. The gesture listener then skips throw input for that
	 * touch.
	 */
	public boolean handleTouch(Vec2 point)
	{
		return hud.isHit(point);
	}


	/**
	 * Saves the current counts. processZombies later clears intact when humanCount drops below the
	 * saved humanCount.
	 */
	public void saveCounts()
	{
		MainActivity.counters.paperCount = paperCount;
		MainActivity.counters.humanCount = humanCount;  
		MainActivity.counters.bossCount = bossCount;                     		
	}  
	    
	      
	/**
	 * Scores a stroke that is ready: stroke.visible marks it, and clearing it at the end keeps the
	 * same stroke from scoring twice. Every unit crossed by the farthest segment is hit, side 1
	 * units count as kills, and five or more kills in one stroke pass the weapon index to
	 * unlockWeaponAchievement.
	 */
	private void resolveShots()
	{
        if(stroke.visible)
        {            
        	boolean missed = true; 
        	
            int kills = 0;  
            
            for(int i = 0; i < zombies.size(); i++)
            { 
                PaperUnit zombie = zombies.get(i); 
                
                if(zombie.collidesWith(stroke.getFarthestSegment(), cutConfig.angle))
                {     	                	
                	hitCount++; 
                	
                	statsLogger.recordDamage(0, zombie.side, 1.0);                 	
                	
                	if(cutConfig.alive)
                	{                		
                		zombie.startFire();
                	}
                	
                    if(zombie.side == 1)
                    {
                    	showHitEffect(zombie.getPosition(), zombie.side, 0);
                        kills++; 
                    } 
                    else
                    {                    
                    	showHitEffect(zombie.getPosition(), 2, 2);                         
                    }
                    
                    missed = false;
                }
            } 
            
            if(kills >= 5)
            {
            	unlockWeaponAchievement(cutConfig.state);
            }
            
            if(paperBall.collidesWith(stroke.getFarthestSegment(), cutConfig.angle))
            {
            	hitCount++;
            	
            	statsLogger.recordDamage(0, 3, 1.0); 
                                
                showHitEffect(paperBall.getSelectedPosition(), -1, 0);

                missed = false;   
            }
            
            // A stroke that touched nothing spawns the label at labelRegions[48] to [51] with a
            // fixed model matrix.
            if(missed)
            { 
            	float modelMatrix[] = new float[16];     
            		
        		MatrixMath.getInstance().setEulerRotation(0.0f, 0.0f, 0.0f, -120.0f, 30.0f, -1000.0f, modelMatrix);  

        		effects.spawn(new Segment(labelRegions[48], labelRegions[49], labelRegions[50], labelRegions[51]),
        		modelMatrix, 1.0f, new Point3(1.0f, 0.0f, 0.0f), new Point3(0.0f, 0.0f, 1.0f));
            }
            
            stroke.visible = false;
        }	
	}


	/**
	 * Maps stroke weapon indexes 1, 4, 2, 10, 8 and 9 to flags 1 to 6. Each writes its two setting
	 * keys only while its flag is false, and any other index does nothing.
	 */
	public void unlockWeaponAchievement(int idx)
	{
		if((idx == 1) && !achievementsUnlocked[1])
		{ 
			store.getPrefs().getSettings().putBoolean("10005478", true);  
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.jazon.up", true);
			
			achievementsUnlocked[1] = true; 			
		}
		else
		if((idx == 4) && !achievementsUnlocked[2])
		{ 
			store.getPrefs().getSettings().putBoolean("10005479", true);  
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.killzombie.up", true);
			
			achievementsUnlocked[2] = true; 			
		} 
		else
		if((idx == 2) && !achievementsUnlocked[3])
		{ 
			store.getPrefs().getSettings().putBoolean("10005480", true);  
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.armagedon.up", true);
			
			achievementsUnlocked[3] = true; 			
		}
		else
		if((idx == 10) && !achievementsUnlocked[4])
		{ 
			store.getPrefs().getSettings().putBoolean("10005481", true);  
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.zombiewankenobi.up", true);
			
			achievementsUnlocked[4] = true; 			
		}
		else
		if((idx == 8) && !achievementsUnlocked[5])
		{ 
			store.getPrefs().getSettings().putBoolean("10005482", true);  
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.paperlurgico.up", true);
			
			achievementsUnlocked[5] = true; 			
		}
		else
		if((idx == 9) && !achievementsUnlocked[6])
		{ 
			store.getPrefs().getSettings().putBoolean("10005483", true);  
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.nerd.up", true);
			
			achievementsUnlocked[6] = true; 			
		}  
	}


	/**
	 * Ten or more kills at once with launcher 6 unlock flag 7. The kills are added to totalKills
	 * either way.
	 */
	public void addKills(int kills, int idx)
	{  
    	if((idx == 6) && (kills >= 10) && !achievementsUnlocked[7])
    	{  
    		store.getPrefs().getSettings().putBoolean("10005492", true);
    		store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.wantedmonkey.up", true); 
			
			achievementsUnlocked[7] = true;  
        } 
        
        totalKills += kills;
	}


	/**
	 * Per-frame step. Input runs first and only in phase 0. Shots and the stroke are scored before
	 * the stroke loses its first point and projectiles tick. Unit and paper ball damage is summed
	 * before updateHealth, and the HUD gets the final values last.
	 */
	public void update(int cycle)
	{  
	    if(phase == 0)
	    {
	    	updateInput();
	    }
	    
	    collideProjectiles();  
	    
	    resolveShots(); 
	    
        Camera.getInstance().setTilt(tilt);  
	    
	    stroke.removeFirstPoint();  
	    
	    updateProjectiles();
	     
        // Both calls return damage to the player for this frame, and their sum drives
        // updateHealth.
        float delta = processZombies(cycle) + paperBall.updateParts();  	        

        world.applyTheme();  
        
     	updateGun(cycle); 	
     	
     	cutGun.animate();
     	
     	updateLauncher(cycle); 
     	
     	ParticleManager pm = ParticleManager.getInstance();
     	
		pm.updateSystem("psimple");  
		pm.updateSystem("pconffeti");
		pm.updateSystem("pconfettihuman");
		pm.updateSystem("pconfettiworld");    
		pm.updateSystem("pfire");  
     	
     	backdrop.update();
     	
     	scenery.update();  
     	
     	effects.update();
        
        updateHealth(delta);             
     	
     	LightningController.getInstance().update(MainActivity.counters.level);

		hud.update(cycle, getLauncherShots(), getGunAmmo(), getInkLeft(), paperCount, humanCount, score, energy);
	} 


	/**
	 * Ticks each shot, then disposes and removes the ones whose finished flag is set.
	 */
	private void updateProjectiles()
	{
		for(int i = 0; i < projectiles.size(); i++)
		{
			projectiles.get(i).tick();
			
			if(projectiles.get(i).finished)
			{
				projectiles.get(i).dispose();
				
				projectiles.remove(i);
			}
		}
	}


	private void updateGun(int cycle)
	{
    	// Kind -1 (no gun) matches no case.
    	switch(fireConfig.kind)
    	{
    	case 0:
    	case 2:
    	case 3:
    	case 4: rangedGun.update(cycle); break;
    	case 1:
    	case 5:
    	case 6:
    	case 7:
    	case 8: paperGun.advance(cycle); break;
    	}
	}


	/**
	 * Moves launcher projectiles against the units. Any kills score hits through
	 * registerLauncherHits and count toward addKills.
	 */
	private void updateLauncher(int cycle)
	{
		if(launchConfig.index != -1)
		{
			int kills = launcherGun.updateProjectiles(zombies, cycle, effects);
			
			if(kills > 0)
			{
				registerLauncherHits(kills);
				
				addKills(kills, launchConfig.index);
			}
		}
	}
	
	

	/**
	 * Four passes over the units. The first updates them, sums damage and spawns random labels.
	 * The second lets side 1 units reach side 0 units. The third stops the eating sound when no
	 * one eats. The fourth recounts what is left and returns the summed damage.
	 */
	public float processZombies(int cycle)
	{ 		
		float delta = 0.0f;
		
        for(int i = 0; i < zombies.size(); i++)
        { 
            PaperUnit zombie = zombies.get(i); 
             
            delta += zombie.update(cycle);
            
            if(zombie.isDead())
            {
                intact = false;
            } 
            
            // Every 20th cycle, each active unit has a 14 in 50 chance of a label, since
            // nextInt(50) > 35 means 36 to 49.
            if((zombie.isActive()) && (cycle % 20 == 0))
            { 
			   if(MainActivity.random.nextInt(50) > 35)
			   {
				   // anim starts at 0 because nextInt(1) returns only 0. An eating side 1 unit
				   // switches to 2 and a dead side 0 unit to 4.
				   int anim = MainActivity.random.nextInt(1); 
				   
				   if(zombie.side == 1)
				   {
					   if(zombie.isEating())
					   {
						   anim = 2;
					   }
					   
					   int pieceIndex = zombieLabels[anim] << 2;
					   
					   effects.spawn(new Segment(labelRegions[pieceIndex], labelRegions[pieceIndex + 1], labelRegions[pieceIndex + 2], labelRegions[pieceIndex + 3]),
					   zombie.getTransform(), 1.0f, new Point3(0.25f, 1.0f, 0.0f), new Point3(0.25f, 1.0f, 0.0f));
				   }
				   else if(zombie.side == 0)
				   {
					   if(zombie.isDead())
					   {
						   anim = 4;
					   }
					   
					   int pieceIndex = humanLabels[anim] << 2;
					   
					   effects.spawn(new Segment(labelRegions[pieceIndex], labelRegions[pieceIndex + 1], labelRegions[pieceIndex + 2], labelRegions[pieceIndex + 3]),
					   zombie.getTransform(), 1.0f, new Point3(0.1f, 0.2f, 0.8f), new Point3(0.0f, 0.0f, 1.0f));
				   }
			   }
            }
        }
        
        for(int i = 0; i < zombies.size(); i++)
        { 
            PaperUnit zombie = zombies.get(i);  
            
            // An active side 0 unit outside lifeState 11 is checked against each side 1 unit. The
            // first one able to reach it either sets it on fire (animState 5) or starts eating it,
            // and the break keeps it to one attacker per frame.
            if((zombie.side == 0) && zombie.isActive() && (zombie.lifeState != 11))
            { 
                for(int j = 0; j < zombies.size(); j++)
                { 
                	boolean reached = false;
                	
                    PaperUnit paper = zombies.get(j);  
                    
                    if(paper.side == 1)
                    {
                    	reached = paper.canReach(zombie);
                    }
                    
                    if(reached)
                    {
                    	if(paper.animState == 5)
                    	{
                    		zombie.startFire(); 
                    		
                    		break;
                    	}
                    	else
                    	{
                            paper.startEating(zombie);                           
                            
                            SoundManager.getInstance().playSound("eatsound", 1.0f);  

                            break;
                    	}
                    }
                } 
            }
        }
	        
        boolean anyEating = false;
        
        for(int j = 0; j < zombies.size(); j++)
        { 
            // The eating sound keeps playing while any unit is in animState 10.
            if(zombies.get(j).animState == 10)
            {
            	anyEating = true;
            }
        }
        
        if(!anyEating)
        {
        	SoundManager.getInstance().stopSound("eatsound");
        } 
	        
	    // Recounted from scratch each update. Side 1 units add getPath().speed plus one unless in
	    // animState 13: speeds 3 and 2 with one unit in state 13 give 3 + 2 + 1 = 6.
	    paperCount = 0;
	    humanCount = 0;
	    bossCount = 0;		
		
		for(int i = 0; i < zombies.size(); i++)
		{ 
            PaperUnit unit = zombies.get(i);  
            
            if(unit.side == 1)
            {
            	paperCount += unit.getPath().speed;

            	if(unit.animState != 13)
            	{
            		paperCount++;
            	}	            
            	
            	if(unit.unitType == 2)
            	{
                    bossCount += unit.getPath().speed;
                    
                    if(unit.animState != 13)
                    {
                    	bossCount++;
                    }	
            	}
            }
            else
            {
            	if(unit.animState != 13)
            	{
            		humanCount++;   
            	}	            
            }
		} 
		
		// Losing a human below the count saved by saveCounts clears intact.
		if(humanCount < MainActivity.counters.humanCount)
		{
			intact = false;
		}  
		
	    return delta;
	}  
	 
	
	public void resumeParticles()
	{ 
		
		ParticleManager pm = ParticleManager.getInstance();
		
		pm.clearSystem("psimple");
		pm.clearSystem("pconffeti");
		pm.clearSystem("pconfettihuman");
		pm.clearSystem("pconfettiworld");
		pm.clearSystem("pfire");   

	} 


	/**
	 * Disposes the five systems created in loadParticles. release calls this after clearing the
	 * caches.
	 */
	public void pauseParticles()
	{ 
		
		ParticleManager pm = ParticleManager.getInstance();
		
		pm.disposeSystem("psimple");
		pm.disposeSystem("pconffeti");
		pm.disposeSystem("pconfettihuman");
		pm.disposeSystem("pconfettiworld");
		pm.disposeSystem("pfire");   
			
	} 


	/**
	 * The kills count does not pick units. Every side 1 unit with fire started scores a hit with
	 * bonus 3, worth 1000 points.
	 */
	public void registerLauncherHits(int kills)
	{
		int size = zombies.size();
		
		for(int i = 0; i < size; i++)
		{
			PaperUnit zombie = zombies.get(i);
			
			if((zombie.side == 1) && zombie.isFireStarted())
			{
				hitCount++;
				
				statsLogger.recordDamage(2, zombie.side, 1.0);
				
				showHitEffect(zombie.getPosition(), zombie.side, 3);
			}
		}
	}


	/**
	 * Frees unit meshes, the paper ball, shots, stroke buffers, the world, scenery, every weapon,
	 * the flare, effects and HUD. It then clears the shared shader and texture caches and disposes
	 * particles before nulling the fields. Because stroke is static, the null also reaches every
	 * other scene.
	 */
	public void release() 
	{ 	    
	    for(int i = 0; i < zombies.size(); i++)
	    {
	        zombies.get(i).disposeMeshes(); 
	    }
	    
	    if(paperBall != null)
	    {
	    	paperBall.dispose();
	    } 
        
        for(int i = 0; i < projectiles.size(); i++)
        {  
    		projectiles.get(i).dispose();	
        } 
        
        if(stroke != null)
        { 
        	stroke.releaseBuffers();
        }
        
    	if(backdrop != null)
    	{ 
    		backdrop.dispose();
    	}

    	if(world != null)
    	{ 
    		world.dispose();
    	}
    	
    	if(scenery != null)
    	{
    		scenery.release();
    	}
    	
    	if(rangedGun != null)
    	{          		
    		rangedGun.releaseParts();
    	}
    	
    	if(paperGun != null)
    	{          		
    		paperGun.releaseParts();
    	}   
    	
    	if(cutGun != null)
    	{         		
    		cutGun.releaseParts();   
    	}
    	
    	if(launcherGun != null)
    	{ 
    		launcherGun.disposePapers();
    	}
    	
    	if(flare != null)
    	{ 
    		flare.dispose();
    	}
    	
    	if(effects != null)
    	{ 
    		effects.dispose();
    	}
    	
    	if(hud != null)
    	{ 
    		hud.release();
    	}
    	
    	ShaderCache.getInstance().clear();
    	
    	TextureCache.getInstance().releaseAll();
    	
        pauseParticles();
    	
    	backdrop = null;   
    	world = null;
    	aimDirection = null;
    	scenery = null;  
    	touchHandler = null;
    	zombies = null;
    	stroke = null;
    	cutConfig = null;
    	fireConfig = null;
    	launchConfig = null;
    	labels = null;
    	paperBall = null;
    	hud = null;
    	flare = null;
    	cutGun = null;
    	rangedGun = null;
    	launcherGun = null;
    	paperGun = null;
    	effects = null;
        projectiles = null;
	} 	


	/**
	 * Builds fresh config objects on each reset, so each weapon built by a select method holds the
	 * new config. The indexes come from what pushLevelState stored, and selectLaunchGun needs
	 * flare from initLevel.
	 */
	public void initConfigs() 
	{ 
        
        cutConfig = new Particle();          
        
        selectCutGun(LevelCache.getInstance().cutWeapon);  
        
        fireConfig = new Emitter(); 
        
        selectFireGun(LevelCache.getInstance().fireWeapon);   
        
        launchConfig = new Geometry.Sprite();  
        
        selectLaunchGun(LevelCache.getInstance().launchWeapon); 
	}


	public ThrowController getTouchHandler()
	{		
		return touchHandler;
	}


	/**
	 * Draw order controls depth. The backdrop draws with the depth test off. The world, units,
	 * paper ball, confetti and launcher projectiles test and write depth. Fire, flare and effects
	 * test depth without writing it. The stroke, simple particles, scenery, shots and HUD draw on
	 * top with the test off. Depth is then restored for the gun, the cut model and the launcher
	 * papers.
	 */
	public void render() 
	{     
		AndroidGL20 gl = AndroidGL20.getInstance();
		
		gl.glDisable(GLES20.GL_DEPTH_TEST); 
		
        backdrop.render();
        
        gl.glEnable(GLES20.GL_DEPTH_TEST); 
        
        gl.glDepthFunc(GLES20.GL_LESS);  
        
        world.render(); 
	    
	    for(int i = 0; i < zombies.size(); i++)
	    {
	    	zombies.get(i).draw();   
	    }
        
        paperBall.draw();
        
		ParticleManager pm = ParticleManager.getInstance(); 
		
		pm.renderSystem("pconffeti");  
		pm.renderSystem("pconfettihuman");
		pm.renderSystem("pconfettiworld");    
        
        drawLauncherProjectiles();        
        
        gl.glDepthMask(false); 
        
		pm.renderSystem("pfire");    
        
        flare.draw();
        
        effects.draw();
        
        gl.glDisable(GLES20.GL_DEPTH_TEST);   
        
        stroke.drawStroke();  
        
        pm.renderSystem("psimple");  
        
        scenery.draw();
        
        int count = projectiles.size();
        
    	for(int i = 0; i < count; i++)
    	{
    		projectiles.get(i).draw();	
    	} 
    	
        hud.draw();  
        
        gl.glEnable(GLES20.GL_DEPTH_TEST);  
        
        gl.glDepthMask(true); 
        
        drawGun();  
        
        cutGun.draw();  
        
        drawLauncherPapers(); 
	}   
	

	/**
	 * Uses the same kind split as updateGun, so kind -1 draws no gun.
	 */
	private void drawGun()
	{  
    	switch(fireConfig.kind) 
    	{ 
    	case 0: rangedGun.draw(); break;
    	case 1: paperGun.draw(); break;
    	case 2: rangedGun.draw(); break;
    	case 3: rangedGun.draw(); break;
    	case 4: rangedGun.draw(); break;
    	case 5: paperGun.draw(); break;
    	case 6: paperGun.draw(); break;
    	case 7: paperGun.draw(); break;
    	case 8: paperGun.draw(); break; 
    	}
	}
	 

    private void drawLauncherProjectiles()
    { 
    	if(launchConfig.index != -1)
        {   
    		launcherGun.drawProjectiles();
     	}	
    }
    

    private void drawLauncherPapers()
    {
    	if(launchConfig.index != -1)
        {   
    		launcherGun.drawPapers();
     	}			
    }
    

    /**
     * Scores each shot once: the world, launcher targets, paper ball and units are compared by
     * distance, and the shot is hidden afterwards.
     */
    public void collideProjectiles() 
    {   	
    	boolean launched, explode, hitTarget;
    	int projectileType, nearestDistance; 
    	int unitCount, count = projectiles.size(); 
    	
    	for(int i = 0; i < count; i++)
    	{
    		// Skips shots already scored and shots still in flight, that is, lifetime above 0.
    		if(projectiles.get(i).hidden || (projectiles.get(i).lifetime > 0))
    		{
    			continue;
    		}
    		
    		projectileType = projectiles.get(i).getKind();
    		
    		nearestDistance = Integer.MAX_VALUE;
    		
            hitTarget = false;
            
            launched = false; 

            explode = false; 
    		
    		unitCount = 0; 
    		
            // The world distance is the starting nearest distance, and nearestIndex of -1 means
            // the world was not hit.
            int distance = world.hitTest(projectiles.get(i));
            
            if(world.nearestIndex != -1)
            {
            	hitTarget = true;
            }
            
            nearestDistance = Math.min(distance, nearestDistance);
            
            // Only type 7 projectiles take the launcher or paper ball as the new nearest target.
            if(launcherGun != null) 
            {
                distance = launcherGun.findNearest(projectiles.get(i)); 
                
                if(distance < nearestDistance)
                {
                	launched = true;
                	
    				if((projectileType != 2) && (projectileType == 7))
    				{
    					nearestDistance = distance;
    					hitTarget = false;
            		}
                }
            } 
            
            distance = paperBall.nearestHit(projectiles.get(i));
            
            if(distance < nearestDistance)
            {
            	explode = true;
            	
				if((projectileType != 2) && (projectileType == 7))
				{
					nearestDistance = distance;
					hitTarget = false;
					launched = false;
        		}
            }
            
            // One slot per unit, so types 2 and 7 can record every unit nearer than the best other
            // target.
            int hitReports[] = new int[zombies.size()]; 
            
            // Types 2 and 7 hit every closer unit, the others only the nearest one.
            for(int j = 0; j < zombies.size(); j++)
            { 
            	distance = zombies.get(j).nearestHit(projectiles.get(i)); 
            	
            	if(distance < nearestDistance)
            	{  
            		if((projectileType != 2) && (projectileType != 7))
            		{            			                    			                    			                    			
	                    // For the other types, a nearer unit replaces slot 0 and cancels the
	                    // world, launcher and paper ball hits, because the unit is closer than all
	                    // of them.
	                    hitReports[0] = j;
	                    
            			unitCount = 1; 
            			
                    	nearestDistance = distance;
                    	
                    	launched = false;
                    	
                    	hitTarget = false;
                    	
                    	explode = false;
            		}
            		else
            		{ 
                    	hitReports[unitCount] = j;
                    	
            			unitCount++;  
            		}
            	}
            }
    		
        	// Five or more units in one shot pass the type to unlockAchievement, which acts only
        	// for type 2.
        	if(unitCount >= 5)
        	{
        		unlockAchievement(projectileType);
        	}
        	
    		Point3 pos = new Point3(0.0f, 0.0f, 0.0f);
            
            for(int j = 0; j < unitCount; j++)
            { 
            	hitCount++;
            	
                PaperUnit zombie = zombies.get(hitReports[j]);
                
            	statsLogger.recordDamage(fireConfig.kind, zombie.side, 1.0); 

                float health = zombie.energy;
                                
                zombie.onHit(fireConfig); 
                
                if(j == 0)
                {
                	pos = zombie.getPosition();
                }
                
                // The label appears only when the unit's energy before the hit was below its
                // threshold.
                if(health < zombie.threshold)
                { 
                    showHitEffect(zombie.getPosition(), zombie.side, 0);                    
                }
            } 
            
            // A launcher hit also needs launcherGun.nearestIndex to be set. With -1 nothing
            // explodes and nothing scores.
            if(launched && (launcherGun.nearestIndex != -1))
            { 
            	hitCount++;
            	
            	statsLogger.recordDamage(fireConfig.kind, 4, 1.0); 
            	
                launcherGun.explodeNearest();    

                showHitEffect(launcherGun.getNearestPosition(), -1, 1);  
            }
            
            if(explode && (paperBall.selectedIndex != -1))
            {  
            	hitCount++;
            	
            	statsLogger.recordDamage(fireConfig.kind, 3, 1.0); 
            	
                paperBall.explodeSelected();                

                showHitEffect(paperBall.getSelectedPosition(), -1, 1);   
            }
            
            if(hitTarget)
            { 
                world.spawnConfetti(); 
                
                pos = world.getPosition();
            }
            
            // Type 4 launches at the first unit hit or at the grid hit point. pos stays at the
            // origin when nothing was hit; without a launcher equipped there is none to launch.
            if((projectileType == 4) && (pos.x + pos.y + pos.z != 0.0f) && (launcherGun != null))
            {            	
            	launcherGun.launch(pos);
            }
            
            projectiles.get(i).hidden = true;
    	}  
    } 


	/**
	 * The touch handler state selects one action per frame: 1 resets the stroke, 2 and 3 extend it
	 * with 3 ending the touch, 4 fires the gun, 5 aims the launcher and 6 throws it.
	 */
	public void updateInput()
	{ 
		
		touchHandler.tick(); 
		
	    tilt = touchHandler.getTilt();  
	    
	    // Clamped to 0.07 either way, so a reading of 0.1 becomes 0.07.
	    if(tilt > 0.07f)
	    {
	    	tilt = 0.07f;
	    }
	    else if(tilt < -0.07f)
	    {
	    	tilt = -0.07f;
	    } 
	    
    	if(touchHandler.state == 0)
    	{
    		;
    	} 
    	else if(touchHandler.state == 5)
    	{             
            // launchWeapon is the launcher index pushed by pushLevelState, -1 for none.
            if((MainActivity.counters.launchWeapon != -1) && (launcherGun.shotsLeft != 0))
            {
    		    // A fixed view-space point (0, -10, -20) is mapped through the inverse view matrix
    		    // to world space and starts the flare path.
    		    Point3 origin = new Point3(0.0f, -10.0f, -20.0f);
    		    
    			MatrixMath.getInstance().inverseTransformPoint(origin, Camera.getInstance().getViewMatrix(), origin);
    			
    	        int x = (int)touchHandler.endPoint.x; 		        
    	        int y = (int)touchHandler.endPoint.y;            				
    			
    			Point3 viewPos = Camera.getInstance().screenToWorld(x, y);
    			
    			// The touch ray is normalized into aimDirection, and the world's closest point
    			// along it ends the flare path.
    			MatrixMath.getInstance().normalize(viewPos, aimDirection);

            	Point3 pos = world.findClosestPoint(aimDirection); 
            	
            	flare.updatePath(origin, pos);
            	
            	launcherGun.show();  
            }
            else
            { 
            	// With no launcher or no shots left the touch is cancelled. An equipped launcher
            	// with zero shots also spawns the label at labelRegions[52] to [55].
            	touchHandler.reset();
            	
            	if(launcherGun != null)
            	{
    				if(launcherGun.shotsLeft == 0)
    				{ 
    		            float modelMatrix[] = new float[16];     
    		            		
    		        	MatrixMath.getInstance().setEulerRotation(0.0f, 0.0f, 0.0f, -120.0f, 30.0f, -1000.0f, modelMatrix);

    		        	effects.spawn(new Segment(labelRegions[52], labelRegions[53], labelRegions[54], labelRegions[55]),
    		            modelMatrix, 1.0f, new Point3(1.0f, 1.0f, 0.0f), new Point3(1.0f, 0.0f, 0.0f));
    				}            		
            	}
            }
    	}
    	else if(touchHandler.state == 1)
    	{  
    		stroke.reset();
    	}
    	else if((touchHandler.state == 2) || (touchHandler.state == 3))
    	{    		      		
    		Geometry.Point2 point = new Geometry.Point2(touchHandler.endPoint.x, touchHandler.endPoint.y);

			// While dragging, a true result from addPoint counts as a shot and finishes the
			// stroke. The touch stays in its state.
			boolean updated = stroke.addPoint(point, touchHandler.released);
			
			cutGun.trackTouch(point, stroke.inkLeft);
        	
			// State 3 always counts a shot, finishes the stroke, resets the cut model and returns
			// the handler to state 0.
			if(touchHandler.state == 3)
	    	{  
	    		shotCount++;
	    		
	    		statsLogger.recordWeaponSelect(0); 

				stroke.finishStroke(effects); 
				
	    		touchHandler.state = 0;
	    		
	    		cutGun.reset();
	    	} 
	    	else
	    	{    	    		
	    		if(updated)
	    		{
	        		shotCount++;
	        		
	        		statsLogger.recordWeaponSelect(0); 
	        		
					stroke.finishStroke(effects); 
					
					// The cut model is reset only when the stroke has no ink left.
					if(stroke.inkLeft == 0)
					{ 
						cutGun.reset();
					}
	    		}
	    	}
    	} 
        else if(touchHandler.state == 4)
        {
    	    // fireWeapon is the gun index; -1 means none and the tap is ignored.
    	    if(MainActivity.counters.fireWeapon != -1)
    	    {
        		shotCount++;		    		
	    		
	    		statsLogger.recordWeaponSelect(1); 
            	
	    		ValuedPoint target = new ValuedPoint(); 
	    		
	        	Point3 ray = Camera.getInstance().screenToWorld((int)touchHandler.endPoint.x, (int)touchHandler.endPoint.y);
	        	
	    		MatrixMath.getInstance().normalize(ray, target.position);
	            
	            // The normalized tap ray is the target. spawnProjectile adds a shot only when the
	            // equipped gun fires.
	            spawnProjectile(target); 
	               
		    	touchHandler.state = 0;
    	    }
        }
        else if(touchHandler.state == 6)
        {
    	    if(MainActivity.counters.launchWeapon != -1)
    	    {
        		shotCount++;		    		
	    		
	    		statsLogger.recordWeaponSelect(2); 

				// Throws along the flare path points built during aiming, then clears the path and
				// hides the launcher.
				launcherGun.launchBomb(flare.getPoints());     
		    		 
		    	flare.reset();
		    	
		    	launcherGun.hide(); 

		    	touchHandler.state = 0;
    	    }
        } 
	} 
	

	private void spawnProjectile(ValuedPoint target)
	{ 
        
    	switch(fireConfig.kind)
    	{
    	case 0:
    		
            // Firearms take the effects manager, gloves do not. A projectile is added only when fire
            // returns true.
            if(rangedGun.fire(target.position, effects))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }
            
    		break;
    		
    	case 1:
    		
            if(paperGun.fire(target.position))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }    		
    		
    		break;
    		
    	case 2:
    		
            if(rangedGun.fire(target.position, effects))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }
            
    		break;
    		
    	case 3:
    		
            if(rangedGun.fire(target.position, effects))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }
            
    		break;
    		
    	case 4:
    		
            if(rangedGun.fire(target.position, effects))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }
            
    		break;
    		
    	case 5:
    		
            if(paperGun.fire(target.position))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }    		 
    		
    		break;
    		
    	case 6:
    		
            if(paperGun.fire(target.position))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }    		 
    		
    		break;
    		
    	case 7:
    		
            if(paperGun.fire(target.position))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }    		
    		
    		break;
    		
    	case 8:
    		
            if(paperGun.fire(target.position))
            {
                AnimatedSprite sprite = new AnimatedSprite(target, fireConfig);
                
                projectiles.add(sprite);
            }        		
    		
    		break;
    	}
        
	}  
    
   
    /**
     * Returns -1 when no launcher is equipped, and update passes this value to hud.update.
     */
    public int getLauncherShots()
    {
    	if(launchConfig.index != -1)
    	{
    		return launcherGun.shotsLeft;
    	}
    	else
    	{
    		return -1;	
    	}
    }
    
       
    /**
     * Firearm kinds report reserve plus magazine, so 20 in reserve and 6 loaded gives 26. Glove
     * kinds and -1 report -1.
     */
    public int getGunAmmo()
    {
    	int type = -1;
        
    	switch(fireConfig.kind) 
    	{ 
    	case 0: type = rangedGun.reserve + rangedGun.magazine; break;
    	case 1: ; break;
    	case 2: type = rangedGun.reserve + rangedGun.magazine; break;
    	case 3: type = rangedGun.reserve + rangedGun.magazine; break;
    	case 4: type = rangedGun.reserve + rangedGun.magazine; break;
    	case 5: ; break;
    	case 6: ; break;
    	case 7: ; break;
    	case 8: ; break;
    	} 
    	
    	return(type);
    }
    
    
    public int getInkLeft()
    {  
		return stroke.inkLeft;
    }
    
    
	/**
	 * Called once per level from fillStatus. It sums hitsType6 and hitsType1 over side 1 units and
	 * writes setting keys guarded by their stored values, not by the in-memory flags. With 20 or
	 * more launcher kills, the else-if chain writes at most one key, picked by launcher index 0, 1
	 * or 4.
	 */
	public void checkAchievements()
	{
	    int hitsType6 = 0;
	    int hitsType1 = 0;  
	    
	    for(int i = 0; i < zombies.size(); i++)
	    { 
	        PaperUnit zombie = zombies.get(i); 
	        
	        if(zombie.side == 1)
	        { 
	        	hitsType6 += zombie.hitsType6;
	        	hitsType1 += zombie.hitsType1;
	        }
	    }
	     
		if((hitsType6 >= 10) && !store.getPrefs().getSettings().getBoolean("10005485"))
		{ 
			store.getPrefs().getSettings().putBoolean("10005485", true);
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.zombiebalboa.up", true);
		}
		
		if((hitsType1 >= 15) && !store.getPrefs().getSettings().getBoolean("10005477"))
		{ 
			store.getPrefs().getSettings().putBoolean("10005477", true);
			store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.gameboy.up", true); 
		}
			
    	int idx = launchConfig.index; 
	    
	    if(totalKills >= 20)
	    { 
	    	if((idx == 0) && !store.getPrefs().getSettings().getBoolean("10005491"))
    		{ 
                store.getPrefs().getSettings().putBoolean("10005491", true);
                store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.patonator.up", true);
    		}
	    	else if((idx == 1) && !store.getPrefs().getSettings().getBoolean("10005493"))
	    	{  
                store.getPrefs().getSettings().putBoolean("10005493", true);
                store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.hallowen.up", true);
	    	}
	    	else if((idx == 4) && !store.getPrefs().getSettings().getBoolean("10005494"))
	    	{ 
                store.getPrefs().getSettings().putBoolean("10005494", true);
                store.getPrefs().getSettings().putBoolean("com.aldemex.velraro.holoklakklakausto.up", true);
	    	}  
	    }	     
	} 
	
	
	/**
	 * Clears transient input on pause: the HUD header, touch state 0, a hidden launcher and an
	 * empty flare path, so an aim in progress is dropped.
	 */
	public void onPause()
	{
		Camera.getInstance().pause();
		
		touchHandler.tracker.resume();
		
		if(hud != null)
		{
			hud.resetHeader();
		}

		touchHandler.state = 0;			  
		
        SoundManager.getInstance().resumeMusic(); 
			
		if(launcherGun != null)
		{ 
			launcherGun.hide();
		}
		
		if(flare != null)
		{
			flare.reset();
		}  
	} 


	/**
	 * Stops the camera and tracker, pauses the music, and stops the five looping sounds by name.
	 */
	public void onStop()
	{ 
		Camera.getInstance().stop();
		
		touchHandler.tracker.stop(); 	
		
        SoundManager.getInstance().pauseMusic();        
        
        SoundManager.getInstance().stopSound("chainsawloopsound");
        SoundManager.getInstance().stopSound("eatsound");
        SoundManager.getInstance().stopSound("rollercoaster");
        SoundManager.getInstance().stopSound("scissorsloopsound");
        SoundManager.getInstance().stopSound("radialsound");
		
	} 
	

	/**
	 * Stops the tracker and the same five sounds as onStop, leaving the camera and music alone.
	 */
	public void releaseSounds()
	{ 		
		touchHandler.tracker.stop(); 	 
		
        SoundManager.getInstance().stopSound("chainsawloopsound");
        SoundManager.getInstance().stopSound("eatsound");
        SoundManager.getInstance().stopSound("rollercoaster");
        SoundManager.getInstance().stopSound("scissorsloopsound");
        SoundManager.getInstance().stopSound("radialsound");    
		
		
	}
	

	/**
	 * Same as onStop, except the music is stopped instead of paused.
	 */
	public void onDestroy()
	{ 
		Camera.getInstance().stop();
		
		touchHandler.tracker.stop(); 	
		
        SoundManager.getInstance().stopMusic();        
        
        SoundManager.getInstance().stopSound("chainsawloopsound");
        SoundManager.getInstance().stopSound("eatsound");
        SoundManager.getInstance().stopSound("rollercoaster");
        SoundManager.getInstance().stopSound("scissorsloopsound");
        SoundManager.getInstance().stopSound("radialsound");
		
	} 
	

	public void reset() 
	{
		hud.moveHeader();
	} 
}
