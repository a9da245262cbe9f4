package com.a.a.ah;

import com.game.engine.common.GameData;

import java.util.HashMap;

public class AnimationCache implements GameData {
	private static AnimationCache instance = null;
	
	/**
	 * The index used by getAnimation(int, int); the null entry builds the key "null" plus z.
	 */
	String animationNames[] = {
		"runanim",
		"appearanim",
		null,
	};
	
	private HashMap<String,Animation2> animationMap;
	
	private AnimationCache() {
		animationMap = new HashMap<String,Animation2>();
	}
	
	public static AnimationCache getInstance() {
		if(AnimationCache.instance==null) AnimationCache.instance = new AnimationCache();
		return AnimationCache.instance;
	}
	
	public Animation2 getAnimation(int i, int z) {
		// The key is the name followed by z, so "runanim" with 2 gives "runanim2". Names ending in
		// digits can collide, as "a1" with 1 and "a" with 11.
		return animationMap.get(String.format("%s%d",animationNames[i],z));
	}

	public Animation2 getAnimation(String name, int z) {
		return animationMap.get(String.format("%s%d",name,z));
	}
	
	public void addAnimation(int meshId, String name, int z) {
		// -1 means no resource and nothing is stored.
		if(meshId !=-1) {
			Animation2 anim = new Animation2(meshId);
			
			if(anim != null) {
				animationMap.put(String.format("%s%d",name,z), anim);				
			}
		}
	}
	
	public void clear() {
		animationMap.clear();
	}
}
