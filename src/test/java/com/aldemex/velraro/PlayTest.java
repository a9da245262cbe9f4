/*
 * Plays levels through LevelRun with simulated input and checks how the game responds. The checks
 * cover units moving, accelerometer tilt panning the camera, a boss's hit shaking it, taps firing,
 * a swipe cutting, a long press throwing a grenade, and a multi-touch pointer-up firing. The
 * accelerometer is a shadow sensor added to the system SensorManager before the level begins, and
 * lean feeds it readings. Outcomes are read from unit fields, the Camera singleton and the round
 * statistics that PurchaseStore keeps.
 */
package com.aldemex.velraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import com.aldemex.velraro.paper.PaperUnit;
import com.game.engine.camera.Camera;
import com.velraro.data.PurchaseStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Set in the first test before its level starts; lean needs both this and accelerometer.
     */
    private SensorManager sensors;
    private Sensor accelerometer;

    /** The device held level or leaning to one side, a few readings long. */
    private void lean(float x) {
        // Sends sixty identical readings with timestamps 1 to 60 to every registered listener, so
        // the game sees a steady tilt of x while y and z stay fixed.
        for (int i = 0; i < 60; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {x, 0f, 9f}).setTimestamp(i + 1).build());
        }
    }

    /** This round's tallies (StatsTracker.getRoundLogs). */
    private static String[] round() {
        // Only the first round log is read and split at commas, so the tests assume the current
        // level wrote that entry and index its fields by position.
        return PurchaseStore.getSharedInstance().getStats().getRoundLogs().get(0).split(",");
    }

    @Test
    public void unitsWalkTheWeaponsHitAndTheBossHurtsThePlayer() throws Exception {
        // The sensor is added before the level begins so the game finds it when it asks for the
        // accelerometer.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // stage 4 of the cemetery: a human, a zombie and a boss; the floppy disk, the shotgun, the grenade
        LevelRun run = new LevelRun(3, 0, 9, 0, 2);
        run.begin();
        // For this stage the scene's zombies list holds the human, the zombie and the boss in that
        // order.
        PaperUnit human = GameActivity.gameEngine.zombies.get(0);
        PaperUnit zombie = GameActivity.gameEngine.zombies.get(1);
        PaperUnit boss = GameActivity.gameEngine.zombies.get(2);
        // Starting positions are taken before ten frames so that movement can be checked: the
        // human's along x, the zombie's along z.
        float humanX = human.getPosition().x;
        float zombieZ = zombie.getPosition().z;
        run.frames(10);
        assertTrue(human.getPosition().x > humanX);
        assertTrue(zombie.getPosition().z > zombieZ);

        // leaning the device pans the camera, holding it level brings it back
        lean(-3f);
        run.frames(1);
        // A lean of -3 gives a pitch of 0.07 within 0.001, and a level device returns it to 0.
        assertEquals(0.07f, Camera.getInstance().pitch, 0.001f);
        lean(0f);
        run.frames(1);
        assertEquals(0f, Camera.getInstance().pitch, 0.001f);

        // the boss has thrown a paper ball at the player: it hits, and the camera shakes
        int shake = 0;
        // Waits up to 60 frames for a nonzero shake, stopping at the first frame that has one.
        for (int i = 0; i < 60 && shake == 0; i++) {
            run.frames(1);
            shake = Camera.getInstance().shake;
        }
        assertTrue(shake > 0);

        // a tap fires the gun at the zombie ahead, a second shot finishes it
        run.tap(400, 240);
        run.frames(2);
        // After one shot the zombie's energy is exactly 1, and the second shot deactivates it.
        assertEquals(1f, zombie.energy, 0f);
        run.tap(400, 240);
        run.frames(10);
        assertFalse(zombie.isActive());

        // a swipe down across the boss cuts it
        int hits = Integer.parseInt(round()[10]);
        // The swipe at x 449 goes from y 180 down to 310 in steps of 20, with one frame per event
        // so that each move is handled before the next.
        run.touch(MotionEvent.ACTION_DOWN, 449, 180);
        run.frames(1);
        for (int y = 200; y <= 300; y += 20) {
            run.touch(MotionEvent.ACTION_MOVE, 449, y);
            run.frames(1);
        }
        run.touch(MotionEvent.ACTION_UP, 449, 310);
        run.frames(1);
        assertTrue(Integer.parseInt(round()[10]) > hits);

        // a long press aims the launcher at the ground by the boss, the release throws the
        // grenade: it bursts there and sets the boss on fire, which burns it down
        run.touch(MotionEvent.ACTION_DOWN, 449, 245);
        // 22 frames between down and up make the press long, and 150 frames after the release give
        // the grenade and the fire time to act.
        run.frames(22);
        run.touch(MotionEvent.ACTION_UP, 449, 245);
        run.frames(150);
        assertEquals(13, boss.animState);

        // the round's tallies: four weapon uses, the ball that hit the player, no human lost
        String[] round = round();
        assertEquals("4", round[9]);
        assertTrue(Integer.parseInt(round[11]) > 0);
        assertEquals("0", round[8]);
        run.close();
    }

    @Test
    public void aSecondFingerLiftedReleasesTheTouch() throws Exception {
        LevelRun run = new LevelRun(0, 0, 0, 4, -1);
        run.begin();
        PaperUnit zombie = GameActivity.gameEngine.zombies.get(1);
        // a finger on the zombie, a second below it lifted: the cannon fires and hits
        run.touch(MotionEvent.ACTION_DOWN, 400, 240);
        // Two pointers with ids 0 and 1, both at x 400: pointer 0 on the zombie at y 240 and
        // pointer 1 at y 400.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = at[1].x = 400;
        at[0].y = 240;
        at[1].y = 400;
        // ACTION_POINTER_UP with index 1 shifted into the pointer-index bits lifts only the second
        // pointer while the first stays down, and the game must still release the touch and fire.
        run.game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
        run.frames(20);
        // The hit leaves the zombie's energy exactly at its threshold.
        assertEquals(zombie.threshold, zombie.energy, 0f);
        run.close();
    }
}
