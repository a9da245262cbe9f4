/*
 * Counters for one round plus its result code, held as plain public fields.
 */
package com.velraro.data;

/**
 * Tallies of one round, kept by StatsTracker.
 */
public class RoundEntry {

	public char resultCode;
	public int shotCount, groupCount, hitCount, itemCount, typeZeroKills, otherKills, weaponSelects, damageHits,
			type, round, pickups, specialKills, healthDamage, hs;

	/**
	 * Overwrites every field of other with this entry's values, making a separate snapshot; other
	 * must not be null.
	 */
	public void copyTo(RoundEntry other) {
		other.resultCode = resultCode;
		other.shotCount = shotCount;
		other.groupCount = groupCount;
		other.hitCount = hitCount;
		other.itemCount = itemCount;
		other.typeZeroKills = typeZeroKills;
		other.otherKills = otherKills;
		other.weaponSelects = weaponSelects;
		other.damageHits = damageHits;
		other.type = type;
		other.round = round;
		other.pickups = pickups;
		other.specialKills = specialKills;
		other.healthDamage = healthDamage;
		other.hs = hs;
	}
}
