package com.a.a.ah;

import com.game.engine.common.GameData;

import java.util.HashMap;

public class AnimationCache implements GameData {
	private static AnimationCache instance = null;
	
	/**
	 * The index used by getAnimation(int, int); the null entry builds the key "null" plus the
	 * variant.
	 */
	String animationNames[] = {
		"runanim",
		"appearanim",
		null,
	};
	
	private HashMap<String,SkeletalAnimation> animationMap;
	
	private AnimationCache() {
		animationMap = new HashMap<String,SkeletalAnimation>();
	}
	
	public static AnimationCache getInstance() {
		if(AnimationCache.instance==null) AnimationCache.instance = new AnimationCache();
		return AnimationCache.instance;
	}
	
	public SkeletalAnimation getAnimation(int i, int variant) {
		// The key is the name followed by the variant, so "runanim" with 2 gives "runanim2". Names
		// ending in digits can collide, as "a1" with 1 and "a" with 11.
		return animationMap.get(String.format("%s%d",animationNames[i],variant));
	}

	public SkeletalAnimation getAnimation(String name, int variant) {
		return animationMap.get(String.format("%s%d",name,variant));
	}
	
	public void addAnimation(int resourceId, String name, int variant) {
		// -1 means no resource and nothing is stored.
		if(resourceId !=-1) {
			SkeletalAnimation anim = new SkeletalAnimation(resourceId);
			
			if(anim != null) {
				animationMap.put(String.format("%s%d",name,variant), anim);				
			}
		}
	}
	
	public void clear() {
		animationMap.clear();
	}
}
