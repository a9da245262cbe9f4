/*
 * Runs a tick-counted lighting effect cycle that other code reads through the singleton's public
 * state. Each update decrements the countdown. When it reaches zero, the idle state picks an
 * effect by level, and each effect plays its sound and returns to idle with a fresh random wait.
 */
package com.a.a.ag;

import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.app.audio.SoundManager;
import com.aldemex.velraro.MainActivity;

public class LightningController implements GameData, GameConstants {
	private static LightningController instance = null;
	
	private int countdown;
    private int neonRemaining;
    // 0 idle, 1 thunder flash, 2 neon flicker, 3 red light
    public int state;
    
    private LightningController() {
    	
    };
    
    public void update(int level) {
    	countdown--;
		if(countdown == 0) {
			switch(state) {
				case 0:
					// Levels 0 to 2 give thunder, 3 to 5 neon and 6 to 8 red; any other quotient
					// matches no case and the state stays idle.
					switch(level / 3) {
						case 0:
							this.state = 1;
							this.countdown = MainActivity.random.nextInt(7) + 5;
							break;
						case 1:
							this.state = 2;
							this.countdown = MainActivity.random.nextInt(2) + 2;
							// A new burst of 3 to 7 flickers starts only when the previous burst
							// has run out.
							if(neonRemaining == 0) neonRemaining = MainActivity.random.nextInt(5) + 3;
							break;
						case 2:
							this.state = 3;
							SoundManager.getInstance().playSound("rollercoaster", 1f);
							this.countdown = MainActivity.random.nextInt(20) + 20;
							break;
					}
					
				break;
			
				case 1:
					this.state = 0;
					SoundManager.getInstance().playSound("thundersound", 1f);
					countdown = MainActivity.random.nextInt(400) + 400;
					break;
				case 2:
					this.state = 0;
					SoundManager.getInstance().playSound("neontubesound", 1f);
					--neonRemaining;
					// Flickers within a burst are 4 to 9 ticks apart; after the last one, idle
					// lasts 300 to 599 ticks.
					if(neonRemaining==0) {
						countdown = MainActivity.random.nextInt(300) + 300;
					} else {
						countdown = MainActivity.random.nextInt(6) + 4;
					}
					break;
				case 3:
					this.state = 0;
					countdown =  MainActivity.random.nextInt(300) + 500;
					break;
			}
		}
    }

    public void reset() {
		// The first transition fires on the 100th update after reset.
		this.countdown = 100;
        this.neonRemaining = 0;
		this.state = 0;
    }
    
    public static LightningController getInstance() {
    	if(LightningController.instance==null) LightningController.instance = new LightningController();
		return LightningController.instance;
    }
}
