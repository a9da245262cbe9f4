/*
 * Writes game events as small binary records to a log sink, and keeps summaries of the last five
 * rounds plus event counters in a shared bit array. Each record method fills the inherited buffer
 * with a type byte, its fields and the low byte of the time since the last record, then appends
 * the bytes to the sink and moves the timestamp forward. recordRound opens a new summary in
 * entries[0]; kills, damage, pickups and weapon selects add to it until recordWeaponUse turns its
 * totals into counter operations.
 */
package com.velraro.data;

import com.a.a.clock.Clock;
import com.a.a.logbuffer.BufferedLogFile;
import com.a.a.logbuffer.ByteLogWriter;
import com.app.sync.SynchronizedBitArray;

import java.util.Vector;

public class StatsTracker extends ByteLogWriter {

	/**
	 * Index 0 is the current round; older rounds move toward index 4, and the round already at
	 * index 4 is dropped.
	 */
	RoundEntry [] entries;
	/**
	 * Number of entries that hold a round, capped at 5; getRoundLogs lists only these.
	 */
	int entryCount;
	/**
	 * Per-round flags, cleared by recordRound and read by recordWeaponUse.
	 */
	protected boolean weaponsDamaged = false;
	protected int weaponBits = 0;
	SynchronizedBitArray prefs;

	public StatsTracker(BufferedLogFile f, SynchronizedBitArray p) {
		super(f);
		entries = new RoundEntry[5];
		for(int i=0; i < 5; i++) {
			entries[i] = new RoundEntry();
		}
		entryCount = 0;
		prefs = p;
	}	

	public void shiftEntries() {
		// Copies run from the back (3 to 4, then 2 to 3, and so on), so each entry is copied
		// before it is overwritten.
		for(int i=1; i < 5; i++) {	
			int pos = 5 - i;
			entries[pos-1].copyTo(entries[pos]);
		}	
		if(entryCount < 5) {
			entryCount++;
		}
		// hs is not reset here; recordRound sets it right after the shift.
		entries[0].resultCode ='\0';
		entries[0].shotCount = 0;
		entries[0].groupCount = 0;
		entries[0].hitCount = 0;
		entries[0].itemCount = 0;
		entries[0].typeZeroKills = 0;
		entries[0].otherKills = 0;
		entries[0].weaponSelects = 0;
		entries[0].damageHits = 0;
		entries[0].type = 0;
		entries[0].round = 0;
		entries[0].pickups = 0;
		entries[0].specialKills = 0;
		entries[0].healthDamage = 0;
	}	

	public void recordWeaponSelect(int t) {		
		writeEventArg((byte) 10, (byte)t);
		switch(t) {
		// Types 0, 1 and 2 set 0x01, 0x02 and 0x04, so weaponBits reaches 7 once all three were
		// selected this round. Other types count only as a select.
		case 0: weaponBits = weaponBits | 0x01; break;
		case 1: weaponBits = weaponBits | 0x02; break;
		case 2: weaponBits = weaponBits | 0x04; break;
		default: break;
		}
		entries[0].weaponSelects++;
	}
	
	public void logEvent(int id, byte value, String desc) {
		try {
			// Record layout: type 19, id as 16 bits, value, time byte. The value is also counted
			// under counter 22 with that id, even if a later write fails.
			buffer.reset();
			output.write(19);
			// Real time clock
			long mtime = Clock.getTime();
			long time = (mtime - lastTimestamp);
			// write event stamp
			prefs.addOperation(22, value, 1);
			writeInt16(id);
			output.write(value);		
			// Only the low 8 bits of the delta are kept, so 300 becomes 44.
			output.write((byte)time);
			
			output.flush();			
			sink.append(buffer.toByteArray());
			setLastTimestamp(mtime);
		} catch(Exception ex) { }			
	}

	public void recordDamage(int w, int t, double damage) {
		// Damage is scaled by 10 and cut to a byte: 2.5 writes 25, while 13.0 gives 130 and wraps
		// to -126.
		writeEventArgs((byte) 9, (byte) w, (byte) t, (byte) (damage*10.0));
		
		if(damage > 0) {
			entries[0].damageHits++;
		}
		
		if(t == 0) {
			weaponsDamaged = true;
		}
		
		if(t == 3) {
			entries[0].healthDamage++;
		}

		System.out.println("Damaged item type:"+t);
	}

	public void recordPickup(int t, int r, float amount) {
		try{
			buffer.reset();
			// Layout: type 17, t, r, amount times ten as a byte, time byte. The pickup is counted
			// only if the record was appended.
			output.write(17);
			// Real time clock
			long mtime = Clock.getTime();
			long time = (mtime - lastTimestamp);
			// write event stamp
			output.write((byte)t);
			output.write((byte)r);
			output.write((byte)(amount*10.0));
			output.write((byte)time);

			output.flush();
			// append it to sink
			sink.append( buffer.toByteArray() );
			setLastTimestamp(mtime);	
			entries[0].pickups++;
		} catch(Exception ex) {}
	}

