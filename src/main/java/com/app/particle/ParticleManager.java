/*
 * Keeps named particle systems in one shared instance and routes calls to them by name.
 * createSystem builds a ParticleBatch, ConfettiSystem or FireSystem for one of five fixed names
 * and stores it in a map. The clear, update, add, render and dispose methods look the name up and
 * call the matching method on that system. The factory methods build Stats records with randomized
 * motion and lifetime for addParticle. Each dispatcher needs createSystem to have run for its name
 * first, because the looked-up system is used without a null check.
 */
package com.app.particle;

import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Point3;
import com.aldemex.velraro.MainActivity;

import java.util.HashMap;

public class ParticleManager implements GameData 
{
	/**
	 * Created on the first getInstance call and never reset here.
	 */
	private static ParticleManager instance = null;
	/**
	 * Maps each system name to its system object. Values are stored as Object and cast back by
	 * name in each dispatcher.
	 */
	private HashMap<String, Object> systems = null;
	
	private ParticleManager()
	{
		systems = new HashMap<String,Object>();
	}
	
	public static ParticleManager getInstance()
	{
		if(instance == null)
			instance = new ParticleManager();
		
		return instance;
	}
	
	/**
	 * Stores the position in health, damage and speed as x, y and z, the fields
	 * ConfettiSystem.update reads back. Ranges: lifetime 1.0 to 1.3, x and z direction -4 to 3, y
	 * direction 2 to 19, speed 2 or 3.
	 */
	public Stats createConfettiParticle(Point3 position)
	{
		Stats stats = new Stats();
		
		stats.health  = position.x;
		stats.damage = position.y;
		stats.speed = position.z;
		stats.range = 0.8f + (2 + MainActivity.random.nextInt(4))/10.0f;
		stats.accuracy = (MainActivity.random.nextInt(8) - 4);
		stats.critical = (MainActivity.random.nextInt(18) + 2);
		stats.stun = (MainActivity.random.nextInt(8) - 4);
		stats.weight = (MainActivity.random.nextInt(2) + 2);
		
		return stats;
	}
	
	/**
	 * Stores the hue in cooldown, with knockback and armor at 1; these are the three values
	 * FireSystem.update passes to hsvToRgb. Ranges: lifetime 1.02 to 1.05, x direction -15 to 14,
	 * y direction 5 to 29, step 0.008 to 0.011, from 0.01 plus (-2 to 1)/1000.
	 */
	public Stats createFadingParticle(Point3 position, float hue)
	{
		Stats stats = new Stats();
		
		stats.health  = position.x;
		stats.damage = position.y;
		stats.speed = position.z;
		stats.cooldown = hue;
		stats.knockback = 1.0f;
		stats.armor = 1.0f;
		stats.range = (float)(1.0 + (2 + MainActivity.random.nextInt(4))/100.0f);
		stats.accuracy = (MainActivity.random.nextInt(30) - 15);
		stats.critical = (MainActivity.random.nextInt(25) + 5);
		stats.weight = (float)(0.01 + (MainActivity.random.nextInt(4) - 2)/1000.0f);
		
		return stats;
	}
	
	/**
	 * Sets cooldown to 20 and knockback and armor to 1. Ranges: lifetime 0.6 or 0.7, x direction
	 * -8 to 7, y direction 8 to 14, weight 1.0 to 1.9 in tenths.
	 */
	public Stats createBubbleParticle(Point3 position)
	{
		Stats stats = new Stats();
		
		stats.health  = position.x;
		stats.damage = position.y;
		stats.speed = position.z;
		stats.cooldown = 20.0f;
		stats.knockback = 1.0f;
		stats.armor = 1.0f;
		stats.range = 0.5f + (float)(1 + MainActivity.random.nextInt(2))/10.0f;
		stats.accuracy = (MainActivity.random.nextInt(16) - 8);
		stats.critical = (MainActivity.random.nextInt(7) + 8);
		stats.weight = (float)MainActivity.random.nextInt(10)/10.0f + 1.0f;
		
		return stats;
	}
	
