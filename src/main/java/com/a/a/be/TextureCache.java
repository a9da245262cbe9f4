/*
 * Keeps named GlTexture objects in one shared map so drawing code can look up GL names and sizes
 * by string. loadQualityTexture picks, from the current texture format setting, a PVR, ETC1 or
 * bitmap resource from per-quality id arrays indexed by the given index, and the other loaders
 * take a resource id directly. Loading under an existing name replaces the map entry without
 * releasing the older texture; releaseAll deletes every GL texture and empties the map.
 */
package com.a.a.be;

import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.aldemex.velraro.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class TextureCache implements GameData, GameConstants {

	private HashMap<String, GlTexture> textures;
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static TextureCache instance = null;

	private TextureCache() {
		textures = new HashMap<String, GlTexture>();
	}

	public static TextureCache getInstance() {
		if (instance == null) {
			instance = new TextureCache();
		}
		return instance;
	}

	/** Returns true if the name is from primary list */
	private boolean isPrimaryName(String text) {
		boolean isPrimary = false;
		for (int i = 0; i < textureNames.length; i++) {
			if (textureNames[i].equals(text)) {
				isPrimary = true;
				break;
			}
		}
		return isPrimary;
	}

	/** Returns true if the name is from secondary list */
	private boolean isSecondaryName(String text) {
		boolean isSecondary = false;
		for (int i = 0; i < layerNames.length; i++) {
			if (layerNames[i].equals(text)) {
				isSecondary = true;
				break;
			}
		}
		return isSecondary;
	}

	/** Returns texture handle by name */
	public int getTextureId(String textureName) {
		return textures.get(textureName).getTextureId();
	}

	public void loadBitmapTexture(int id, String textureName) {
		GlTexture texture = new GlTexture();
		texture.loadBitmap(id);
		if (texture != null) {
			textures.put(textureName, texture);
		}
	}

	/**
	 * Returns width in x and height in y; like getTextureId it needs a loaded name.
	 */
	public GameData.Point2 getTextureInfo(String text) {
		GameData.Point2 p = new Point2();

		GlTexture tex = textures.get(text);
		p.x = tex.getWidth();
		p.y = tex.getHeight();
		return p;
	}

	/** Releases all textures */
	public void releaseAll() {
		for (Map.Entry<String, GlTexture> entry : textures.entrySet()) {
			entry.getValue().release();
		}
		textures.clear();
	}

	/** Loads texture depending on quality level */
	public void loadQualityTexture(int index, String textureName) {
		GlTexture texture = new GlTexture();

		// Format 1 loads PVR and format 2 ETC1, each only for names in its own list; any other
		// format or an unlisted name falls through to the bitmap load below.
		if (MainActivity.textureFormat == 1) {
			if (isPrimaryName(textureName)) {
				// "background" and "world" have their own id arrays; every other name shares one
				// array, all indexed by the same quality index.
				int id = textureName.equals("background") ? pvrBackgroundIds[index] : textureName.equals("world") ? pvrMapIds[index] : pvrTextureIds[index];
				if (texture != null) {
					texture.loadCompressed(id);
					textures.put(textureName, texture);
				}
				return;
			}
		} else if (MainActivity.textureFormat == 2) {
			if (isSecondaryName(textureName)) {
				int id = textureName.equals("background") ? etcBackgroundIds[index] : textureName.equals("world") ? etcMapIds[index] : etcTextureIds[index];
				if (texture != null) {
					texture.loadEtc1(id);
					textures.put(textureName, texture);
				}
				return;
			}
		}
		
		int id = textureName.equals("background") ? backgroundDrawableIds[index] : textureName.equals("world") ? mapDrawableIds[index] : drawableTextureIds[index];
		loadBitmapTexture(id, textureName);
	}

	/** Loads texture with grayscale color alpha channel */
	public void loadGrayscaleTexture(int id, String textureName) {
		GlTexture texture = new GlTexture();
		texture.loadGrayscale(id);
		if (texture != null) {
			textures.put(textureName, texture);
		}
	}
	
	/**
	 * Drops the map entry only; the GL texture is not deleted here.
	 */
	public void removeTexture(String key){
		textures.remove(key);
	}
}
