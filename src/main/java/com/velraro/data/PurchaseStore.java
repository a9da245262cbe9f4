/*
 * Serves the game as its shared messaging facade. It keeps an eight-record table of purchasable
 * slots, persisted in settings and replaceable by server messages, serves cost lists the server
 * can override, uploads rotated event-log files, submits round statistics, raises achievement
 * flags and sets up billing on first use. One instance is made through initialize or
 * createInstance. The constructor hands the same settings-backed bit array to the stats tracker
 * and loads the slots last. Server replies reach handleMessage, which updates slots and stores
 * cost strings that later reads parse.
 */
package com.velraro.data;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.game.engine.ads.AdProvider;
import com.game.engine.ads.AdWrapper;
import com.game.engine.ads.TapjoyAdProvider;
import com.a.a.clock.Clock;
import com.app.core.messaging.MessagingFacade;
import com.a.a.msg.Message;
import com.app.sync.SynchronizedBitArray;
import com.a.a.storage.BaseDeviceInfo;
import com.a.a.storage.AndroidDeviceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class PurchaseStore extends MessagingFacade {

	/**
	 * Set only by initialize, so getSharedInstance returns null until initialize or createInstance
	 * has run.
	 */
	protected static PurchaseStore instance = null;
	protected AdProvider billing;
	/**
	 * Holds eight records; setSlot and getSlot clamp any index into 0..7.
	 */
	protected SettingRecord [] slots;
	protected SynchronizedBitArray prefs;
	protected StatsTracker stats;
	protected PersistentBits history;
	/**
	 * checkCounter and lastCheckTime gate syncUploads: a pass runs on every fifth call, or once
	 * more than 20*60 Clock units have passed since the last pass.
	 */
	protected int checkCounter;
	protected long lastCheckTime;
	/**
	 * lastLevel holds the dispatcher bundle id seen at the previous onLevelUp, and levelDelta
	 * holds the difference of their getLevelDelta values.
	 */
	protected int lastLevel;
	protected int levelDelta;
	/**
	 * Subtracted from bundle ids in getLevelDelta; the constructor leaves it at 10.
	 */
	protected int levelOffset;
	protected boolean billingReady;
	
	/**
	 * Fallback cost lists, returned when the matching server-supplied setting is missing or yields
	 * no values.
	 */
	protected static final int [] defaultCosts = new int [] { 0, 150,  500, 200,  300,  350,  375,  400,  600,  7000,  5000 };
	protected static final int [] alternateCosts = new int [] { 0, 150,  500,  300,  350,  250,  350, 7000,  5000 };
	protected static final int [] fallbackCosts = new int [] { 0, 250,  500, 300,  350,  500, 5000};
	
	/**
	 * Order matters here: prefs must exist before stats, and the slot records must exist before
	 * initSlots fills them.
	 */
	public PurchaseStore(BaseDeviceInfo context, String protocol) { 
		super(context, protocol);
		levelOffset = 0;
		billing = null;
		prefs = new SynchronizedBitArray(this);
		dispatcher.recording = false;
		stats = new StatsTracker(eventRecords, prefs);
		history = new PersistentBits(context);
		checkCounter = 0;
		lastCheckTime = Clock.getTime();
		// Read before the bundle id is set to 10 below, so the first onLevelUp compares against
		// the id the dispatcher held before.
		lastLevel = dispatcher.getBundleId();
		levelDelta = 0;
		levelOffset = 10;
		dispatcher.setBundleId(10);
		// some initialization phase
		transport.resetConnection();	
		alertsEnabled = true;
		setDispatchEnabled(true);
		slots = new SettingRecord[8];
		for(int i=0; i < 8; i++) {
			slots[i] = new SettingRecord();
		}
		initSlots();
	}

	public static PurchaseStore getSharedInstance() {
		return instance;
	}

	/**
	 * Wraps the application's base context. Once an instance exists, the arguments are ignored and
	 * that instance is returned.
	 */
	public static PurchaseStore createInstance(Application app, String protocol) {
		AndroidDeviceInfo context = new AndroidDeviceInfo(app.getBaseContext(), "PZOMBIE");
		context.setApplication(app);
		return initialize(context, protocol);
	}

	public static PurchaseStore initialize(BaseDeviceInfo context, String protocol) {
		if(instance == null) {
			instance = new PurchaseStore(context, protocol);
		}
		return instance;
	}
	
	/**
	 * Keys end in the slot number, matching the keys initSlots reads back; priority is saved under
	 * position_item_.
	 */
	private void savePrefsSlot(int slot, int priority, boolean enabled, int points, String id) {
		getSettings().putInt("position_item_"+slot, priority);
		getSettings().putBoolean("visibility_item_"+slot, enabled);
		getSettings().putInt("amount_item_"+slot, points);
		getSettings().putString("id_item_"+slot, id);
	}
	
	/**
	 * A null or empty WCP setting gives defaultCosts, and so does "," because it splits into no
	 * items; a stored "100,x" gives {100, 0}.
	 */
	public int [] loadWeaponCodes() {
		int [] values = parseIntList(settings.getString("WCP"));
		return (values == null || values.length == 0 ? defaultCosts : values);
	}
	
	public int [] loadFireCodes() {
		int [] values = parseIntList(settings.getString("FCP"));
		return (values == null || values.length == 0 ? alternateCosts : values);
	}
	
	public int [] loadLevelCodes() {
		int [] values = parseIntList(settings.getString("LCP"));
		return (values == null || values.length == 0 ? fallbackCosts : values);
	}
	
	/**
	 * The first call stores 20 under CODE_REWARD and returns it; later calls return whatever that
	 * key holds.
	 */
	public int getRewardCode() {
		int code = 20;
		if(!settings.hasKey("CODE_REWARD")) {
			settings.putInt("CODE_REWARD", code);
		}else{
			System.err.println("Activation code:"+settings.getInt("CODE_REWARD"));
			code = settings.getInt("CODE_REWARD");
		}
		return code;
	}
	
	/**
	 * Restores the eight slots from settings if they were saved before. Otherwise it writes one of
	 * two built-in lists to both memory and settings, so the next start takes the restore branch.
	 */
	public void initSlots() {		
		boolean korean = false;
		if(this.context.getKind() == BaseDeviceInfo.kindAlternate) {
			try{
				AndroidDeviceInfo context = (AndroidDeviceInfo) this.context;
				PackageInfo info = context.getContext().getPackageManager().getPackageInfo(context.getContext().getPackageName(), 0);
				// A version name like "2.0.k" has ".k" at index 3 and picks the alternate list;
				// one that starts with ".k" gives index 0 and does not.
				korean = (info.versionName.indexOf(".k") > 0) ? true : false;
			}catch(Exception ex) {
				System.err.println("Error getting version in korean");
			}
		}
		// Only id_item_0 is checked, so all eight slots are read once that one key exists.
		if(settings.hasKey("id_item_0")) {
			for(int i=0; i < 8; i++) {
				String index = Integer.toString(i);
				// The first argument is the saved position, so the stored position, not the loop
				// index, picks the record that is written.
				setSlot(
						getSettings().getInt("position_item_"+index),
						getSettings().getBoolean("visibility_item_"+index),
						getSettings().getInt("amount_item_"+index),
						getSettings().getString("id_item_"+index));
			}			
		}else {
			// Both built-in lists save each slot with a position equal to its index.
			if(korean) {
				setSlot(0, true, 500, "com.examplestudio.velraro.500zcashk");
				savePrefsSlot(0, 0, true, 500, "com.examplestudio.velraro.500zcashk");
				setSlot(1, true, 700, "com.examplestudio.velraro.700zcashk");
				savePrefsSlot(1, 1, true, 700, "com.examplestudio.velraro.700zcashk");
				setSlot(2, true, 1200, "com.examplestudio.velraro.1200zcashk");
				savePrefsSlot(2, 2, true, 1200, "com.examplestudio.velraro.1200zcashk");
				setSlot(3, true, 1500, "com.examplestudio.velraro.1500zcashk");
				savePrefsSlot(3, 3, true, 1500, "com.examplestudio.velraro.1500zcashk");
				setSlot(4, true, 2100, "com.examplestudio.velraro.2100zcashk");
				savePrefsSlot(4, 4, true, 2100, "com.examplestudio.velraro.2100zcashk");
				setSlot(5, true, 5500, "com.examplestudio.velraro.5500zcashk");
				savePrefsSlot(5, 5, true, 5500, "com.examplestudio.velraro.5500zcashk");
				setSlot(6, true, 15000, "com.examplestudio.velraro.15000zcashk");
				savePrefsSlot(6, 6, true, 15000, "com.examplestudio.velraro.15000zcashk");
				setSlot(7, true, 26000, "com.examplestudio.velraro.26000zcashk");
				savePrefsSlot(7, 7, true, 26000, "com.examplestudio.velraro.26000zcashk");
			}else{
				setSlot(0, true, 500, "com.sampleworks.velraro.150zcash");
				savePrefsSlot(0, 0, true, 500, "com.sampleworks.velraro.150zcash");
				setSlot(1, true, 1200, "com.sampleworks.velraro.350zcash");
				savePrefsSlot(1, 1, true, 1200, "com.sampleworks.velraro.350zcash");
				setSlot(2, true, 3000, "com.sampleworks.velraro.900zcash");
				savePrefsSlot(2, 2, true, 3000, "com.sampleworks.velraro.900zcash");
				setSlot(3, true, 7000, "com.sampleworks.velraro.2100zcash");
				savePrefsSlot(3, 3, true, 7000, "com.sampleworks.velraro.2100zcash");
				setSlot(4, true, 18000, "com.sampleworks.velraro.5500zcash");
				savePrefsSlot(4, 4, true, 18000, "com.sampleworks.velraro.5500zcash");
				setSlot(5, true, 40000, "com.sampleworks.velraro.15000zcash");
				savePrefsSlot(5, 5, true, 40000, "com.sampleworks.velraro.15000zcash");
				// this slot is disabled
				setSlot(6, false, 26000, "com.sampleworks.velraro.26000zcash");
				savePrefsSlot(6, 6, false, 26000, "com.sampleworks.velraro.26000zcash");
				setSlot(7, true, 80000, "com.sampleworks.velraro.50000zcash");	
				savePrefsSlot(7, 7, true, 80000, "com.sampleworks.velraro.50000zcash");
			}
		}
	}
	
	/**
	 * Flushes the stats sink on every call. When both ready checks pass and the gate opens, it
	 * sends each rotated event-log file and then deletes it. Any exception ends the pass silently.
	 * Files not yet sent stay on storage for a later pass, because each file is deleted only after
	 * its send returns.
	 */
	public void syncUploads() {
		try {			
			stats.flushSink();
			if(ready) {
				if(isReady()) {
					long ctimeCheck = Clock.getTime();
					long delta = ctimeCheck - lastCheckTime;
					checkCounter++;
					// With little time passing, the fifth call opens the gate; a call more than
					// 1200 Clock units after the last pass opens it at once. Either way the
					// counter and the time are reset.
					if(checkCounter >= 5 || delta > 20*60) {
						checkCounter = 0;
						lastCheckTime = ctimeCheck;
						transport.resetConnection();
						// check if the last file is being used					
						String routesname = "_wbdb/"+eventRecords.getFileName();
						long len = context.getStorage().fileLength(routesname);
						// A non-empty current file is rotated, so only rotated files are sent.
						if(len > 0) {
							eventRecords.rotateNow();
						}	
						// check if has rotated files
						Vector<String> files = eventRecords.listRotatedFiles();
						// Sorting makes files go out in name order.
						Collections.sort(files);						
						for(String name: files) {
							// the current file is skipped while it is empty
							if(name.equals(eventRecords.getFileName()) && len <= 0) continue;
							transport.enqueue(ProductInfo.createUpload(name, "_wbdb/"+name, "lang:en", 'D' ));
							transport.send();
							context.getStorage().delete("_wbdb/"+name);
						}
					}
				}
			}
		}catch(Exception ex) {
		}
	}

	public StatsTracker getStats() { return stats; }
	
	public PersistentBits getHistory() { return history; }
	
	public boolean isSoundEnabled() {
		return settings.getBoolean("WB_SOUND_ENABLE");
	}
	
	public boolean isMusicEnabled() {
		return settings.getBoolean("WB_MUSIC_ENABLE");
	}

	/**
	 * Sends one stats message holding the bundle id as B, the kept round logs as R1 onward and the
	 * summary as M0. sendCurrentCredits runs before the message is queued, and any exception drops
	 * the whole submission.
	 */
	public void submitStats() {
		try {
			transport.connect();
		
			HashMap<String,String> params = new HashMap<String,String>();
			
			params.put("B", String.valueOf(dispatcher.getBundleId()));
			int index = 0;
			for(String item: stats.getRoundLogs() ) {
				// R1 is entries[0], the newest round, because getRoundLogs lists newest first.
				index++; // start at 1
				params.put("R"+index, item);
			}
			
			params.put("M0", stats.getSummary());
			sendCurrentCredits();
		
			transport.enqueue(ProductInfo.createStats(params));
			transport.send();
		}catch(Exception ex) { }		
	}

	public String getPurchaseKey() {
		return getSettings().getString("A_PKEY");
	}

	public SynchronizedBitArray getPrefs() {
		return prefs;
	}

	public void incrementNotificationCount() {
		settings.putInt("NOTIFICATION_COUNT", getNotificationCount() + 1);
	}

	public int getNotificationCount() {
		return settings.getInt("NOTIFICATION_COUNT");
	}

	@Override
	public int getBundleId() {
		return dispatcher.getBundleId();
	}

	/**
	 * Out-of-range slots are clamped, so 9 writes record 7 and -3 writes record 0. The amount is
	 * stored in the record's priority field.
	 */
	public void setSlot(int slot, boolean enabled, int amount, String id) {
		int slotIndex = (slot <= 7 ? slot : 7);
		slotIndex = (slotIndex < 0 ? 0 : slotIndex);
		slots[slotIndex].enabled = enabled;
		slots[slotIndex].priority = amount;
		slots[slotIndex].title = id;
	}
	
	
	/** Parses messages from server */
	@Override
	public void handleMessage(Message m) {
		super.handleMessage(m);

		// The first parameter lists slots separated by "@", each written as
		// slot,enabled,amount,id. For example "2,1,3000,a@6,0,26000,b" updates slots 2 and 6 and
		// disables slot 6.
		if("SNP".equals(m.code) && m.params.size() > 0) {
			String [] items = m.params.elementAt(0).split("@");
			for(int i=0; i < items.length; i++) {
				if(items[i] != null) {
					String [] values = items[i].split(",");
					// Items with fewer than four fields are skipped and fields past the fourth are
					// ignored. A non-numeric slot or amount drops only that item.
					if(values.length >= 4) {
						try{
							int slot = Integer.parseInt(values[0]);
							boolean enabled = ("1".equals(values[1]) ? true : false);
							int amount = Integer.parseInt(values[2]);
							String id = values[3];
							setSlot(slot, enabled, amount, id);
							// Saved with the slot as its own position and under the unclamped
							// number, so slot 9 updates record 7 in memory but is stored under
							// keys ending in 9, which initSlots does not read.
							this.savePrefsSlot(slot, slot, enabled, amount, id);
						}catch(Exception ex) { ex.printStackTrace(); }
					}
				}
			}
		}else if("WCP".equals(m.code) && m.params.size() > 0) {
			// Cost strings are stored unparsed; loadWeaponCodes, loadFireCodes and loadLevelCodes
			// parse them on each call.
			settings.putString("WCP", m.params.elementAt(0));
		}else if("FCP".equals(m.code) && m.params.size() > 0) {
			settings.putString("FCP", m.params.elementAt(0));
		}else if("LCP".equals(m.code) && m.params.size() > 0) {
			settings.putString("LCP", m.params.elementAt(0));
		}
	}

	@Override
	public void onResourceStored(String name) {
		super.onResourceStored(name);
	}

	/**
	* Initialized on first use
	*/
	public AdProvider getBilling(String pid, String key) {
		// pid and key are used only on this first call; later calls return the existing provider
		// whatever they pass.
		if(billing == null) {
			initBilling(pid, key);	
		}
		return billing;
	}
		
	/**
	 * billingReady becomes true only when the provider on an alternate-kind device is built
	 * without an exception. Every other path falls back to AdWrapper, and sendSync adds a billing
	 * token only when the flag is set.
	 */
	protected void initBilling(String pid, String key) {
		billingReady = false;
		if(this.context.getKind() == BaseDeviceInfo.kindAlternate) {			
			AndroidDeviceInfo context = (AndroidDeviceInfo) this.context;
			try{				
				billing = new TapjoyAdProvider(context.getContext(), pid, key);
				billingReady = true;
			}catch(Exception ex) { 
				ex.printStackTrace();
				billing = new AdWrapper(this.context); 
			}
		}else{
			billing = new AdWrapper(this.context);
		}
	}
	
	public void onLevelUp(int level, int start) {
		if(this.isReady()) {
			try{
				int lastLevelDelta = getLevelDelta(lastLevel);
				int currentLevelDelta = getLevelDelta(dispatcher.getBundleId());
				// With levelOffset 10, a previous bundle id of 11 gives -2 and a current one of 14
				// gives 2, so levelDelta becomes 4.
				int diff = currentLevelDelta - lastLevelDelta;
				showMarketIndication(getStageName(level));
				levelDelta = diff;
				// Updated before submitStats, so the next level-up measures from this bundle id
				// even if the submission fails.
				lastLevel = dispatcher.getBundleId();
				submitStats();
			}catch(Exception ex) { }
		}
	}
	
	
	/**
	 * Raises the pending flags of the progress achievements (the game scene raises the others in
	 * play) that the level just played completes, each once: the first level won, the last level
	 * of world 0, 1 or 2 won, and three stars on every level of the cemetery, the guetto, the park,
	 * and of all three. A level counts as won once its score is stored. The achievement id marks
	 * the flag raised, as the game scene marks its own.
	 */
	public void checkAchievements(int world, int level) {
		boolean won = getLevelScore(world, level) > 0;
		raiseAchievement("10005495", "welcomtopz", won && world == 0 && level == 0);
		raiseAchievement("10005486", "pzrookie", won && world == 0 && level == 11);
		raiseAchievement("10005487", "pzpro", won && world == 1 && level == 11);
		raiseAchievement("10005488", "pzmaster", won && world == 2 && level == 11);
		String[][] perfectWorlds = {{"10005497", "buried"}, {"10005496", "ohbrother"}, {"10005489", "socialzombie"}};
		int perfect = 0;
		for(int w=0; w < 3; w++) {
			int stars = 0;
			for(int l=0; l < 12; l++) {
				stars += getLevelStars(w, l);
			}
			// 36 is twelve levels at three stars each, so only a world with every level at full
			// stars counts toward perfect.
			perfect += (stars == 36 ? 1 : 0);
			raiseAchievement(perfectWorlds[w][0], perfectWorlds[w][1], stars == 36);
		}
		// perfect reaches 3 only when all three worlds summed to 36 in this call.
		raiseAchievement("10005490", "paperzombiekiller", perfect == 3);
	}

	private void raiseAchievement(String id, String name, boolean reached) {
		// The id flag is checked before anything is written, so clearing the pending flag
		// elsewhere does not make it rise again.
		if(reached && !prefs.getSettings().getBoolean(id)) {
			prefs.getSettings().putBoolean(id, true);
			prefs.getSettings().putBoolean("com.aldemex.velraro."+name+".up", true);
		}
	}
	
	/**
	 * Stops at the first clear bit, and count 0 returns true. Each takeBit reloads and saves the
	 * history, so checking bits 0 to 4 with bit 2 clear makes three round trips and returns false.
	 */
	public boolean allBitsSet(int kind, int count) {
		boolean complete = true;
		for(int i=0; i < count && complete; i++) {
			complete = complete & history.takeBit(kind, i);
		}
		return complete;
	}
	
	/**
	 * Returns the stored record itself, so changes a caller makes to it change the slot table.
	 * Clamping matches setSlot.
	 */
	public SettingRecord getSlot(int playerLevel) {
		int slotIndex = (playerLevel <= 7 ? playerLevel : 7);
		slotIndex = (slotIndex < 0 ? 0 : slotIndex);
		return slots[slotIndex];
	}
	
	/**
	 * With levelOffset 10, bundle ids 11, 12, 13 and 14 map to -2, -1, 1 and 2. Every other id, 10
	 * included, maps to 0.
	 */
	public int getLevelDelta(int currentLevel) {
		int val = 0;
		switch(currentLevel - levelOffset) {
			case 1 : val = -2; break;
			case 2 : val = -1; break;
			case 3 : val = 1; break;
			case 4 : val = 2; break;
		}
		return val;
	}
	
	@Override
	public void sendSync() {
		if(isReady()) {
			try{
				transport.connect();				
				System.err.println("Register");
				transport.enqueue(messageFactory.buildRegister(context));
				if(billingReady) {
					transport.enqueue(ProductInfo.createToken(billing.getId()));
				}
				System.err.println("Tapjoy");
				
				String key = buildDeviceKey();
				System.err.println("App fingerprint:"+key);
				transport.enqueue(messageFactory.buildVlfp(key));	
				
				transport.send();
			}catch(Exception ex) {ex.printStackTrace(); }
		}
	}
	
	/**
	 * 0 and any value outside 1 to 4 give "cementerio".
	 */
	public String getStageName(int currentLevel) {
		String title = "cementerio";
		switch(currentLevel) {
			case 1 : title = "guetto"; break;
			case 2 : title = "parque"; break;
			case 3 : title = "hospital"; break;
			case 4 : title = "market"; break;
		}
		return title;
	}
	
	/**
	 * Counts operation 1 before sending, so the count rises even when the send fails. Any
	 * exception makes the result false.
	 */
	public boolean unlock(String id) {
		boolean status = false;
		try{
			int code = getRewardCode();
			prefs.addOperation(1, 0, 1);
			status = super.sendAndAwaitAck(id, code);
		}catch(Exception ex) {}
		return status;
	}
	
	/**
	 * The request is queued before connecting, and replies are read synchronously. The last PPLR
	 * reply builds the result, other replies go to handlePacket, and the connection is closed
	 * after reading. Returns null when not ready or when no PPLR reply arrives.
	 */
	public ProductInfo fetchPlayerRank(String id) {
		ProductInfo r = null;
		if(this.isReady()) {
			Message m = ProductInfo.createRankRequest(id);
			transport.enqueue(m);
			transport.connect();
			try {
				Vector<Message> list = transport.receiveSync();
				r = null;
				for(Message msg : list) {
					if("PPLR".equals(msg.code)) {
						String name = msg.params.elementAt(0);
						String score = msg.params.elementAt(1);
						String rank = msg.params.elementAt(2);
						String level = msg.params.elementAt(3);
						// The score must parse as a float; if it does not, reading stops and the
						// result keeps whatever was built before.
						r = new ProductInfo(id, rank, name, Float.valueOf(score), level);
					}else{
						try{ transport.handlePacket(msg); }catch(Exception ex) { }
					}
				}
			}catch(Exception ex) { } 
			transport.disconnect();
		}
		return r;
	}
	
	public void showMarketIndication(String text) {
		if(this.isReady()) {
			try{
				// The recording flag is saved and put back, so this one dispatch goes unrecorded
				// while later dispatches keep their setting.
				boolean st = dispatcher.recording;
				dispatcher.recording = false;// off the recording temporaly
				dispatcher.dispatch(text, "mk_indication");
				dispatcher.recording = st;
			}catch(Exception ex) { }
		}
	}
	
	/**
	 * Null or empty input returns null, and items that fail to parse stay 0, so "5,x,7" gives {5,0,7}.
	 */
	protected int [] parseIntList(String list) {
		if(list == null) return null;
		String [] vals = list.split(",");
		int [] values = null;
		if(!"".equals(list) && vals.length >= 0) {
			values = new int[vals.length];
			for(int i=0; i < vals.length; i++) {
				try{
					values[i] = Integer.parseInt(vals[i]);
				}catch(Exception ex) { ex.printStackTrace(); }
			}
		}
		return values;
	}
	
}
