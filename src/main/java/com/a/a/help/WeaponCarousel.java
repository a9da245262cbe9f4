/*
 * Drives a horizontal strip of WeaponElement views inside the carousel_weapon layout, with touch
 * drags, fling momentum and a snap to the item nearest a fixed indicator position. loadWeapons
 * picks the item count and calls layoutItems, which builds the views, sets a starting offset and
 * starts a 30 ms timer. Each timer tick is posted to the Handler and calls placeItems, which takes
 * one eased step from stepScroll and shifts every item by it. offset (pixels still to travel) and
 * velocity (fling momentum) are shared by the touch code, the tick and centerOn, and state picks
 * the tick and touch behaviour.
 */
package com.a.a.help;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.velraro.data.PurchaseStore;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WeaponCarousel implements GameConstants {

	public static WeaponCarousel instance;
	public final GestureDetector gestureDetector;
	public static int selectedIndex;
	GameData.Vec2 upPoint;
	GameData.Vec2 downPoint;
	boolean flinging, scrolled;
	/**
	 * offset is the distance the items still have to travel, positive meaning right; state is 0
	 * idle, 1 settling, 2 sliding out, 3 locked.
	 */
	int spacing, weaponType, count, state, offset, origin, velocity, lastOrigin;
	int[] weaponStatus;
	private List<WeaponElement> items;
	/**
	 * Built with the constructing thread's Looper, so ticks posted from the timer thread move
	 * views on that thread.
	 */
	final Handler handler = new Handler();
	final TimerTask tickTask = new TimerTask() {
		@Override
		public void run() {
			handler.post(tickRunnable);
		}
	};
	final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// Ticks move items only while offset is nonzero; in state 2, reaching zero means the
			// slide-out is done, so the carousel goes idle and WeaponMenu rebuilds it. States 0
			// and 3 do nothing.
			switch (state) {
			case 1:
				if (offset != 0) {
					placeItems();
				}
				break;
			case 2:
				if (offset != 0) {
					placeItems();
				} else {
					state = 0;

					WeaponMenu.instance.refreshCarousel();
				}
				break;
			}
		}
	};
	public static LinearLayout carouselLayout;

	public WeaponCarousel(RelativeLayout root) {
		// The carousel this one replaces stops ticking, so its timer thread ends.
		if (instance != null && instance.timer != null) instance.timer.cancel();
		instance = this;
		carouselLayout = (LinearLayout) root.findViewById(R.id.carousel_weapon);
		carouselLayout.setOnTouchListener(touchListener);
		items = new ArrayList<WeaponElement>();

		carouselLayout.setVisibility(View.INVISIBLE);
		scrolled = false;

		gestureDetector = new GestureDetector(MainActivity.instance, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				downPoint = new GameData.Vec2();
				downPoint.x = e.getX();
				downPoint.y = e.getY();

				// A new touch stops any scroll or fling in progress.
				offset = velocity = 0;
				scrolled = false;

				flinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (downPoint != null) {
					scrolled = true;

					GameData.Vec2 newPoint = new GameData.Vec2();
					newPoint.x = e2.getX();
					newPoint.y = e2.getY();

					// Only the movement since the previous event is added, because downPoint moves
					// to the new point below; dragging right makes offset positive.
					offset += newPoint.x - downPoint.x;

					// A drag past 50 pixels (scaled by scaleX) becomes a fling carrying the whole
					// accumulated offset as velocity.
					if (Math.abs(offset) > MainActivity.scaleX(50)) {
						velocity = offset;
						flinging = true;
					}
					downPoint = newPoint;
					state = 1;
				}
				return true;
			}

		});

		// Gap between items in unscaled pixels; screen widths not listed keep 0.
		if (MainActivity.screenWidth == 480) {
			spacing = 26;
		} else if (MainActivity.screenWidth == 800) {
			spacing = 15;
		} else if (MainActivity.screenWidth == 854) {
			spacing = 9;
		} else if (MainActivity.screenWidth == 1024) {
			spacing = 15;
		} else if (MainActivity.screenWidth == 1280) {
			spacing = 1;
		}
	}

	/**
	 * Rebuilds every item view, so calling it again replaces the previous set. Codes are read at
	 * index i from the PurchaseStore array for weaponType (0 weapons, 1 fire, 2 level), so that
	 * array needs at least count entries.
	 */
	private void layoutItems(int defaultIndex) {
		PurchaseStore purchaseStore = PurchaseStore.getSharedInstance();

		if (!items.isEmpty()) {
			carouselLayout.removeAllViews();
			items.clear();
		}

		for (int i = 0; i < count; ++i) {
			items.add(new WeaponElement());
			int itemId = 0;
			if (weaponType == 0) {
				itemId = purchaseStore.loadWeaponCodes()[i];
			} else if (weaponType == 2) {
				itemId = purchaseStore.loadLevelCodes()[i];
			} else if (weaponType == 1) {
				itemId = purchaseStore.loadFireCodes()[i];
			}

			items.get(i).bind(i, weaponType, weaponStatus, itemId);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Only the first item gets a left margin; the others follow it inside the
			// LinearLayout.
			if (i == 0) {
				lp.leftMargin = (int) items.get(i).placement.start.x;
			} else {
				lp.leftMargin = 0;
			}
			if (MainActivity.screenWidth == 1024 || MainActivity.screenWidth == 1280) {
				lp.topMargin = 8;
			}
			carouselLayout.addView(items.get(i).root, lp);

			if (MainActivity.screenWidth == 1024) {

				ViewGroup.LayoutParams newLayoutParams = items.get(i).root.getLayoutParams();
				newLayoutParams.width = 195;
				newLayoutParams.height = 243;
			} else if (MainActivity.screenWidth == 1280) {

				ViewGroup.LayoutParams newLayoutParams = items.get(i).root.getLayoutParams();
				newLayoutParams.width = 225;
				newLayoutParams.height = 323;
			}
		}

		// Scroll so that the default item lands under the indicator
		if (MainActivity.screenWidth == 1024) {
			int pos = (int) (items.get(0).placement.start.x + MainActivity.scaleX(180 + 36) * defaultIndex);
			offset = MainActivity.scaleX(415) - pos;
		} else if (MainActivity.screenWidth == 1280) {
			if (MainActivity.densityDpi == 320) {
				// A 1280-wide 320 dpi screen whose size name is neither large nor normal leaves
				// offset unchanged.
				if (MainActivity.screenSizeName.equals("large")) {
					int pos = (int) (items.get(0).placement.start.x + MainActivity.scaleX(180 + 36) * defaultIndex);
					offset = MainActivity.scaleX(552) - pos;
				} else if (MainActivity.screenSizeName.equals("normal")) {
					int pos = (int) (items.get(0).placement.start.x + MainActivity.scaleX(180 + 36) * defaultIndex);
					offset = MainActivity.scaleX(504) - pos;
				}
			} else {
				int pos = (int) (items.get(0).placement.start.x + MainActivity.scaleX(216 + 54) * defaultIndex);
				offset = MainActivity.scaleX(528) - pos;
			}
		} else {
			// Example with scaleX returning its argument: start.x 20 and defaultIndex 2 give pos
			// 20 + 100 * 2 = 220, so offset is 198 - 220 = -22 and the items ease 22 pixels left.
			int pos = (int) (items.get(0).placement.start.x + MainActivity.scaleX(67 + 33) * defaultIndex);
			offset = MainActivity.scaleX(198) - pos;
		}
		// One timer per carousel, so reloading weapons reuses the tick that is already running.
		if (timer == null) {
			timer = new Timer(false);
			timer.scheduleAtFixedRate(tickTask, 0, 30);
		}
		state = 1;
	}

	Timer timer;

	// Eases the remaining fling velocity and offset towards zero; returns this tick's movement
	private int stepScroll() {
		int delta, delta_2;
		// A fling moves a tenth of the remaining velocity into offset each tick, at least 1 pixel,
		// until velocity is zero; velocity 100 adds 10 and leaves 90.
		if (flinging) {
			delta = (int) ((float) velocity * 0.1f);

			if ((Math.abs(delta) <= 1) && (Math.abs(velocity) > 0)) {
				if (velocity < 0) {
					delta = -1;
				} else {
					delta = 1;
				}
			}
			velocity -= delta;
			offset += delta;
		}

		// Offset then eases by 30% per tick while sliding out and by 20% otherwise; offset 100
		// steps 20 and leaves 80.
		if (state == 2) {
			delta_2 = (int) ((float) offset * 0.3f);
		} else {
			delta_2 = (int) ((float) offset * 0.2f);
		}

		// Near the end the proportional step truncates to 0 or 1, so a minimum of 2 pixels (1 when
		// at most 2 remain) brings offset to exactly zero: 5, 3, 1, 0.
		if ((Math.abs(delta_2) <= 1) && (Math.abs(offset) > 0)) {
			if (Math.abs(offset) > 2) {
				delta_2 = 2;
			} else {
				delta_2 = 1;
			}
			if (offset < 0) {
				delta_2 = -delta_2;
			}
		}
		offset -= delta_2;
		return delta_2;
	}

	public void scrollOut() {
		state = 0;
		// Example: a leftmost predicted position of 40 on an 800-wide screen gives offset 760,
		// which carries that item to the right edge and every item to its right past it.
		int min = Integer.MAX_VALUE;

		for (int i = 0; i < count; i++) {
			int pos = 0;
			if (MainActivity.screenWidth == 1024) {
				pos = (int) (items.get(i).placement.start.x + MainActivity.scaleX(i * 180));
			} else if (MainActivity.screenWidth == 1280) {
				pos = (int) (items.get(i).placement.start.x + MainActivity.scaleX(i * 224));
			} else {
				pos = (int) (items.get(i).placement.start.x + MainActivity.scaleX(i * 83));
			}
			if (pos < min) {
				min = pos;
			}
		}

		// Entering state 2 makes the tick snap faster and call refreshCarousel when offset hits
		// zero.
		offset = MainActivity.screenWidth - min;
		state = 2;
	}

	public void a(int item_id) {
		items.get(item_id).onBought();
	}

	public void loadWeapons(int type, int[] status, int defaultIndex) {
		weaponType = type;
		weaponStatus = status;
		// Count is 11 for type 0, 9 for type 1 and 7 for any other type; this must run before
		// select, centerOn or fitLabels, which index into items.
		if (weaponType == 0) {
			count = 11;
		} else if (weaponType == 1) {
			count = 9;
		} else {
			count = 7;
		}
		layoutItems(defaultIndex);
	}

	public void fitLabels() {
		for (int i = 0; i < count; i++) {
			TextView text = (TextView) items.get(i).root.findViewById(R.id.weapon_text);
			// Labels showing the mistery string keep their size; every other label goes through
			// shrinkTextToFit.
			if (!((String) text.getText()).equals(MainActivity.instance.getString(R.string.mistery))) {
				MainActivity.shrinkTextToFit(text, MainActivity.scaleX(12));
			}
		}
	}

	public void select(int index) {
		// Only sets offset; the tick does the movement, while the selection is stored and equipped
		// at once.
		centerOn(index);
		WeaponCarousel.selectedIndex = index;
		WeaponMenu.instance.equipItem(index);
	}

	public void placeItems() {

		int delta = stepScroll();
		// origin is the first item's left edge after this tick's step, and later items are
		// predicted from it at a stride of spacing plus item width.
		origin = (int) (items.get(0).placement.start.x + delta);
		lastOrigin = origin;

		int itemWidth = 83;
		int itemHeight = 108;

		if (MainActivity.screenWidth == 1024) {
			itemWidth = 180;
			itemHeight = 243;
		} else if (MainActivity.screenWidth == 1280) {
			itemWidth = 224;
			itemHeight = 323;
		}

		for (int i = 0; i < count; i++) {
			WeaponElement item = items.get(i);

			boolean first = (i == 0);
			GameData.Segment segment = new GameData.Segment(item.placement.start.x, item.placement.start.y, item.placement.end.x, item.placement.end.y);

			segment.start.x += delta;

			// The centre band is one item wide around the middle of the screen.
			int midX = MainActivity.screenWidth / 2;
			int minX = midX - MainActivity.scaleX(itemWidth) / 2;
			int maxX = midX + MainActivity.scaleX(itemWidth) / 2;

			// end holds the item's size, so last tick's growth is taken off before this tick
			// decides on a new enlargement.
			segment.end.x -= item.growth;
			item.growth = 0;

			float itemMidX = origin + MainActivity.scaleX(i * (spacing + itemWidth));

			// Items near the screen centre are slightly enlarged
			if ((itemMidX <= maxX) && (itemMidX >= minX)) {
				// Example with scaleX returning its argument on an 800-wide screen: the band is
				// 359 to 441, so a left edge at 380 gives weight (441 - 380) * 0.05 = 3.05 and a
				// size of 86.05 by 111.05.
				float weight = ((float) maxX - itemMidX);
				weight *= 0.05f;
				segment.end.x = MainActivity.scaleX(itemWidth) + weight;
				item.growth = weight;
				segment.end.y = weight + MainActivity.scaleY(itemHeight);

			} else if ((segment.end.x + itemMidX >= minX) && (segment.end.x + itemMidX <= maxX)) {
				float weight = (segment.end.x + itemMidX) - ((float) minX);
				weight *= 0.05f;
				segment.end.x = MainActivity.scaleX(itemWidth) + weight;
				item.growth = weight;
				segment.end.y = weight + MainActivity.scaleY(itemHeight);
			}

			item.moveTo(segment, first);
			// The constructor hides the layout; it is shown once items have positions.
			carouselLayout.setVisibility(View.VISIBLE);
		}
	}

	public void centerOn(int index) {
		// offset becomes the indicator x minus the item's predicted left edge, plus half its
		// current growth; the 1280 target is 528 whatever the density.
		WeaponElement item = items.get(index);
		float pos = 0f;
		if (MainActivity.screenWidth == 1024) {
			pos = item.placement.start.x + MainActivity.scaleX(180 * index);
		} else if (MainActivity.screenWidth == 1280) {
			if (MainActivity.densityDpi == 320) {
				if (MainActivity.screenSizeName.equals("large")) {
					pos = item.placement.start.x + MainActivity.scaleX(194 * index);
				} else if (MainActivity.screenSizeName.equals("normal")) {
					pos = item.placement.start.x + MainActivity.scaleX(194 * index);
				}
			} else {
				pos = item.placement.start.x + MainActivity.scaleX(224 * index);
			}
		} else {
			pos = item.placement.start.x + MainActivity.scaleX(83 * index);
		}

		if (MainActivity.screenWidth == 1024) {
			float pos2 = MainActivity.scaleX(415) - pos;
			offset = (int) (pos2 + item.growth / 2);
		} else if (MainActivity.screenWidth == 1280) {
			float pos2 = MainActivity.scaleX(528) - pos;
			offset = (int) (pos2 + item.growth / 2);
		} else {
			float pos2 = MainActivity.scaleX(198) - pos;
			offset = (int) (pos2 + item.growth / 2);
		}
	}

	public void toggleLocked() {
		if (state == 3) {
			state = 0;
		} else {
			state = 3;
		}
	}

	final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isConsumed = false;
			// While WeaponMenu is exiting, touches are not consumed; in states 2 and 3 they are
			// swallowed without moving anything.
			if (!WeaponMenu.exiting) {

				if (state == 3 || state == 2) {
					isConsumed = true;
				} else {
					isConsumed = gestureDetector.onTouchEvent(event);
					int action = event.getAction();
					if ((action == MotionEvent.ACTION_UP)||(action == MotionEvent.ACTION_POINTER_UP)) {
						upPoint = new GameData.Vec2();
						upPoint.x = event.getX();
						upPoint.y = event.getY();

						if (scrolled) {
							int indicatorMX = 0;

							int indicatorW = 83;
							if (MainActivity.screenWidth == 1024) {
								indicatorMX = 415;
								indicatorW = 180;
							} else if (MainActivity.screenWidth == 1280) {
								if (MainActivity.densityDpi == 320) {
									if (MainActivity.screenSizeName.equals("large")) {
										indicatorMX = 552;
									} else if (MainActivity.screenSizeName.equals("normal")) {
										indicatorMX = 504;
									}
								} else {
									indicatorMX = 528;
								}
								indicatorW = 224;
							} else {
								indicatorMX = 198;
							}

							// Snap to the item closest to the indicator
							int diff = 268435455;
							for (int i = 0; i < count; i++) {
								int pos = (int) (items.get(i).placement.start.x + MainActivity.scaleX(i * (spacing + indicatorW)) + (items.get(i).growth / 2) + offset + velocity + MainActivity
										.scaleX(indicatorW / 2));
								if (Math.abs(pos - MainActivity.scaleX(indicatorMX + indicatorW / 2)) < Math.abs(diff))
									diff = pos - MainActivity.scaleX(indicatorMX + indicatorW / 2);
							}
							// With no item within half an item of the indicator during a fling,
							// velocity goes into offset at once and the fling stops; otherwise the
							// fling runs on and offset takes only diff, since pos already counted
							// velocity.
							if ((Math.abs(diff) > MainActivity.scaleX(indicatorW / 2)) && (velocity != 0)) {
								offset += velocity - diff;
								flinging = false;
							} else {
								offset -= diff;
							}

							scrolled = false;
						}

						isConsumed = true;
					}
				}
			}
			return isConsumed;
		}
	};

}