	/**
	 * Ranges: lifetime 1.0 to 1.3, x direction -15 to 14, y direction 5 to 29, z direction in stun
	 * -10 to 9, weight 2 to 9.
	 */
	public Stats createFlareParticle(Point3 position)
	{
		Stats stats = new Stats();
		
		stats.health = position.x;
		stats.damage = position.y;
		stats.speed = position.z;
		stats.range = (float)(0.8 + (2 + MainActivity.random.nextInt(4))/10.0f);
		stats.accuracy = (MainActivity.random.nextInt(30) - 15);
		stats.critical = (MainActivity.random.nextInt(25) + 5);
		stats.stun = (MainActivity.random.nextInt(20) - 10);
		stats.weight = (MainActivity.random.nextInt(8) + 2);		
		
		return stats;
	}
	
	/**
	 * Sets cooldown to 20 and knockback and armor to 1. Ranges: lifetime 0.6 to 0.9, x direction
	 * -30 to 29, y direction 10 to 29, weight 2 to 7.
	 */
	public Stats createSparkParticle(Point3 position)
	{
		Stats stats = new Stats();
		
		stats.health = position.x;
		stats.damage = position.y;
		stats.speed = position.z;
		stats.cooldown = 20.0f;
		stats.knockback = 1.0f;
		stats.armor = 1.0f;
		stats.range = 0.5f + (1 + MainActivity.random.nextInt(4))/10.0f;
		stats.accuracy = (MainActivity.random.nextInt(60) - 30);
		stats.critical = (MainActivity.random.nextInt(20) + 10);
		stats.weight = (2.0f + MainActivity.random.nextInt(6));		
		
		return stats;
	}

	/**
	 * Wider and faster than the spark: lifetime 1.2 to 1.9, x direction -100 to 99, y direction 10
	 * to 29, weight 10 to 24.
	 */
	public Stats createBurstParticle(Point3 position)
	{
		Stats stats = new Stats();
		
		stats.health = position.x;
		stats.damage = position.y;
		stats.speed = position.z;
		stats.cooldown = 20.0f;
		stats.knockback = 1.0f;
		stats.armor = 1.0f;
		stats.range = 1.0f + (2 + MainActivity.random.nextInt(8))/10.0f;
		stats.accuracy = (MainActivity.random.nextInt(200) - 100);
		stats.critical = (MainActivity.random.nextInt(20) + 10);
		stats.weight = (10.0f + MainActivity.random.nextInt(15));		
		
		return stats;
	}
	
	/**
	 * Ranges: lifetime 1.0 to 1.3, x direction -18 to 17, y direction 10 to 34, z direction -15 to
	 * 14, weight 2 to 9. No color fields are set.
	 */
	public Stats createSmokeParticle(Point3 position)
	{
		Stats stats = new Stats();
		
		stats.health = position.x;
		stats.damage = position.y;
		stats.speed = position.z;
		stats.range = 0.8f + (2 + MainActivity.random.nextInt(4))/10.0f;
		stats.accuracy = (MainActivity.random.nextInt(36) - 18);
		stats.critical = (MainActivity.random.nextInt(25) + 10);
		stats.stun = (MainActivity.random.nextInt(30) - 15);
		stats.weight = (MainActivity.random.nextInt(8) + 2);
		
		return stats;
	}
	
