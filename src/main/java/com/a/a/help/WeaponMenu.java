/*
 * Runs the weapon selection screen, where the player equips one weapon in each of three categories
 * (cut, fire, launch) before play. The constructor loads the icons, reads each category's flag
 * pairs from the shared PurchaseStore, and applies the starting unlocks through unlockItems. setup
 * must run before bind, because bind and the methods it calls read screenKey and layoutMode. bind
 * attaches the controller to a layout, fills the tabs, carousel and slots, and starts the entry
 * animations. Its animation callbacks fit texts, start music and may show the featured panel; hide
 * plays the exit animations and hands control back to MainActivity once the last one ends.
 */
package com.a.a.help;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.api.auth.Authorizer;

/**
 * Acts as its own click listener and animation listener, so onClick and the onAnimation callbacks
 * tell their sources apart by comparing against stored views and Animation objects.
 */
public class WeaponMenu implements View.OnClickListener, Animation.AnimationListener, GameData, GameConstants
{
	/**
	 * Replaced with a new carousel on each bind; the tab touch handlers and nextTab scroll it, and
	 * refreshCarousel and bind refill it.
	 */
	public WeaponCarousel carousel;

	/**
	 * Set in the constructor, so it refers to the most recently built menu.
	 */
	public static WeaponMenu instance;
	/**
	 * Static so the touch handlers and onClick can check it; animateOut sets it to true and bind
	 * sets it back to false. While it is true, tab touches and button clicks are ignored.
	 */
	public static boolean exiting;

	/**
	 * Set to true by hide and to false by bind; nothing in this class reads it.
	 */
	public boolean hidden;


	/**
	 * Icon lists are static and rebuilt by each constructor call. A weapon's position in its list
	 * is the same index used in its flag array, in MainActivity's equipped index and in
	 * TRANSITIONS, so the big and small lists must stay in the same order.
	 */
	public static List<Drawable> fireIconsBig;
	public static List<Drawable> fireIconsSmall;

	public static List<Drawable> cutIconsBig;
	public static List<Drawable> cutIconsSmall;

	public static List<Drawable> launchIconsBig;
	public static List<Drawable> launchIconsSmall;

	/**
	 * The frame and fill images are loaded here but used only outside this class.
	 */
	public static Drawable barFrame;
	public static Drawable bar;

	/**
	 * Shown in a slot whose MainActivity weapon index is -1, meaning nothing is equipped there.
	 */
	Drawable emptyIcon;

	RelativeLayout root;

	/**
	 * Two ints per weapon: index 2*i is set when weapon i is revealed, and index 2*i+1 is set when
	 * it is granted or bought. Only the second one counts toward fireCount. The same layout is
	 * used by cutFlags and launchFlags.
	 */
	int[] fireFlags;
	/**
	 * The number of fire weapons whose second flag is set. nextTab, refreshSlots, the select text
	 * and the default-equip step in unlockItems all depend on it being greater than zero.
	 */
	int fireCount;

	int[] launchFlags;
	int launchCount;

	int[] cutFlags;
	int cutCount;

	/**
	 * Selects the category: 0 is cut, 1 is fire and 2 is launch. updateTabs, equipItem and
	 * purchaseItem branch on it, and other values match none of their cases.
	 */
	int tab;
	/**
	 * The carousel position that bind opens on. unlockItems sets it to the last item it changed,
	 * and reset sets it back to 0.
	 */
	int selectedIndex;
	public int stageId;
	public Object screenKey;
	public int levelId;

	Drawable cutTab;
	Drawable fireTab;
	Drawable launchTab;

	FeaturedPanel listener;

	/**
	 * Chooses which controls appear. 0 shows play, select text and back; 1 hides back; 2 hides
	 * play and select text. Some steps check only for 0 or 1, or only for 0 or 2.
	 */
	int layoutMode;

	TextView cutButtonText;
	TextView fireButtonText;
	TextView launchButtonText;

	ImageView cutIcon;
	ImageView fireIcon;
	ImageView launchIcon;

	Animation zcashAnim;
	Animation moreAnim;
	Animation selectAnim;

	Animation saldoAnim;
	Animation launchExitAnim;

	/**
	 * Reads the saved state once. Each flag pair is rebuilt from the store's history for
	 * categories 0, 1 and 2, and the counts are recomputed from the second flags. For example, if
	 * two cut weapons return true from getAndSetValue, cutCount starts at 2 before the initial
	 * unlock runs.
	 */
	public WeaponMenu(FeaturedPanel listener)
	{
		WeaponMenu.instance = this;

		this.listener = listener;

		// Must run before anything else touches the static icon lists, because refreshSlots and
		// the carousel index into them.
		loadDrawables();

		// load flags

		PurchaseStore store = PurchaseStore.getSharedInstance();

		// 22 entries are 11 cut weapons times two flags; the fire and launch arrays are sized the
		// same way for 9 and 7 weapons.
		cutFlags = new int[22];
		for(int i = 0; i < 11; i++)
		{
			// i << 1 is 2*i, so weapon 3 uses entries 6 and 7.
			cutFlags[(i << 1)] = (store.getHistory().takeBit(0, i) ? 1 : 0);
			cutFlags[(i << 1) + 1] = (store.getHistory().getAndSetValue(0, i) ? 1 : 0);
			// The count is based only on the second flag, so a weapon that is revealed but not
			// granted adds nothing.
			if(cutFlags[(i << 1) + 1] == 1) cutCount++;
		}

		// Category 1 of the store history holds the fire weapons.
		fireFlags = new int[18];
		for(int i = 0; i < 9; i++)
		{
			fireFlags[(i << 1)] = (store.getHistory().takeBit(1, i) ? 1 : 0);
			fireFlags[(i << 1) + 1] = (store.getHistory().getAndSetValue(1, i) ? 1 : 0);
			if(fireFlags[(i << 1) + 1] == 1) fireCount++;
		}

		// Category 2 of the store history holds the launch weapons.
		launchFlags = new int[14];
		for(int i = 0; i < 7; i++)
		{
			launchFlags[(i << 1)] = (store.getHistory().takeBit(2, i) ? 1 : 0);
			launchFlags[(i << 1) + 1] = (store.getHistory().getAndSetValue(2, i) ? 1 : 0);
			if(launchFlags[(i << 1) + 1] == 1) launchCount++;
		}

		// Stage 0 with level -1 gives TRANSITIONS row 0. This grants the starting weapons and
		// equips index 0 of each owned category.
		unlockItems(0, -1); // initial unlocks
	}

