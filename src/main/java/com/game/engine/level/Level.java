package com.game.engine.level;

import com.game.engine.common.GameData;
import com.game.engine.mesh.Mesh;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Level represents a single stage, made of spline paths read from a stage file.
 */
public class Level implements GameData {
    public int resourceId;       // level resource Id
    public SplinePath paths[];
    int pathCount;

    public Level(int resourceId) {
        super();
        this.resourceId = resourceId;
    }

    public SplinePath getPath(int i) {
        return paths[i];
    }

    /**
     * Reads the level paths, preferring a copy in the stored files over the raw resource.
     */
    public void load() {
        DataInputStream fs;

        // open file
        try {
            PurchaseStore purchaseStore = PurchaseStore.getSharedInstance();
            // Same name LevelCache copies to; a stored copy wins over the raw resource.
            String file = "stages/" + MainActivity.resources.getResourceEntryName(resourceId) + ".bin";

            if (purchaseStore.getContext().getStorage().exists(file)) {
                String filepath = purchaseStore.getContext().getStorage().getPath(file);
                fs = new DataInputStream(new FileInputStream(filepath));
                System.out.println ("Loaded stage from DOCS, filename:"+filepath);
            } else {
                fs = new DataInputStream(MainActivity.resources.openRawResource(resourceId));
                System.out.println ("Loaded stage from raw resources: "+resourceId+" expected filename:"+file);
            }
            
        } catch(Exception e) {
            // Any failure to open, including a missing resource, ends as this exception.
            throw new RuntimeException ("opening resource didn't work");
        }
        
        // The layout is a short path count, then each path's record; they are read in order
        // because each SplinePath consumes its own bytes.
        pathCount = Mesh.readShort(fs);
        paths = new SplinePath[pathCount];

        // read the paths
        for(int i=0; i<pathCount; i++)
        {
            // allocate spline path
	        paths[i]=new SplinePath(fs);
        }

        try {
            fs.close();
        }
        catch(IOException e) {
            // ignored
        }
    }

    /**
     * Throws NullPointerException before load.
     */
    public int getPathCount(){
        return paths.length;
    }

    /**
     * Release level paths.
     */
    public void unload() {
        int i;

        // cleanup path array and its entries
        for( i = 0; i < pathCount; i++ ) {
            // The array and pathCount are kept, so getPath returns null afterwards.
            paths[i]=null;
        }
    }
}
