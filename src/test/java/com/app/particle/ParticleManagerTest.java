/*
 * Drives the particle manager end to end by string key: each named system is created, fed
 * particles from the manager's factory methods, updated, rendered, cleared and finally disposed.
 * The manager is a singleton, so these systems stay registered until the last loop disposes them.
 * Particle counts are read from the system objects, which are fetched by reflection from the
 * manager's private map, so the test depends on that field's name and on the concrete class behind
 * each key.
 */
package com.app.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.engine.EngineFixture;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Point3;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleManagerTest {
    @Test
    public void feedsUpdatesDrawsAndClearsEachSystemByName() {
        EngineFixture.start();
        ParticleManager particles = ParticleManager.getInstance();
        String[] names = {"psimple", "pconffeti", "pconfettihuman", "pconfettiworld", "pfire"};
        Point3 at = new Point3(0, 0, -300);
        // Every system must exist before particles go into it. "pconfettihuman" never gets a
        // particle, so its update and render run on an empty system.
        for (String name : names) {
            particles.createSystem(name);
        }
        particles.addParticle("psimple", particles.createFadingParticle(at, 30));
        particles.addParticle("pconffeti", particles.createConfettiParticle(at));
        particles.addParticle("pconfettiworld", particles.createSmokeParticle(at));
        particles.addParticle("pfire", particles.createBurstParticle(at));
        particles.addParticle("pfire", particles.createSparkParticle(at));
        for (String name : names) {
            particles.updateSystem(name);
            particles.renderSystem(name);
        }
        // This same psimple object is read again after the later updates, so its count reflects
        // every update made since.
        ParticleBatch flares = (ParticleBatch) system("psimple");
        assertEquals(1, flares.particleCount);
        assertEquals(1, ((ConfettiSystem) system("pconffeti")).particleCount);
        assertEquals(2, ((FireSystem) system("pfire")).particleCount);

        // a fading particle lives about a hundred updates
        for (int i = 0; i < 110; i++) {
            particles.updateSystem("psimple");
        }
        assertEquals(0, flares.particleCount);
        particles.clearSystem("pfire");
        assertEquals(0, ((FireSystem) system("pfire")).particleCount);
        particles.addParticle("psimple", particles.createFlareParticle(at));
        particles.clearSystem("psimple");
        assertEquals(0, flares.particleCount);
        // a confetti piece that outlives the one before it keeps its own course: here, to -x
        particles.clearSystem("pconffeti");
        Point3 origin = new Point3();
        // Two pieces start from one origin and differ in the sign of accuracy, and the first also
        // has a range. After 20 updates one remains at index 0, and its health is below zero.
        GameData.Stats first = particles.createConfettiParticle(origin);
        first.range = 0.015f;
        first.accuracy = 4;
        GameData.Stats second = particles.createConfettiParticle(origin);
        second.accuracy = -4;
        particles.addParticle("pconffeti", first);
        particles.addParticle("pconffeti", second);
        ConfettiSystem confetti = (ConfettiSystem) system("pconffeti");
        for (int i = 0; i < 20; i++) {
            particles.updateSystem("pconffeti");
        }
        assertEquals(1, confetti.particleCount);
        assertTrue(confetti.particles[0].health < 0);
        for (String name : names) {
            particles.disposeSystem(name);
        }
    }

    /**
     * Reads the manager's private "systems" map and looks the key up in it, giving null for an
     * unknown key. A missing or renamed field fails the test as an AssertionError.
     */
    private static Object system(String name) {
        try {
            java.lang.reflect.Field systems = ParticleManager.class.getDeclaredField("systems");
            systems.setAccessible(true);
            return ((java.util.Map<?, ?>) systems.get(ParticleManager.getInstance())).get(name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