	public void recordKill(int t, int m, float k, float p, float z) {
		try{
			buffer.reset();
			// Layout: type 8, t, m, then k, p and z truncated to ints and written as 16 bits, then
			// the time byte.
			output.write(8);
			// Real time clock
			long mtime = Clock.getTime();
			long time = (mtime - lastTimestamp);
			// write event stamp
			output.write((byte)t);
			output.write((byte)m);
			writeInt16((int) k);
			writeInt16((int) p);
			writeInt16((int) z);
			output.write((byte)time);					

			output.flush();
			// append it to sink
			sink.append( buffer.toByteArray() );
			setLastTimestamp(mtime);

			// Type-0 kills and all other kills are counted separately; t 1 with m 2 also counts as
			// a special kill.
			if(t==0) {
				entries[0].typeZeroKills++;
			}else{
				entries[0].otherKills++;
			}
			
			if(t==1 && m == 2) {
				entries[0].specialKills++;
			}

			System.out.println("STATS killed: t:"+t+" m:"+m);

		} catch(Exception ex) {}
	}

	public void recordScore(int t, int bonus, int score) {
		try{
			buffer.reset();
			// Layout: type 16, t, bonus, score as 16 bits, time byte.
			output.write(16);
			// Real time clock
			long mtime = Clock.getTime();
			long time = (mtime - lastTimestamp);
			// write event stamp
			output.write((byte)t);
			output.write((byte)bonus);
			writeInt16(score);
			output.write((byte)time);			

			output.flush();
			// append it to sink
			sink.append( buffer.toByteArray() );
			setLastTimestamp(mtime);			
			prefs.addOperation(12, t, 1);
			// Scores from 500 to 1999 add no band counter, so a score of 1500 counts only under
			// operation 12 with id t.
			if(score < 500) {
				prefs.addOperation(13, 0, 1);	
			}else if(score >= 2000 && score < 5000) {
				prefs.addOperation(14, 0, 1);
			}else if(score >= 5000){
				prefs.addOperation(15, 0, 1);
			}
			
		} catch(Exception ex) {}
	}

	public void recordRound(int t, int r, int score, int bonus, int shots, int hits, int items, int items2, int hs) {
		try{
			// Resetting and shifting come first, so a fresh entries[0] is open even if writing
			// then fails.
			weaponsDamaged = false;
			weaponBits = 0;
			shiftEntries();
			buffer.reset();
			output.write(18);
			// Real time clock
			long mtime = Clock.getTime();
			long time = (mtime - lastTimestamp);
			// write event stamp
			output.write((byte)t);
			output.write((byte)r);
			writeInt16(score);
			writeInt16(bonus);
			writeInt16(shots);
			writeInt16(hits);
			writeInt16(items);
			writeInt16(items2);
			
			output.write((byte)hs);
			output.write((byte)time);	
			
			output.flush();
			// append it to sink
			sink.append( buffer.toByteArray() );
			setLastTimestamp(mtime);
			
			// hitCount combines hits and items.
			entries[0].hitCount = hits+items;
			entries[0].itemCount = items2;
			entries[0].type = t;
			entries[0].round = r;
			entries[0].hs = hs;
			
		} catch(Exception ex) {}
	}

	public void recordPlaying() {
		prefs.addOperation(18, 0, 1);
	}

	public void recordLevel(int lvl) {
		writeEventArg((byte) 11, (byte)lvl);
	}

	public void recordWeaponUse(int r, int shots, int groups) {
		try{
			buffer.reset();
			// Layout: type 7, r, shots as 16 bits, groups, time byte.
			output.write(7);
			// Real time clock
			long mtime = Clock.getTime();
			long time = (mtime - lastTimestamp);
			// write event stamp
			output.write((byte)r);
			writeInt16(shots);
			output.write((byte)groups);		
			output.write((byte)time);			

			output.flush();
			// append it to sink
			sink.append( buffer.toByteArray() );
			setLastTimestamp(mtime);
			
			// r from 0 to 9 becomes the digit character '0' to '9', so r 3 gives '3'.
			entries[0].resultCode = (char)(r+48);
			entries[0].shotCount = shots;
			entries[0].groupCount = groups;

			// The round's tallies become counter operations: other kills 6, special kills 5,
			// health damage 7, type-0 kills 16, and 8 when a type-0 item was damaged without any
			// type-0 kill.
			if(entries[0].otherKills > 0) {
				prefs.addOperation(6, 0, entries[0].otherKills);
			}
			if(entries[0].specialKills > 0) {
				prefs.addOperation(5, 0, entries[0].specialKills);
			}
			if(entries[0].healthDamage > 0) {
				prefs.addOperation(7, 0, entries[0].healthDamage);
			}
			if(entries[0].typeZeroKills == 0 && weaponsDamaged == true) {
				prefs.addOperation(8, 0, 1);
			}
			if(entries[0].typeZeroKills > 0) {
				prefs.addOperation(16, 0, entries[0].typeZeroKills);
			}
			if(r == 1) {
				prefs.addOperation(3, 0, 1);
			}
			
			System.out.println("STATS Weapon use:"+weaponBits);
			if(weaponBits == 7) {
				prefs.addOperation(9, 0, 1);
			}
			if(groups == 3) {
				prefs.addOperation(10, 0, 1);
			}
			// Operation 4 counts every weapon-use record that was appended.
			prefs.addOperation(4, 0, 1);
		} catch(Exception ex) {}
	}

