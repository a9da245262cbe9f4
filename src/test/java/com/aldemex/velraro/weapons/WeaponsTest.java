/*
 * Runs each weapon type against the engine's shared managers: a stroke weapon that draws with
 * limited ink, a firearm with a magazine and a reserve, a glove, a grenade launcher with its aimed
 * arc, and the light effects of each world. Every weapon is built from a plain Geometry record
 * whose fields the test sets, and each one adds what it produces to one EffectsManager, so the
 * effect count grows step by step through the test. Running dry is counted in the shared
 * PurchaseStore prefs, which depleted reads per kind. Sounds are checked through the shadow of
 * SoundManager's pool.
 */
package com.aldemex.velraro.weapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.a.a.ag.LightningController;
import com.app.audio.SoundManager;
import com.app.particle.ParticleManager;
import com.app.sprite.AnimatedSprite;
import com.aldemex.velraro.paper.PaperUnit;
import com.game.engine.EngineFixture;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.effects.EffectsManager;
import com.velraro.data.PurchaseStore;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class WeaponsTest implements GameData {
    /** How often weapons of the kind ran dry (kind 0 counts all kinds). */
    private static int depleted(int kind) {
        return PurchaseStore.getSharedInstance().getPrefs().sumCountByOpAndId(2, kind);
    }

    @Test
    public void strokeGunsGloveLauncherAndLights() {
        EngineFixture.start();
        // The particle systems are created by name before any weapon runs.
        for (String system : new String[] {"psimple", "pfire", "pconfettiworld"}) {
            ParticleManager.getInstance().createSystem(system);
        }
        // With sound on, each play is recorded by the shadow pool and can be checked by resource
        // id.
        SoundManager.soundEnabled = true;
        ShadowSoundPool sounds = shadowOf(SoundManager.soundPool);
        EffectsManager effects = new EffectsManager();

        // the chainsaw's stroke: its ink runs out on a long swipe, then it draws no more
        Geometry.Particle chainsaw = new Geometry.Particle();
        chainsaw.state = 1;
        chainsaw.velocityZ = 512;
        chainsaw.scaleX = 95;
        chainsaw.scaleY = 20;
        chainsaw.alpha = 2;
        BezierStroke stroke = new BezierStroke("shoots", "simple", chainsaw);
        AnimatedModel saw = new AnimatedModel(7, "cutgun", chainsaw);
        // Seven points from x=100 to 400, with y = 200 + x/10, so y runs from 210 to 240; each
        // point is also passed to the saw along with the ink left at that moment.
        for (int x = 100; x <= 400; x += 50) {
            Geometry.Point2 point = new Geometry.Point2(x, 200 + x / 10);
            stroke.addPoint(point, false);
            saw.trackTouch(point, stroke.inkLeft);
        }
        assertTrue(sounds.wasResourcePlayed(soundIds[7]));
        stroke.addPoint(new Geometry.Point2(450, 250), true);
        // The farthest segment spans the tracked swipe from 100 to 400, not the final point at
        // 450.
        Geometry.Segment cut = stroke.getFarthestSegment();
        assertEquals(100f, cut.startX, 0f);
        assertEquals(400f, cut.endX, 0f);
        stroke.finishStroke(effects);
        assertTrue(stroke.visible);
        assertEquals(0, stroke.inkLeft);
        // Running dry is counted once, under kind 0.
        assertEquals(1, depleted(0));
        stroke.reset();
        stroke.addPoint(new Geometry.Point2(100, 100), false);
        stroke.addPoint(new Geometry.Point2(300, 100), true);
        stroke.finishStroke(effects);
        // A new stroke after reset, with the ink spent, is not shown and adds no effect: the count
        // stays at 1.
        assertFalse(stroke.visible);
        assertEquals(1, effects.effects.size());

        // the shotgun: a magazine of 2 from a reserve of 2; each shot recoils, the empty
        // magazine reloads, and with both empty it only shows "empty"
        Geometry.Emitter shotgun = new Geometry.Emitter();
        shotgun.posY = -13;
        shotgun.velX = -10;
        shotgun.posZ = -25;
        shotgun.velY = -0.5236f;
        shotgun.velZ = 2;
        shotgun.accelX = 2;
        shotgun.rotation = 3000;
        shotgun.looping = true;
        FirearmWeapon gun = new FirearmWeapon(6, shotgun);
        Point3 ahead = new Point3(0, 0, -1);
        assertTrue(gun.fire(ahead, effects));
        // State 2 after a shot is the recoil, which update later brings back to 0.
        assertEquals(2, gun.state);
        assertTrue(gun.fire(ahead, effects));
        assertEquals(0, gun.magazine);
        // Ticks are capped at 99, so a reload that never comes fails the assert below instead of
        // hanging.
        for (int tick = 1; tick < 100 && gun.magazine == 0; tick++) {
            gun.update(tick);
        }
        assertEquals(2, gun.magazine);
        // The reload moves both rounds of the reserve into the magazine.
        assertEquals(0, gun.reserve);
        // a shot aimed aside: the gun swings back to its rest aim, 30 degrees down
        Point3 aside = new Point3(0.6f, 0, -0.8f);
        gun.fire(aside, effects);
        for (int tick = 1; tick < 100 && gun.state != 0; tick++) {
            gun.update(tick);
        }
        // The rest aim is 30 degrees down (0.5236 rad is π/6), and its sine is the 0.5 seen in y,
        // with x back at 0.
        assertEquals(0.5f, gun.direction.y, 1e-3f);
        assertEquals(0, gun.direction.x, 1e-3f);
        gun.fire(ahead, effects);
        // The fourth shot empties both the magazine and the reserve, which is counted once under
        // kind 1; the next fire returns false, and soundIds[19] has played by then.
        assertEquals(1, depleted(1));
        assertFalse(gun.fire(ahead, effects));
        assertTrue(sounds.wasResourcePlayed(soundIds[19]));
        // Of all these shots, the gun added a single effect: the count goes from 1 to 2.
        assertEquals(2, effects.effects.size());

        // its shot sprite fades over five ticks
        AnimatedSprite shot = new AnimatedSprite(new Geometry.ValuedPoint(), shotgun);
        // Six ticks: the sprite fades over five, so it is finished after the sixth.
        for (int i = 0; i < 6; i++) {
            shot.tick();
        }
        assertTrue(shot.finished);

        // the glove: one punch left, thrown and drawn back to rest
        Geometry.Emitter glove = new Geometry.Emitter();
        glove.kind = 1;
        glove.posY = -16;
        glove.velX = -13;
        glove.velY = -0.5236f;
        glove.velZ = 1;
        GloveWeapon fist = new GloveWeapon(4, glove);
        // The glove holds one punch, so the second fire fails; its running dry counts under kind 1
        // like the gun's, which brings that count to 2.
        assertTrue(fist.fire(aside));
        assertFalse(fist.fire(ahead));
        assertEquals(2, depleted(1));
        for (int tick = 1; tick < 100 && fist.state != 0; tick++) {
            // As with the gun, the loop stops at rest or after 99 ticks; the glove returns to the
            // same 30-degree rest aim.
            fist.advance(tick);
        }
        assertEquals(0, fist.state);
        assertEquals(0.5f, fist.direction.y, 1e-3f);
        assertEquals(0, fist.direction.x, 1e-3f);

        // the grenade launcher: one grenade, thrown along the aimed arc; it bursts at its end
        Geometry.Sprite grenade = new Geometry.Sprite();
        grenade.index = 2;
        grenade.height = 250;
        grenade.opacity = 1;
        grenade.depth = 5;
        PaperLauncher launcher = new PaperLauncher(3, "launchergun", grenade);
        TrailRenderer trail = new TrailRenderer("flare", "particletrajec");
        // From z=-20 to z=-500 the trail gives 30 points; the middle one has y above 0 while both
        // ends sit at y=-10, so the path bows upward.
        trail.updatePath(new Point3(0, -10, -20), new Point3(0, -10, -500));
        Point3[] arc = trail.getPoints();
        assertEquals(30, arc.length);
        assertEquals(-20f, arc[0].z, 0.01f);
        assertEquals(-500f, arc[29].z, 1f);
        assertTrue(arc[15].y > 0);
        launcher.launchBomb(arc);
        // The second launch adds nothing because the launcher held one grenade, and its running
        // dry counts under kind 2.
        launcher.launchBomb(arc);
        assertEquals(1, launcher.projectiles.size());
        assertEquals(1, depleted(2));
        int sprites = effects.effects.size();
        for (int tick = 1; tick < 100 && !launcher.projectiles.isEmpty(); tick++) {
            // With an empty unit list the grenade hits nothing; it bursts at the arc's end, adding
            // one effect and playing soundIds[5].
            launcher.updateProjectiles(new ArrayList<PaperUnit>(), tick, effects);
        }
        assertTrue(launcher.projectiles.isEmpty());
        assertTrue(sounds.wasResourcePlayed(soundIds[5]));
        assertEquals(sprites + 1, effects.effects.size());
        // A target at the origin gives no arc: getPoints returns null.
        trail.updatePath(new Point3(0, -10, -20), new Point3());
        assertNull(trail.getPoints());

        // the light effects of each world: thunder in the cemetery, neon in the ghetto, red light in the park
        LightningController light = LightningController.getInstance();
        int[] states = new int[3];
        for (int world = 0; world < 3; world++) {
            light.reset();
            for (int tick = 0; tick < 100; tick++) {
                // World w passes w*3 (0, 3, 6) to update, and after 100 ticks the states are 1, 2
                // and 3. The second loop runs until the state is back to 0, so the next world
                // starts from rest, and reset is called before it as well.
                light.update(world * 3);
            }
            states[world] = light.state;
            for (int tick = 0; tick < 100 && light.state != 0; tick++) {
                light.update(world * 3);
            }
        }
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(states));
        // The three light runs leave soundIds 3, 20 and 21 played.
        assertTrue(sounds.wasResourcePlayed(soundIds[3]) && sounds.wasResourcePlayed(soundIds[20]) && sounds.wasResourcePlayed(soundIds[21]));
    }
}