	/**
	 * The three confetti names share the "particles" texture and differ only in atlas cell (0, 2,
	 * 1) and piece size (8, 8, 6). A repeated name replaces the map entry without disposing the
	 * old system, and an unknown name does nothing.
	 */
	public void createSystem(String system)
	{
		if(system.equals("psimple"))
		{
			ParticleBatch ps = new ParticleBatch("flare", "particlesimple");
			if(ps != null)
			{
				systems.put(system, ps);
			}
		}
		else if(system.equals("pconffeti"))
		{
			ConfettiSystem cs = new ConfettiSystem("particles", "particleconfetti", 0, 8.0f);
			if(cs != null)
			{
				systems.put(system, cs);
			}
		}
		else if(system.equals("pconfettihuman"))
		{
			ConfettiSystem cs = new ConfettiSystem("particles", "particleconfetti", 2, 8.0f);
			if(cs != null)
			{
				systems.put(system, cs);
			}
		}
		else if(system.equals("pconfettiworld"))
		{
			ConfettiSystem cs = new ConfettiSystem("particles", "particleconfetti", 1, 6.0f);
			if(cs != null)
			{
				systems.put(system, cs);
			}
		}
		else if(system.equals("pfire"))
		{
			FireSystem fs = new FireSystem("fire", "particlefire");
			if(fs != null)
			{
				systems.put(system, fs);
			}
		}
	}
	
	/**
	 * Calls dispose on the named system, then removes the entry, even for a name it does not
	 * recognize. createSystem must run again before that name is used.
	 */
	public void disposeSystem(String system)
	{
		if(system.equals("psimple"))
		{
			ParticleBatch ps = (ParticleBatch) systems.get(system);
			ps.dispose();
		}
		else if(system.equals("pconffeti") || system.equals("pconfettiworld") || system.equals("pconfettihuman"))
		{
			ConfettiSystem cs = (ConfettiSystem) systems.get(system);
			cs.dispose();
		}
		else if(system.equals("pfire"))
		{
			FireSystem fs = (FireSystem) systems.get(system);
			fs.dispose();
		}
		
		systems.remove(system);
	}
	
	/**
	 * For confetti and fire, only the particle count is reset, and the GL buffers stay allocated.
	 */
	public void clearSystem(String system)
	{
		if(system.equals("psimple"))
		{
			ParticleBatch ps = (ParticleBatch) systems.get(system);
			ps.reset();
		}
		else if(system.equals("pconffeti") || system.equals("pconfettiworld") || system.equals("pconfettihuman"))
		{
			ConfettiSystem cs = (ConfettiSystem) systems.get(system);
			cs.clear();
		}
		else if(system.equals("pfire"))
		{
			FireSystem fs = (FireSystem) systems.get(system);
			fs.clear();
		}
	}
	
	/**
	 * For confetti and fire, one step also uploads vertex data, so it needs a current GL context
	 * and belongs before renderSystem.
	 */
	public void updateSystem(String system)
	{
		if(system.equals("psimple"))
		{
			ParticleBatch ps = (ParticleBatch) systems.get(system);
			ps.update();
		}
		else if(system.equals("pconffeti") || system.equals("pconfettiworld") || system.equals("pconfettihuman"))
		{
			ConfettiSystem cs = (ConfettiSystem) systems.get(system);
			cs.update();
		}
		else if(system.equals("pfire"))
		{
			FireSystem fs = (FireSystem) systems.get(system);
			fs.update();
		}
	}
	
	/**
	 * Confetti drops particles beyond 400, and fire drops them beyond 200.
	 */
	public void addParticle(String system, Stats stats)
	{
		if(system.equals("psimple"))
		{
			ParticleBatch ps = (ParticleBatch) systems.get(system);
			ps.add(stats);
		}
		else if(system.equals("pconffeti") || system.equals("pconfettiworld") || system.equals("pconfettihuman"))
		{
			ConfettiSystem cs = (ConfettiSystem) systems.get(system);
			cs.addParticle(stats);
		}
		else if(system.equals("pfire"))
		{
			FireSystem fs = (FireSystem) systems.get(system);
			fs.addParticle(stats);
		}
	}

	public void renderSystem(String system)
	{
		if(system.equals("psimple"))
		{
			ParticleBatch ps = (ParticleBatch) systems.get(system);
			ps.render();
		}
		else if(system.equals("pconffeti") || system.equals("pconfettiworld") || system.equals("pconfettihuman"))
		{
			ConfettiSystem cs = (ConfettiSystem) systems.get(system);
			cs.render();
		}
		else if(system.equals("pfire"))
		{
			FireSystem fs = (FireSystem) systems.get(system);
			fs.render();
		}
	}
	
}
