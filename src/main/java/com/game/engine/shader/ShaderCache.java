/*
 * Keeps one lazily created map from string keys to built shader programs: load builds and stores
 * one, the getters look one up by key, and clear deletes each program's GL object and empties the
 * map.
 */
package com.game.engine.shader;

import com.game.engine.common.GameData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShaderCache implements GameData {
    private static ShaderCache instance = null;
    private HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();

    private ShaderCache() {
    }

    public static ShaderCache getInstance() {
        if (instance == null)
            instance = new ShaderCache();
        return instance;
    }

    /**
     * An unknown key gives null from get, so this and the other getters throw
     * NullPointerException.
     */
    public int getProgramId(String pKey) {
        return programs.get(pKey).getProgramId();
    }

    /**
     * A failed build is still stored and reports id 0; a repeated key replaces the old entry.
     */
    public void load(int pVertex, int pFragment, String pKey) {
        ShaderProgram result = new ShaderProgram(pVertex, pFragment);
        if (result != null) {
            programs.put(pKey, result);
        }
    }

    public Frame getUniforms(String pKey) {
        return programs.get(pKey).getUniforms();
    }

    public void clear() {
        Iterator it = programs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ShaderProgram> pairs = (Map.Entry) it.next();
            pairs.getValue().delete();
        }
        programs.clear();
    }

    public Box getAttributes(String pKey) {
        return programs.get(pKey).getAttributes();
    }
}
