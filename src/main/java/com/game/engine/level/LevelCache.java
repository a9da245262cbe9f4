/*
 * Keeps a lazily created single instance that maps stage names to Level objects for one world at a
 * time. selectWorld must run first: it fills the map with twelve Levels, and loadLevel and
 * getLevel find them by worldIndex*12 + index. copyBundleIfMissing copies raw stage resources into
 * storage, where Level.load looks first.
 */
package com.game.engine.level;

import com.game.engine.common.GameData;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Singleton that loads and keeps the levels of the selected world.
 */
public class LevelCache implements GameData{
    private static LevelCache instance = null;

    int worldIndex;
    int currentLevel;           // index of the loaded level, -1 if none
    public int cutWeapon;
    public int fireWeapon;
    public int launchWeapon;
    private HashMap<String, Level> levels = new HashMap<String, Level>();

    private LevelCache() {
    }

    public static LevelCache getInstance(){
        if(instance == null){
            instance = new LevelCache();
        }

        return instance;
    }

    public void selectWorld(int worldNumber) {
    	worldIndex = worldNumber;
    	// Reset so the next loadLevel does not try to unload a level from the map that was just
    	// cleared.
    	currentLevel = -1;
    	levels.clear();
    	
        for (int i=0; i<12; i++){
            // Each world owns twelve consecutive table entries; world 1, level 3 reads entry
            // 1*12+3 = 15.
            Level level = new Level(stageLevelIds[worldIndex*12 + i]);
            if (level != null){
                levels.put(stageNames[worldIndex*12 + i], level);
            }            
        }
    }

    protected void copyRawResource(int resourceId, String outputFileName) {
        PurchaseStore purchaseStore = PurchaseStore.getSharedInstance();

        try {
            InputStream is = MainActivity.resources.openRawResource(resourceId);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            purchaseStore.getContext().getStorage().writeBytes(outputFileName, buffer);
        } catch(Exception e) {
            // A failed copy is only logged, so the remaining resources are still copied.
            System.out.println("Failed attempting the copy of the file: "+outputFileName+" file-id:"+resourceId);
        }
    }

    public void initialize()
    {
    	copyBundleIfMissing();
    }

    /**
     * Load selected level. Unload previous if necessary.
     * @param levelIndex level index.
     */
    public void loadLevel(int levelIndex){
        // Releases the previous level's paths before loading the new one, so only one level holds
        // path data.
        if (currentLevel != -1){
            Level prevLevel = levels.get(stageNames[worldIndex*12 + currentLevel]);
            prevLevel.unload();
        }

        Level level = levels.get(stageNames[worldIndex*12 + levelIndex]);
        level.load();
        currentLevel = levelIndex;
    }

    public Level getLevel(int levelIndex){
        return levels.get(stageNames[worldIndex*12 + levelIndex]);
    }

    public void copyBundleIfMissing() {
        PurchaseStore purchaseStore = PurchaseStore.getSharedInstance();

        int levelid;
        // Once the bundle map exists in storage nothing is copied; otherwise all 36 stages of
        // worlds 0 to 2 are written under the "stages/<name>.bin" path that Level.load checks.
        if (!purchaseStore.getContext().getStorage().exists("bundle_" + purchaseStore.getDispatcher().getBundleId() + ".resourcemap")) {
            copyRawResource(R.raw.bundle_10, "bundle_10.resourcemap");

            for (int world=0; world<3; world++) {
            	for (int index=0; index<12; index++) {
        			levelid = stageLevelIds[world*12 + index];
                	copyRawResource(levelid, "stages/" + MainActivity.resources.getResourceEntryName(levelid) + ".bin");
                }
            }
        }
    }

    public void unloadLevel(int i) {
    	Level level = levels.get(stageNames[worldIndex*12 + i]);
    	level.unload();
    	// After removal, getLevel for this index returns null until selectWorld refills the map.
    	levels.remove(stageNames[worldIndex*12 + i]);
    }
}