	public void recordRetry() {
		prefs.addOperation(17, 0, 1);
	}

	public void recordPause() {
		prefs.addOperation(19, 0, 1);
	}
	public void recordResume() {
		prefs.addOperation(20, 0, 1);
	}
	public void recordQuit() {
		prefs.addOperation(21, 0, 1);
	}
	/** The main menu opened the social dashboard: event 1, counted under counter 22, id 1. */
	public void trackDashboard() {
		logEvent(1, (byte) 1, "dashboard");
	}

	/** The main menu opened the leaderboard: event 2. */
	public void trackLeaderboard() {
		logEvent(2, (byte) 2, "leaderboard");
	}

	/** A menu opened the Renvatec offers: event 3. */
	public void trackRenvatec() {
		logEvent(3, (byte) 3, "renvatec");
	}

	/** The game over screen showed: event 4. */
	public void trackGameOver() {
		logEvent(4, (byte) 4, "gameover");
	}

	/** The game over screen opened the social service's leaderboards: event 5. */
	public void trackLeaderboardList() {
		logEvent(5, (byte) 5, "leaderboardlist");
	}

	/** The game over screen opened the leaderboard's web page: event 6. */
	public void trackWebLeaderboard() {
		logEvent(6, (byte) 6, "webleaderboard");
	}

	/** A weapon of type t (0 cut, 1 gun, 2 launcher) ran out of ink or ammo: counter 2, id t. */
	public void markDepleted(int t) {
		prefs.addOperation(2, t, 1);
	}
	
	/** Get all purchased item ids */
	public String getPurchasedTiers() {
		String str = prefs.getSettings().getString("_PURCHASED_TIERS");
		return (str == null ? "" : str);
	}
	
	/** Return a list of comma separated values */
	public Vector<String> getRoundLogs() {
		// Lists rounds newest first, each as thirteen comma-separated fields.
		Vector<String> items = new Vector<String>();
		for(int i=0; i < entryCount; i++) {
			StringBuffer buff = new StringBuffer();
			buff.append(entries[i].type).append(',').append(entries[i].round).append(',');
			buff.append(entries[i].resultCode).append(',').append(entries[i].shotCount).append(',');
			buff.append(entries[i].groupCount).append(',').append(entries[i].hitCount).append(',');
			buff.append(entries[i].itemCount).append(',').append(entries[i].otherKills).append(',');
			buff.append(entries[i].typeZeroKills).append(',').append(entries[i].weaponSelects).append(',');
			buff.append(entries[i].damageHits).append(',').append(entries[i].pickups).append(',');
			buff.append(entries[i].hs);			
			items.add(buff.toString());
		}
		return items;
	}
	
	/** a list of comma separated values */
	public String getSummary() {
		// Example with no purchased tiers: sums 4,1,0,0,2,6 and per-id counts 0#2#1#3#0#0#0#0 give
		// "4,1,0,0,2,6,0#2#1#3#0#0#0#0". A non-empty tiers string runs straight into the first
		// count.
		StringBuffer buff = new StringBuffer();
		buff.append(prefs.sumCountByOp(18)).append(','); // world runs
		buff.append(prefs.sumCountByOp(17)).append(','); // retries
		buff.append(prefs.sumCountByOp(19)).append(','); // pauses
		buff.append(prefs.sumCountByOp(20)).append(','); // resumes		
		buff.append(prefs.sumCountByOp(21)).append(','); // quits	
		// Counter 22 is the one logEvent adds to, so this is the total that logEvent has counted.
		buff.append(prefs.sumCountByOp(22)).append(',');
		buff.append(getPurchasedTiers());
		for(int i=0; i < 8; i++) {
			int val = prefs.sumCountByOpAndId(22, i);
			if(i > 0) buff.append('#');
			buff.append(val);	
		}
		return buff.toString();
	}

}