	/**
	 * First half of the equip feedback: it scales the slot icon from 1x to 2x around its center
	 * over 200 ms. Its end listener chains to shrinkIcon, which in turn ends in nextTab, so a
	 * single equip can move the menu on to the next tab.
	 */
	private void growIcon(final ImageView icon)
	{
		ScaleAnimation grow = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		grow.setDuration(200);
		// Fill-after keeps the icon at 2x between the end of this animation and the start of the
		// shrink, which avoids a one-frame snap back to normal size.
		grow.setFillAfter(true);
		grow.setInterpolator(new DecelerateInterpolator());
		icon.startAnimation(grow);

		grow.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				shrinkIcon(icon);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationStart(Animation animation)
			{

			}
		});
	}

	/**
	 * Checks the achievement thresholds against the store. Each branch first asks whether the
	 * achievement is done, and only calls unlockIfDone when it is still pending. The first four
	 * use sums of preference counts for ops 12 to 15; the last three require every item of one
	 * category to be set.
	 */
	private void unlockAchievements(PurchaseStore store)
	{
		// Op 12 needs a total of 3 or more, while ops 13 to 15 need only one or more.
		int slots0 = store.getPrefs().sumCountByOp(12);
		int slots1 = store.getPrefs().sumCountByOp(13);
		int slots2 = store.getPrefs().sumCountByOp(14);

		int slots3 = store.getPrefs().sumCountByOp(15);

		if(!MainActivity.instance.isAchievementDone(store, "ce46656deaf99c4f1af0c88e9cd8c3a0"))
			if(slots0 >= 3) MainActivity.instance.unlockIfDone(store, "ce46656deaf99c4f1af0c88e9cd8c3a0");
		if(!MainActivity.instance.isAchievementDone(store, "2b7b07f7537b8d3fb248ca08b70476e1"))
			if(slots1 > 0) MainActivity.instance.unlockIfDone(store, "2b7b07f7537b8d3fb248ca08b70476e1");
		if(!MainActivity.instance.isAchievementDone(store, "e1f064a84b333e95b762e2b4f406dba3"))
			if(slots2 > 0) MainActivity.instance.unlockIfDone(store, "e1f064a84b333e95b762e2b4f406dba3");
		if(!MainActivity.instance.isAchievementDone(store, "acf1886b60497d98bb6870d85b506cfa"))
			if(slots3 > 0) MainActivity.instance.unlockIfDone(store, "acf1886b60497d98bb6870d85b506cfa");

		// The counts 11, 9 and 7 passed here match the sizes of the cut, fire and launch lists, so
		// each check covers one whole category.
		if(!MainActivity.instance.isAchievementDone(store, "7da14887232676325ae208a974bd36e4"))
			if(store.allBitsSet(0, 11)) MainActivity.instance.unlockIfDone(store, "7da14887232676325ae208a974bd36e4");
		if(!MainActivity.instance.isAchievementDone(store, "86e72170ea3418a961c80da71efc3615"))
			if(store.allBitsSet(1, 9)) MainActivity.instance.unlockIfDone(store, "86e72170ea3418a961c80da71efc3615");
		if(!MainActivity.instance.isAchievementDone(store, "c3aa121188a025be4f2d7a25e8712184"))
			if(store.allBitsSet(2, 7)) MainActivity.instance.unlockIfDone(store, "c3aa121188a025be4f2d7a25e8712184");
	}

	/**
	 * Reverses growIcon, scaling from 2x back to 1x in 200 ms. When it ends it calls nextTab, so
	 * the tab switch waits until the full grow-and-shrink sequence of about 400 ms has finished.
	 */
	private void shrinkIcon(final ImageView icon)
	{
		ScaleAnimation shrink = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		shrink.setDuration(200);
		shrink.setFillAfter(true);
		shrink.setInterpolator(new DecelerateInterpolator());
		icon.startAnimation(shrink);
		shrink.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Runs after the icon animation finishes, so the carousel scroll triggered by
				// nextTab does not overlap the slot feedback.
				nextTab();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationStart(Animation animation)
			{

			}
		});
	}

	/**
	 * Decodes every bitmap from MainActivity.resources. The order in which items are added sets
	 * each weapon's index: fire weapons 0 to 8, cut weapons 0 to 10, launch weapons 0 to 6.
	 * Reordering any add call would shift every index stored elsewhere.
	 */
	private void loadDrawables()
	{
		Bitmap flap1 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.pestana1);
		cutTab = new BitmapDrawable(flap1);

		Bitmap flap2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.pestana2);
		fireTab = new BitmapDrawable(flap2);

		Bitmap flap3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.pestana3);
		launchTab = new BitmapDrawable(flap3);

		// fire weapons load: 0 - 8

		fireIconsBig = new ArrayList<Drawable>();

		Bitmap weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.fusco_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));
		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.yoyo_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));
		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.barret_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));
		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.revolver_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));
		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.cannon_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));
		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.femur_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));
		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.guantebox_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));
		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.matasuegras_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));
		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.mano_big);
		fireIconsBig.add(new BitmapDrawable(weaponTmp));

		fireIconsSmall = new ArrayList<Drawable>();

		Bitmap weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.fusco_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));
		weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.yoyo_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));
		weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.barret_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));
		weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.revolver_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));
		weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.cannon_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));
		weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.femur_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));
		weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.guantebox_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));
		weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.matasuegras_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));
		weaponTmp2 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.mano_small);
		fireIconsSmall.add(new BitmapDrawable(weaponTmp2));

		// cut weapons load: 0 - 10

		cutIconsBig = new ArrayList<Drawable>();

		Bitmap weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.cutter_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.motosierra_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.lasercannon_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.tijeras_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.katana_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.afeitar_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.axe_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.machete_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.radial_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.diskete_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));
		weaponTmp3 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.lightsaber_big);
		cutIconsBig.add(new BitmapDrawable(weaponTmp3));

		cutIconsSmall = new ArrayList<Drawable>();

		Bitmap weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.cutter_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.motosierra_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.lasercannon_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.tijeras_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.katana_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.afeitar_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.axe_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.machete_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.radial_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.diskete_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));
		weaponTmp4 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.lightsaber_small);
		cutIconsSmall.add(new BitmapDrawable(weaponTmp4));

		// launch weapons load: 0 - 6

		launchIconsBig = new ArrayList<Drawable>();

		Bitmap weaponTmp5 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.pato_big);
		launchIconsBig.add(new BitmapDrawable(weaponTmp5));
		weaponTmp5 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.calabaza_big);
		launchIconsBig.add(new BitmapDrawable(weaponTmp5));
		weaponTmp5 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.granada_big);
		launchIconsBig.add(new BitmapDrawable(weaponTmp5));
		weaponTmp5 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.mina_big);
		launchIconsBig.add(new BitmapDrawable(weaponTmp5));
		weaponTmp5 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.dentadura_big);
		launchIconsBig.add(new BitmapDrawable(weaponTmp5));
		weaponTmp5 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.butano_big);
		launchIconsBig.add(new BitmapDrawable(weaponTmp5));
		weaponTmp5 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.mono_platillos_big);
		launchIconsBig.add(new BitmapDrawable(weaponTmp5));

		launchIconsSmall = new ArrayList<Drawable>();

		Bitmap weaponTmp6 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.pato_small);
		launchIconsSmall.add(new BitmapDrawable(weaponTmp6));
		weaponTmp6 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.calabaza_small);
		launchIconsSmall.add(new BitmapDrawable(weaponTmp6));
		weaponTmp6 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.granada_small);
		launchIconsSmall.add(new BitmapDrawable(weaponTmp6));
		weaponTmp6 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.mina_small);
		launchIconsSmall.add(new BitmapDrawable(weaponTmp6));
		weaponTmp6 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.dentadura_small);
		launchIconsSmall.add(new BitmapDrawable(weaponTmp6));
		weaponTmp6 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.butano_small);
		launchIconsSmall.add(new BitmapDrawable(weaponTmp6));
		weaponTmp6 = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.mono_platillos_small);
		launchIconsSmall.add(new BitmapDrawable(weaponTmp6));

		// empty place holder

		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.empty);
		// Reuses the local weaponTmp variable; each decode result is wrapped straight away, so
		// reusing it changes nothing that was already added.
		emptyIcon = new BitmapDrawable(weaponTmp);

		// bar frame

		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.marco_barra);
		barFrame = new BitmapDrawable(weaponTmp);

		// bar

		weaponTmp = BitmapFactory.decodeResource(MainActivity.resources, R.drawable.barra);
		bar = new BitmapDrawable(weaponTmp);
	}

	/**
	 * Highlights the active tab's label in 0xFF315E23, sets the other two to black, and swaps the
	 * tab strip image. It assumes root is bound and tab is 0, 1 or 2; any other tab value leaves
	 * the views unchanged.
	 */
	private void updateTabs()
	{
		if(tab == 0)
		{
			((TextView) root.findViewById(R.id.button_cut_weapon)).setTextColor(0xFF315E23);

			((TextView) root.findViewById(R.id.button_fire_weapon)).setTextColor(0xFF000000);
			((TextView) root.findViewById(R.id.button_launch_weapon)).setTextColor(0xFF000000);

			((ImageView) root.findViewById(R.id.pestanas_weapon)).setImageDrawable(cutTab);
		}
		else if(tab == 1)
		{
			((TextView) root.findViewById(R.id.button_cut_weapon)).setTextColor(0xFF000000);

			((TextView) root.findViewById(R.id.button_fire_weapon)).setTextColor(0xFF315E23);
			((TextView) root.findViewById(R.id.button_launch_weapon)).setTextColor(0xFF000000);

			((ImageView) root.findViewById(R.id.pestanas_weapon)).setImageDrawable(fireTab);
		}
		else if(tab == 2)
		{
			((TextView) root.findViewById(R.id.button_cut_weapon)).setTextColor(0xFF000000);
			((TextView) root.findViewById(R.id.button_fire_weapon)).setTextColor(0xFF000000);

			((TextView) root.findViewById(R.id.button_launch_weapon)).setTextColor(0xFF315E23);

			((ImageView) root.findViewById(R.id.pestanas_weapon)).setImageDrawable(launchTab);
		}
	}

	// move to next tab that has elements inside

	private void nextTab()
	{
		// Moves forward only, from cut to fire or from fire to launch, and only if the target
		// category has counted items. If tab is 0 and fireCount is 0, it stays on tab 0 even when
		// launch items exist. From tab 2 nothing happens.
		if(tab == 0)
		{
			// Skips the move, so the carousel is not scrolled out to an empty category.
			if(fireCount > 0)
			{
				tab = 1;
				updateTabs();
				carousel.scrollOut();
			}
		}
		else if(tab == 1)
		{
			if(launchCount > 0)
			{
				tab = 2;
				updateTabs();
				carousel.scrollOut();
			}
		}
	}

	// refresh the equipped weapon slots and the play button

	private void refreshSlots()
	{
		// Each slot shows its small icon at MainActivity's equipped index. It falls back to the
		// empty image at -1, so the index must be -1 or a valid list position.
		ImageView fireIcon = ((ImageView) root.findViewById(R.id.fire_weapon));
		// The lookup depends on MainActivity.fireWeaponIndex being within 0 to 8 whenever it is
		// not -1.
		if(MainActivity.fireWeaponIndex == -1) fireIcon.setImageDrawable(emptyIcon);
		else fireIcon.setImageDrawable(fireIconsSmall.get(MainActivity.fireWeaponIndex));

		ImageView cutIcon = ((ImageView) root.findViewById(R.id.cut_weapon));
		if(MainActivity.cutWeaponIndex == -1) cutIcon.setImageDrawable(emptyIcon);
		else cutIcon.setImageDrawable(cutIconsSmall.get(MainActivity.cutWeaponIndex));

		ImageView launchIcon = ((ImageView) root.findViewById(R.id.launch_weapon));
		if(MainActivity.launchWeaponIndex == -1) launchIcon.setImageDrawable(emptyIcon);
		else launchIcon.setImageDrawable(launchIconsSmall.get(MainActivity.launchWeaponIndex));

		Button play = (Button) root.findViewById(R.id.play_weapon);

		ImageView playMask = (ImageView) root.findViewById(R.id.play_mask);

		// Play is enabled when a cut weapon is equipped and every later category is either
		// equipped or has no counted items. For example, with cut index 3, fire index 1 and
		// launchCount 0, the second condition holds and play becomes clickable. With cut index 3,
		// fire index -1 and fireCount 2, every condition fails and play stays locked.
		if(MainActivity.cutWeaponIndex != -1 && fireCount == 0 && launchCount == 0 || MainActivity.cutWeaponIndex != -1 && MainActivity.fireWeaponIndex != -1 && launchCount == 0 || MainActivity.cutWeaponIndex != -1 && MainActivity.fireWeaponIndex != -1 && MainActivity.launchWeaponIndex != -1)
		{
			play.setClickable(true);
			playMask.setVisibility(View.INVISIBLE);
		}
		else
		{
			play.setClickable(false);
			// The mask is made visible only in layouts that show play. Layout 2 keeps play hidden
			// through updateButtons, so the mask is not touched there.
			if(layoutMode == 0 || layoutMode == 1) playMask.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the entry animations on every visible control and registers this class as the
	 * listener for the zcash, balance, more and select text animations. onAnimationStart and
	 * onAnimationEnd react to those. It also caches the slot icons and tab labels in fields and
	 * attaches the tab touch handlers. It is called from bind, after root, screenKey and
	 * layoutMode are set.
	 */
	private void animateIn()
	{
		MainActivity.startAnimation((ImageView) root.findViewById(R.id.background_weapon), R.anim.weapon_anim_3y);
		MainActivity.startAnimation((ImageView) root.findViewById(R.id.parche_weapon), R.anim.weapon_anim_3y);
		MainActivity.startAnimation((ImageView) root.findViewById(R.id.pestanas_weapon), R.anim.weapon_anim_3y);

		// When screenKey equals zcashHiddenKey, updateButtons has hidden the zcash controls, so
		// zcashAnim is not started here. zcashAnim may then keep an Animation from an earlier
		// bind.
		if(!screenKey.equals(MainActivity.zcashHiddenKey))
		{
			MainActivity.startAnimation((Button) root.findViewById(R.id.zcash_weapon), R.anim.weapon_anim_2x);
			zcashAnim = MainActivity.startAnimation((TextView) root.findViewById(R.id.zcash_text_weapon), R.anim.main_anim_3x);
			zcashAnim.setAnimationListener(this);
		}

		// Its start fits the balance text and starts the loop music, and its end may show the
		// featured panel. The starts of the zcash, more and select texts fit those texts.
		saldoAnim = MainActivity.startAnimation((TextView) root.findViewById(R.id.saldo_text_weapon), R.anim.main_anim_min3x);
		saldoAnim.setAnimationListener(this);

		MainActivity.startAnimation((Button) root.findViewById(R.id.more_weapon), R.anim.weapon_anim_2x);
		moreAnim = MainActivity.startAnimation((TextView) root.findViewById(R.id.more_text_weapon), R.anim.main_anim_3x);
		moreAnim.setAnimationListener(this);

		// The play button and its mask are animated only in the layouts where updateButtons makes
		// play visible.
		if(layoutMode == 0 || layoutMode == 1)
		{
			MainActivity.startAnimation((Button) root.findViewById(R.id.play_weapon), R.anim.main_anim_y);

			MainActivity.startAnimation((ImageView) root.findViewById(R.id.play_mask), R.anim.main_anim_y);
		}

		if(layoutMode == 0 || layoutMode == 2)
		{
			Button back = (Button) root.findViewById(R.id.button_back_weapon);

			MainActivity.startAnimation(back, R.anim.main_anim_minx);
			// The back button gets its click listener here instead of in bind, so in layoutMode 1
			// it never gets one.
			back.setOnClickListener(this);
		}

		if(layoutMode == 0 || layoutMode == 1)
		{
			selectAnim = MainActivity.startAnimation((TextView) root.findViewById(R.id.select_text_weapon), R.anim.main_anim_min3x);
			selectAnim.setAnimationListener(this);
		}

		MainActivity.startAnimation((TextView) root.findViewById(R.id.explain_text_weapon), R.anim.main_anim_3x);

		// slots

		this.cutIcon = (ImageView) root.findViewById(R.id.cut_weapon);
		MainActivity.startAnimation(cutIcon, R.anim.weapon_anim_3y);

		this.fireIcon = (ImageView) root.findViewById(R.id.fire_weapon);
		MainActivity.startAnimation(fireIcon, R.anim.weapon_anim_3y);

		this.launchIcon = (ImageView) root.findViewById(R.id.launch_weapon);
		MainActivity.startAnimation(launchIcon, R.anim.weapon_anim_3y);

		this.cutButtonText = (TextView) root.findViewById(R.id.button_cut_weapon);
		MainActivity.startAnimation(cutButtonText, R.anim.stage_anim_4y);

		// Tab touches are handled only after the labels are cached. Each handler sets tab and
		// refreshes the carousel itself.
		cutButtonText.setOnTouchListener(cutTouch);

		this.fireButtonText = (TextView) root.findViewById(R.id.button_fire_weapon);
		MainActivity.startAnimation(fireButtonText, R.anim.stage_anim_4y);

		fireButtonText.setOnTouchListener(fireTouch);

		this.launchButtonText = (TextView) root.findViewById(R.id.button_launch_weapon);
		MainActivity.startAnimation(launchButtonText, R.anim.stage_anim_4y);

		launchButtonText.setOnTouchListener(launchTouch);

		// Runs each time the screen opens, so achievements earned elsewhere are granted here as
		// well.
		unlockAchievements(PurchaseStore.getSharedInstance());

	}

	/**
	 * Mirrors animateIn with the matching out animations and sets exiting first, so touches and
	 * clicks stop during the exit. Only launchExitAnim has a listener, and its end hides root and
	 * calls showCurrentScreen. The carousel is animated out here, although animateIn does not
	 * animate it in.
	 */
	private void animateOut()
	{
		exiting = true;

		MainActivity.startAnimation((ImageView) root.findViewById(R.id.background_weapon), R.anim.weapon_anim_3y_out);
		MainActivity.startAnimation((ImageView) root.findViewById(R.id.parche_weapon), R.anim.weapon_anim_3y_out);
		MainActivity.startAnimation((ImageView) root.findViewById(R.id.pestanas_weapon), R.anim.weapon_anim_3y_out);

		if(!screenKey.equals(MainActivity.zcashHiddenKey))
		{
			MainActivity.startAnimation((Button) root.findViewById(R.id.zcash_weapon), R.anim.weapon_anim_2x_out);
			MainActivity.startAnimation((TextView) root.findViewById(R.id.zcash_text_weapon), R.anim.main_anim_3x_out);
		}

		MainActivity.startAnimation((TextView) root.findViewById(R.id.saldo_text_weapon), R.anim.main_anim_min3x_out);

		MainActivity.startAnimation((Button) root.findViewById(R.id.more_weapon), R.anim.weapon_anim_2x_out);
		MainActivity.startAnimation((TextView) root.findViewById(R.id.more_text_weapon), R.anim.main_anim_3x_out);

		if(layoutMode == 0 || layoutMode == 1)
		{
			MainActivity.startAnimation((Button) root.findViewById(R.id.play_weapon), R.anim.main_anim_y_out);

			MainActivity.startAnimation((ImageView) root.findViewById(R.id.play_mask), R.anim.main_anim_y_out);
		}

		if(layoutMode == 0 || layoutMode == 2)
		{
			MainActivity.startAnimation((Button) root.findViewById(R.id.button_back_weapon), R.anim.main_anim_minx_out);
		}

		MainActivity.startAnimation((LinearLayout) root.findViewById(R.id.carousel_weapon), R.anim.main_anim_3x_out);

		if(layoutMode == 0 || layoutMode == 1)
		{
			MainActivity.startAnimation((TextView) root.findViewById(R.id.select_text_weapon), R.anim.main_anim_min3x_out);
		}

		MainActivity.startAnimation((TextView) root.findViewById(R.id.explain_text_weapon), R.anim.main_anim_3x_out);

		// slots

		MainActivity.startAnimation((ImageView) root.findViewById(R.id.cut_weapon), R.anim.weapon_anim_3y_out);
		MainActivity.startAnimation((ImageView) root.findViewById(R.id.fire_weapon), R.anim.weapon_anim_3y_out);

		// The launch slot's exit animation acts as the end signal for the whole exit; the other
		// out animations are assumed to last no longer than it.
		launchExitAnim = MainActivity.startAnimation((ImageView) root.findViewById(R.id.launch_weapon), R.anim.weapon_anim_3y_out);
		launchExitAnim.setAnimationListener(this);

		MainActivity.startAnimation((TextView) root.findViewById(R.id.button_cut_weapon), R.anim.stage_anim_4y_out);
		MainActivity.startAnimation((TextView) root.findViewById(R.id.button_fire_weapon), R.anim.stage_anim_4y_out);

		MainActivity.startAnimation((TextView) root.findViewById(R.id.button_launch_weapon), R.anim.stage_anim_4y_out);
	}

	/**
	 * Reloads the carousel for the current tab, starting at position 0 instead of selectedIndex as
	 * bind does. Any tab value other than 0 or 1 loads the launch list.
	 */
	public void refreshCarousel()
	{
		if(tab == 1) carousel.loadWeapons(1, fireFlags, 0);
		else if(tab == 0) carousel.loadWeapons(0, cutFlags, 0);
		else carousel.loadWeapons(2, launchFlags, 0);
	}

	/**
	 * Makes the next bind open on the cut tab at the first position.
	 */
	public void reset()
	{
		tab = 0;
		selectedIndex = 0;
	}

	/**
	 * Stores pos as MainActivity's equipped index for the current tab and plays the grow animation
	 * on that slot. The animation chain later calls nextTab. refreshSlots runs right away, so the
	 * slot image and the play button update before the animation ends.
	 */
	public void equipItem(int pos)
	{
		switch(tab)
		{
			case 0:
				MainActivity.cutWeaponIndex = pos;
				// cutIcon, fireIcon and launchIcon are cached by animateIn, so equipItem must only
				// be called after bind.
				growIcon(cutIcon);
				break;

			case 1:
				MainActivity.fireWeaponIndex = pos;
				growIcon(fireIcon);
				break;

			case 2:
				MainActivity.launchWeaponIndex = pos;
				growIcon(launchIcon);
				break;

			default:
				break;
		}

		// Runs whatever the tab is, even when no case matched and nothing changed.
		refreshSlots();
	}

	/**
	 * Attaches this controller to a freshly inflated layout and builds the screen in order:
	 * carousel, button visibility, margins and listeners, tabs, carousel contents, slots, texts
	 * and finally the entry animations. updateButtons reads screenKey and layoutMode, so setup
	 * must come first.
	 */
	public void bind(RelativeLayout root)
	{
		this.root = root;

		// Clears the exit guard left by an earlier hide so that touches and clicks work again.
		WeaponMenu.exiting = false;
		this.hidden = false;

		// Starts a login through MainActivity when the Authorizer reports no session. The featured
		// panel shown at the end of saldoAnim also requires authorization.
		if(!Authorizer.isAuthorized())
		{
			MainActivity.instance.loginGree();
		}

		Button zcash;

		TextView tmpText;

		final PurchaseStore store = PurchaseStore.getSharedInstance();

		// A new carousel is built for the new root, so the old one must not be used after this
		// point.
		this.carousel = new WeaponCarousel(root);

		updateButtons();

		zcash = (Button) root.findViewById(R.id.zcash_weapon);
		// When MainActivity.screenWidth equals 854, fixed left margins are scaled by scaleX and
		// replace the layout's margins. The same check repeats below for the other buttons and
		// labels.
		if(MainActivity.screenWidth == 854)
		{
			RelativeLayout.LayoutParams params2 = ((RelativeLayout.LayoutParams) zcash.getLayoutParams());
			params2.leftMargin = MainActivity.scaleX(424);
			zcash.setLayoutParams(params2);
		}

		zcash.setOnClickListener(this);

		zcash = (Button) root.findViewById(R.id.more_weapon);
		if(MainActivity.screenWidth == 854)
		{
			RelativeLayout.LayoutParams params2 = ((RelativeLayout.LayoutParams) zcash.getLayoutParams());
			params2.leftMargin = MainActivity.scaleX(378);
			zcash.setLayoutParams(params2);
		}

		zcash.setOnClickListener(this);

		updateTabs();

		// Tab values other than 0 and 1 fall through to the launch list, which is the same mapping
		// refreshCarousel uses.
		if(tab == 1) carousel.loadWeapons(1, fireFlags, this.selectedIndex);
		else if(tab == 0) carousel.loadWeapons(0, cutFlags, this.selectedIndex);
		else carousel.loadWeapons(2, launchFlags, this.selectedIndex);

		refreshSlots();

		// The balance is read once here and rewritten by purchaseItem after each purchase.
		int saldo = store.getCredits();

		tmpText = (TextView) root.findViewById(R.id.saldo_text_weapon);
		tmpText.setTypeface(MainActivity.typeface);

		tmpText.setText(String.format(MainActivity.resources.getString(R.string.saldo_weapon), saldo));

		tmpText = (TextView) root.findViewById(R.id.zcash_text_weapon);

		if(MainActivity.screenWidth == 854)
		{
			RelativeLayout.LayoutParams params2 = ((RelativeLayout.LayoutParams) tmpText.getLayoutParams());
			params2.leftMargin = MainActivity.scaleX(436);

			tmpText.setLayoutParams(params2);
		}

		tmpText.setTypeface(MainActivity.typeface);

		tmpText = (TextView) root.findViewById(R.id.more_text_weapon);

		if(MainActivity.screenWidth == 854)
		{
			RelativeLayout.LayoutParams params2 = ((RelativeLayout.LayoutParams) tmpText.getLayoutParams());
			params2.leftMargin = MainActivity.scaleX(383);

			tmpText.setLayoutParams(params2);
		}

		tmpText.setTypeface(MainActivity.typeface);

		((TextView) root.findViewById(R.id.more_text_weapon)).setTypeface(MainActivity.typeface);

		//  select text

		TextView selectText = (TextView) root.findViewById(R.id.select_text_weapon);

		selectText.setTypeface(MainActivity.typeface);

		// The cut tab always counts, and the fire and launch tabs each add one when they have
		// counted items. For example, fireCount 2 and launchCount 0 give 2 tabs and the plural
		// word.
		int numberOfTabs;
		if(fireCount > 0) numberOfTabs = 2;
		else numberOfTabs = 1;
		if(launchCount > 0) numberOfTabs++;

		String word = MainActivity.instance.getString(R.string.weapons);

		// Only a count of 1 switches to the singular word; 2 and 3 keep the plural.
		if(numberOfTabs == 1) word = MainActivity.instance.getString(R.string.weapon);

		selectText.setText(String.format(MainActivity.instance.getString(R.string.select_weapon), numberOfTabs, word));

		// explain text

		TextView explainText = (TextView) root.findViewById(R.id.explain_text_weapon);
		explainText.setTypeface(MainActivity.typeface);

		((TextView) root.findViewById(R.id.button_cut_weapon)).setTypeface(MainActivity.typeface);
		((TextView) root.findViewById(R.id.button_fire_weapon)).setTypeface(MainActivity.typeface);
		((TextView) root.findViewById(R.id.button_launch_weapon)).setTypeface(MainActivity.typeface);

		Button play = (Button) root.findViewById(R.id.play_weapon);
		if(MainActivity.screenWidth == 854)
		{
			RelativeLayout.LayoutParams params2 = ((RelativeLayout.LayoutParams) play.getLayoutParams());
			params2.leftMargin = MainActivity.scaleX(180);

			play.setLayoutParams(params2);
		}
		play.setOnClickListener(this);
		play.setTypeface(MainActivity.typeface);

		ImageView playMask = (ImageView) root.findViewById(R.id.play_mask);
		if(MainActivity.screenWidth == 854)
		{
			RelativeLayout.LayoutParams params2 = ((RelativeLayout.LayoutParams) playMask.getLayoutParams());
			params2.leftMargin = MainActivity.scaleX(180);

			playMask.setLayoutParams(params2);
		}

		// Must be last: animateIn looks up views whose typefaces and margins were set above, and
		// registers the animations whose callbacks fit the texts.
		animateIn();
	}

	/**
	 * Stores the context for the next bind. Passing -1 for layoutMode keeps the previous layout,
	 * while screenKey, stageId and levelId are always replaced.
	 */
	public void setup(Object screenKey, int stageId, int levelId, int layoutMode)
	{
		this.stageId = stageId;
		this.screenKey = screenKey;
		this.levelId = levelId;

		if(layoutMode != -1) this.layoutMode = layoutMode;
	}

	// unlocks the weapons granted by the given stage and level
	public boolean unlockItems(int stage, int level)
	{
		// Reveals and grants the weapons listed in row row of TRANSITIONS. Each row holds six
		// entries: a granted and a revealed item for cut, then the same pair for fire, then for
		// launch, with -1 meaning none. Changes are written both to the flag arrays and to the
		// store's history. Afterwards it equips item 0 in any category that has counted items and
		// nothing equipped.
		PurchaseStore store = PurchaseStore.getSharedInstance();

		// Becomes true when at least one entry changes a flag. Items whose first flag is already
		// set are skipped, so a repeat call with the same row returns false.
		boolean unlocked = false;

		// Each group of three stages shares a block of 12 levels, and level -1 maps to the block's
		// first row. For example, stage 4, level 2 gives row = 1*12 + 3 = 15, which reads
		// TRANSITIONS[90..95].
		int row = ((stage / 3) * 12 + level + 1);

		// Even-offset entries grant the item: both flags are set, the count goes up and the
		// history is updated with clearValue and resetValue.
		if(TRANSITIONS[row * 6] != -1)
		{
			if(cutFlags[(TRANSITIONS[row * 6]) << 1] == 0)
			{
				// selectedIndex keeps the last changed item, since later categories overwrite it;
				// bind uses it as the carousel start.
				this.selectedIndex = TRANSITIONS[row * 6];

				cutFlags[(TRANSITIONS[row * 6]) << 1] = 1;
				cutFlags[((TRANSITIONS[row * 6]) << 1) + 1] = 1;

				store.getHistory().clearValue(0, TRANSITIONS[row * 6]);
				store.getHistory().resetValue(0, TRANSITIONS[row * 6]);

				cutCount++;

				unlocked = true;
			}
		}

		// Odd-offset entries only reveal: the first flag and clearValue are set, but the count and
		// second flag stay unchanged, and the tab switches to that category.
		if(TRANSITIONS[row * 6 + 1] != -1)
		{
			if(cutFlags[(TRANSITIONS[row * 6 + 1]) << 1] == 0)
			{
				this.selectedIndex = TRANSITIONS[row * 6 + 1];
				this.tab = 0;

				cutFlags[(TRANSITIONS[row * 6 + 1]) << 1] = 1;
				store.getHistory().clearValue(0, TRANSITIONS[row * 6 + 1]);

				unlocked = true;
			}
		}

		if(TRANSITIONS[row * 6 + 2] != -1)
		{
			if(fireFlags[(TRANSITIONS[row * 6 + 2]) << 1] == 0)
			{
				this.selectedIndex = TRANSITIONS[row * 6 + 2];

				fireFlags[(TRANSITIONS[row * 6 + 2]) << 1] = 1;
				fireFlags[((TRANSITIONS[row * 6 + 2]) << 1) + 1] = 1;

				store.getHistory().clearValue(1, TRANSITIONS[row * 6 + 2]);
				store.getHistory().resetValue(1, TRANSITIONS[row * 6 + 2]);

				fireCount++;

				unlocked = true;
			}
		}

		if(TRANSITIONS[row * 6 + 3] != -1)
		{
			if(fireFlags[(TRANSITIONS[row * 6 + 3]) << 1] == 0)
			{
				this.selectedIndex = TRANSITIONS[row * 6 + 3];
				this.tab = 1;

				fireFlags[(TRANSITIONS[row * 6 + 3]) << 1] = 1;
				store.getHistory().clearValue(1, TRANSITIONS[row * 6 + 3]);

				unlocked = true;
			}
		}

		if(TRANSITIONS[row * 6 + 4] != -1)
		{
			if(launchFlags[(TRANSITIONS[row * 6 + 4]) << 1] == 0)
			{
				this.selectedIndex = TRANSITIONS[row * 6 + 4];

				launchFlags[(TRANSITIONS[row * 6 + 4]) << 1] = 1;
				launchFlags[((TRANSITIONS[row * 6 + 4]) << 1) + 1] = 1;

				store.getHistory().clearValue(2, TRANSITIONS[row * 6 + 4]);
				store.getHistory().resetValue(2, TRANSITIONS[row * 6 + 4]);

				launchCount++;

				unlocked = true;
			}
		}

		if(TRANSITIONS[row * 6 + 5] != -1)
		{
			if(launchFlags[(TRANSITIONS[row * 6 + 5]) << 1] == 0)
			{
				this.selectedIndex = TRANSITIONS[row * 6 + 5];
				this.tab = 2;

				launchFlags[(TRANSITIONS[row * 6 + 5]) << 1] = 1;
				store.getHistory().clearValue(2, TRANSITIONS[row * 6 + 5]);

				unlocked = true;
			}
		}

		// default to the first weapon of each owned type

		if(launchCount > 0)
		{
			// Checked in the order launch, fire, cut, so when several categories receive defaults,
			// the lowest category's tab is the one left set.
			if(MainActivity.launchWeaponIndex == -1)
			{
				MainActivity.launchWeaponIndex = 0;
				this.tab = 2;
			}
		}

		if(fireCount > 0)
		{
			if(MainActivity.fireWeaponIndex == -1)
			{
				MainActivity.fireWeaponIndex = 0;
				this.tab = 1;
			}
		}

		// In the constructor call, which uses row 0, this equips cut item 0 once any cut weapon is
		// counted.
		if(cutCount > 0)
		{
			if(MainActivity.cutWeaponIndex == -1)
			{
				MainActivity.cutWeaponIndex = 0;
				this.tab = 0;
			}
		}

		return unlocked;
	}

	/**
	 * Sets visibility from screenKey and layoutMode. It is called by bind before any animation
	 * starts, and it assumes root is set and screenKey is not null.
	 */
	public void updateButtons()
	{
		// set visibility of zcash buttons

		TextView zcashText = (TextView) root.findViewById(R.id.zcash_text_weapon);

		Button zcash = (Button) root.findViewById(R.id.zcash_weapon);

		// Uses equals on screenKey, so a null screenKey would fail here, and the check in
		// animateIn would fail the same way.
		if(screenKey.equals(MainActivity.zcashHiddenKey))
		{
			zcash.setVisibility(View.INVISIBLE);
			zcashText.setVisibility(View.INVISIBLE);
		}
		else
		{
			zcash.setVisibility(View.VISIBLE);
			zcashText.setVisibility(View.VISIBLE);
		}

		Button play;
		TextView selectText;
		Button back;

		play = (Button) root.findViewById(R.id.play_weapon);
		selectText = (TextView) root.findViewById(R.id.select_text_weapon);

		back = (Button) root.findViewById(R.id.button_back_weapon);
		// Only layouts 0, 1 and 2 are handled; any other value leaves play, select text and back
		// as they are in the layout file.
		if(layoutMode == 0)
		{
			play.setVisibility(View.VISIBLE);
			selectText.setVisibility(View.VISIBLE);

			back.setVisibility(View.VISIBLE);
		}
		else if(layoutMode == 1)
		{
			play.setVisibility(View.VISIBLE);
			selectText.setVisibility(View.VISIBLE);

			back.setVisibility(View.INVISIBLE);
		}
		else if(layoutMode == 2)
		{
			play.setVisibility(View.INVISIBLE);
			selectText.setVisibility(View.INVISIBLE);

			back.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Buys item pos of the current tab when the balance covers price. The item is equipped at
	 * once, its second flag and count are set, and the history, statistics and balance are
	 * updated. When credits are short, it offers a dialog that leads to the weapon store.
	 */
	public void purchaseItem(int pos, int price)
	{
		PurchaseStore store = PurchaseStore.getSharedInstance();

		// Paying exactly the whole balance is allowed; for example, a price of 500 with 500
		// credits succeeds and leaves 0.
		if(price <= store.getCredits())
		{
			// unlock item

			switch(tab)
			{
				case 0:
					MainActivity.cutWeaponIndex = pos;
					// Only the second flag is set, because the carousel shows items whose first
					// flag is already set from unlockItems.
					cutFlags[(pos << 1) + 1] = 1;
					store.getHistory().resetValue(0, pos);
					cutCount++;
					break;

				case 1:
					MainActivity.fireWeaponIndex = pos;
					fireFlags[(pos << 1) + 1] = 1;
					store.getHistory().resetValue(1, pos);
					fireCount++;
					break;

				case 2:
					MainActivity.launchWeaponIndex = pos;
					launchFlags[(pos << 1) + 1] = 1;
					store.getHistory().resetValue(2, pos);
					launchCount++;
					break;

				default:
					break;
			}

			// This sound and the carousel call both run even if tab matched no case.
			SoundManager.getInstance().playSound("clinsound", 1.0f);

			carousel.a(pos);

			// refresh

			store.getStats().recordScore(tab, pos, price);
			// The statistics are recorded before spendCredits lowers the balance, and the balance
			// is read again afterwards for the label.
			store.spendCredits(price);

			int saldo = store.getCredits();
			((TextView) root.findViewById(R.id.saldo_text_weapon)).setText(String.format(MainActivity.resources.getString(R.string.saldo_weapon), saldo));

			// Runs after the counts change, so a purchase that completes a category can unlock its
			// achievement straight away.
			unlockAchievements(store);

		}
		else
		{
			// The dialog is built on MainActivity's instance and stands apart from this screen's
			// exit animations.
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.instance).create();
			alertDialog.setMessage(MainActivity.resources.getString(R.string.buy_zcash));

			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, MainActivity.resources.getString(R.string.go_store), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SoundManager.getInstance().stopMusic();
					MainActivity.instance.showWeaponStore();
				}
			});

			// The negative button has an empty handler, so choosing it only closes the dialog.
			alertDialog.setButton2(MainActivity.resources.getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			alertDialog.show();
		}
	}

	/**
	 * Starts the exit. The screen stays visible until launchExitAnim ends and onAnimationEnd hides
	 * root.
	 */
	public void hide()
	{
		this.hidden = true;
		animateOut();
	}

	/**
	 * Handles only two ends: the exit animation, which finishes the screen, and the balance entry
	 * animation, which may show the featured panel. Animation does not override equals, so these
	 * comparisons match the exact objects stored by animateIn and animateOut.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if(animation.equals(launchExitAnim))
		{
			// Hides root before showCurrentScreen so the two screens do not overlap.
			this.root.setVisibility(View.INVISIBLE);

			MainActivity.instance.showCurrentScreen();
		}
		else if(animation.equals(saldoAnim))
		{
			// Shows the featured panel only with an active session; without one, the screen simply
			// stays as it is.
			if(Authorizer.isAuthorized())
			{
				listener.show(this.root, 3);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	/**
	 * Each entry text is fit to its width as its animation starts, after bind has set the typeface
	 * and text. Balance, zcash and more use a scaled width of 15, and the select text uses 18.
	 */
	@Override
	public void onAnimationStart(Animation animation)
	{
		if(animation.equals(saldoAnim))
		{
			// Fits the balance text to 15 scaled by scaleX, then starts this screen's looping
			// music. This runs once per bind(), as the entry animation starts.
			MainActivity.shrinkTextToFit((TextView) root.findViewById(R.id.saldo_text_weapon), MainActivity.scaleX(15));
			carousel.fitLabels();

			SoundManager.getInstance().loadMusic("loopweaponsound", true, soundIds[12], MainActivity.screenMusicEnabled);
			SoundManager.getInstance().playMusic("loopweaponsound");
		}
		else if(animation.equals(zcashAnim))
		{
			// The zcash animation is not started when the zcash controls are hidden, so this
			// branch does not run on that screen.
			MainActivity.shrinkTextToFit((TextView) root.findViewById(R.id.zcash_text_weapon), MainActivity.scaleX(15));
		}
		else if(animation.equals(moreAnim))
		{
			MainActivity.shrinkTextToFit((TextView) root.findViewById(R.id.more_text_weapon), MainActivity.scaleX(15));
		}
		else if(animation.equals(selectAnim))
		{
			MainActivity.shrinkTextToFit((TextView) root.findViewById(R.id.select_text_weapon), MainActivity.scaleX(18));
		}
	}

	/**
	 * Switches to the cut tab on ACTION_DOWN and scrolls the carousel out. Returning true consumes
	 * every event, including the ones it ignores, and returning false during an exit lets events
	 * pass to other handlers.
	 */
	final View.OnTouchListener cutTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(!WeaponMenu.exiting)
			{
				// ignore tab switches while the carousel is in state 3
				if(WeaponCarousel.instance.state == 3) return true;
				else
				{
					// Only the down event switches; move and up events on the same touch are
					// consumed without changing anything.
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						tab = 0;
						updateTabs();
						carousel.scrollOut();
					}

					return true;
				}
			}
			else return false;
		}
	};

	/**
	 * Same rules as cutTouch for the fire tab, including the state 3 guard and the handling of
	 * exits.
	 */
	final View.OnTouchListener fireTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(!WeaponMenu.exiting)
			{
				if(WeaponCarousel.instance.state == 3) return true;
				else
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						tab = 1;
						updateTabs();
						carousel.scrollOut();
					}

					return true;
				}
			}
			else return false;
		}
	};

	/**
	 * Same rules as cutTouch for the launch tab.
	 */
	final View.OnTouchListener launchTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(!WeaponMenu.exiting)
			{
				if(WeaponCarousel.instance.state == 3) return true;
				else
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						tab = 2;
						updateTabs();
						carousel.scrollOut();
					}

					return true;
				}
			}
			else return false;
		}
	};

	/**
	 * Identifies the clicked button by comparing it with views looked up in root. Each action
	 * stops the music before leaving this screen. Clicks during an exit are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		// button reactions

		if(!WeaponMenu.exiting)
		{
			// Back leaves through restoreScreen.
			if(v.equals((Button) root.findViewById(R.id.button_back_weapon)))
			{
				SoundManager.getInstance().stopMusic();
				MainActivity.instance.restoreScreen(); // back
			}
			else if(v.equals((Button) root.findViewById(R.id.play_weapon)))
			{
				// Play leaves through clearScreen. It only receives clicks while refreshSlots
				// keeps it clickable.
				SoundManager.getInstance().stopMusic();

				MainActivity.instance.clearScreen();
			}
			else if(v.equals((Button) root.findViewById(R.id.zcash_weapon)))
			{
				SoundManager.getInstance().stopMusic();
				MainActivity.instance.showWeaponStore();
			}
			else if(v.equals((Button) root.findViewById(R.id.more_weapon)))
			{
				SoundManager.getInstance().stopMusic();
				MainActivity.instance.showMoreWeb();
			}
		}
	}

}
