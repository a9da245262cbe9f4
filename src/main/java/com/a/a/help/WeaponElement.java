/*
 * Builds and animates one weapon card in a carousel and expands it into a detail panel with a
 * description and three stat bars. bind loads the weapon's ownership, icon, name and listeners,
 * and it must run first because it creates placement; moveTo then scales and positions the card
 * for its slot. Clicking an info button calls toggleLocked and then refresh. Depending on the
 * shared state field, refresh either turns raw stats into bar widths and builds the panel in
 * layoutElement, or removes the added views and restores the layout params saved during expansion.
 * Use and buy clicks select the weapon or confirm its purchase, and onBought updates the card
 * after a purchase.
 */
package com.a.a.help;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

/**
 * Listens for clicks on its own use, buy and info buttons, and also on the info button it adds
 * while expanded. GameData and GameConstants supply the stats arrays and the name and info tables,
 * which are read with index.
 */
public class WeaponElement implements View.OnClickListener, GameData, GameConstants{

	/**
	 * The card's view. The constructor replaces it with the inflated element layout. Its parent
	 * must be a LinearLayout, because layoutElement, refresh and moveTo cast its layout params to
	 * LinearLayout.LayoutParams.
	 */
	RelativeLayout root = new RelativeLayout(MainActivity.instance);
	ImageView image;
	/**
	 * Position of the weapon within its mode's lists. It indexes the name, info and icon lists,
	 * the stats arrays and status, and it multiplies the left shift in layoutElement.
	 */
	int index;
	/**
	 * Current carousel slot. end holds the displayed size and is divided by baseSize to get a
	 * scale. bind creates it and moveTo overwrites its start and end.
	 */
	Segment placement;
	/**
	 * Unscaled card size chosen in the constructor. Every scale factor in moveTo and layoutElement
	 * is a ratio against it.
	 */
	Point2 baseSize;
	
	float offsetX, growth;
	
	/**
	 * 0 while the card is compact and 1 while it is expanded. refresh branches on it,
	 * layoutElement sets 1 and updateButtons sets 0.
	 */
	int state;
	// 0 = cut, 1 = fire, 2 = launch
	int mode;
	
	/**
	 * savedWidth, savedHeight and savedTopMargin hold the compact values that layoutElement
	 * captures before it enlarges the card, and refresh writes them back on collapse.
	 * savedLeftMargin is read after the size changes but before the left shift, so it is still the
	 * compact margin.
	 */
	int savedWidth, savedHeight,
	
	savedLeftMargin;
	
	
	
	int savedTopMargin;
	
	/**
	 * Cost shown on the buy button and passed to purchaseItem.
	 */
	int price;
	
	/**
	 * Second status entry for the weapon. When it is nonzero, updateButtons shows use instead of
	 * buy. onBought sets it to 1.
	 */
	int  unlocked;
	/**
	 * First status entry. When it is 0, the card shows a monochrome icon and the R.string.mistery
	 * name, and all three buttons are hidden.
	 */
	int owned;
	
	/**
	 * Fill widths in the same units as barWidth. refresh computes them just before layoutElement
	 * reads them, and they hold 0 until the first refresh.
	 */
	float scopeBar;
	float damageBar;
	float autonomyBar;
	
	/**
	 * Inflates the card and picks its base size. bind must run before moveTo or refresh, because
	 * placement stays null until bind sets it.
	 */
	public WeaponElement(){
		root = (RelativeLayout)View.inflate(MainActivity.instance, R.layout.element, null);
		image = (ImageView)root.findViewById(R.id.weapon_image_element);
		baseSize = new Point2();
		
		// screenWidth picks one of three size sets. Any value other than 1024 or 1280 uses the
		// smallest. Widths scale through scaleX and heights through scaleY.
		if(MainActivity.screenWidth == 1024){
			baseSize.x = MainActivity.scaleX(180);
			baseSize.y = MainActivity.scaleY(243);
		}else{
			if(MainActivity.screenWidth == 1280){
				baseSize.x = MainActivity.scaleX(224);
				baseSize.y = MainActivity.scaleY(323);
			}else{
				baseSize.x = MainActivity.scaleX(83);
				baseSize.y = MainActivity.scaleY(108);
			}
		}
		
		offsetX = 0;
		growth = 0;
	}
	
	/**
	 * Bounce effect: scales the image to half size around its center over 200 ms with a
	 * decelerating curve, and fillAfter holds the half size. growBack then runs from the end
	 * callback and brings the image back, so the whole bounce takes 400 ms.
	 */
	private void shrinkThenGrow(final ImageView image){
		ScaleAnimation shrink = new ScaleAnimation(1, .5f, 1, .5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		shrink.setDuration(200);
		shrink.setFillAfter(true);
		shrink.setInterpolator(new DecelerateInterpolator());
		image.startAnimation(shrink);
		
		// The end callback chains the second half. Without it, fillAfter would leave the image at
		// half size.
		shrink.setAnimationListener(new Animation.AnimationListener(){@Override
		public void onAnimationEnd(Animation animation) {growBack(image);}@Override
		public void onAnimationRepeat(Animation animation) {}@Override
		public void onAnimationStart(Animation animation) {}});
	}
	
	/**
	 * Turns the compact card into the detail panel. It hides the buttons, widens root, shifts it
	 * to the left edge, moves the image left and appends eleven views: a description, an info
	 * button, and a frame, fill and label for each of the three stats. It reads scopeBar,
	 * damageBar and autonomyBar, so refresh must compute them first. Most sizes are picked by
	 * screenWidth in three cases: 1024, 1280 and everything else.
	 */
	private void layoutElement(){
		// Carousel child 0 is hidden when any card other than index 0 expands, and the collapse
		// branch of refresh shows it again.
		if(index != 0){
			WeaponCarousel.carouselLayout.getChildAt(0).setVisibility(View.INVISIBLE);
		}
		
		// Marks the card as expanded at the start, so the next refresh takes the collapse branch.
		state = 1;
		
		((Button)root.findViewById(R.id.use_weapon)).setVisibility(View.INVISIBLE);
		((Button)root.findViewById(R.id.buy_weapon)).setVisibility(View.INVISIBLE);
		((Button)root.findViewById(R.id.info_weapon)).setVisibility(View.INVISIBLE);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)root.getLayoutParams();
		
		savedWidth   = params.width;
		savedHeight = params.height;
		
		savedTopMargin = params.topMargin;
		
		// At 1024 the height depends on screenHeight, and both branches raise the card by 4 raw
		// pixels, which refresh undoes when it restores savedTopMargin.
		if(MainActivity.screenWidth == 1024){
			params.width = MainActivity.scaleX(1024);
			if(MainActivity.screenHeight < 600){
				params.height =  MainActivity.scaleY(273);
				params.topMargin = params.topMargin - 4;
			}else{
				params.height =  MainActivity.scaleY(256);
				params.topMargin = params.topMargin - 4;
			}
		}else{
			// At 1280 the width follows screenWidthCopy whenever it differs from screenWidth.
			if(MainActivity.screenWidth == 1280){
				if(MainActivity.screenWidth == MainActivity.screenWidthCopy){
					params.width = MainActivity.scaleX(1280);
				}else{
					params.width = MainActivity.scaleX(MainActivity.screenWidthCopy);
				}
				
				// For a screenSizeName other than large or normal, the height keeps its compact
				// value.
				if(MainActivity.screenSizeName.equals("large")){
					params.height =  MainActivity.scaleY(323);
				}else{
					if(MainActivity.screenSizeName.equals("normal")){
						params.height =  MainActivity.scaleY(353);
					}

				}
			}else{
				params.width = MainActivity.scaleX(480);
				params.height =  MainActivity.scaleY(140);
			}			
		}
		
		savedLeftMargin = params.leftMargin;
		
		// widthDiff is the per-slot spacing that the shift below multiplies by index. At 1280 both
		// branches give 225.
		int widthDiff = 0;
		if (MainActivity.screenWidth == 480) {
			widthDiff = 110;
		}else{
			if (MainActivity.screenWidth == 800) {
				widthDiff = 98;
			} else {
				if (MainActivity.screenWidth == 854) {
					widthDiff = 92;
				} else {
					if (MainActivity.screenWidth == 1024) {
						widthDiff = 195;
					} else {
						if(MainActivity.screenWidth == 1280){
							if(MainActivity.screenWidth == MainActivity.screenWidthCopy){
								widthDiff = 225;
							}else{
								widthDiff = 225;
							}
						}
					}
				}
			}
		}
		// Pulls the expanded element left by its carousel offset so it starts at the left edge.
		// For example, at screenWidth 800 with index 3 the shift is placement.start.x + 3 ×
		// scaleX(98). Sizes not listed keep widthDiff 0, so only placement.start.x is
		// subtracted.
		params.leftMargin = params.leftMargin - (int)((placement.start.x + index * MainActivity.scaleX(widthDiff)));

		root.setLayoutParams(params);
		
		// Cancels the carousel scale left by moveTo. A zero-length animation runs from the
		// placement ratio to 1 with fillAfter, so the enlarged card draws at its real size at once
		// instead of staying shrunk.
		float scaleX = placement.end.x / baseSize.x;
		float scaleY = placement.end.y / baseSize.y;
		
		ScaleAnimation rs = new ScaleAnimation(scaleX, 1, scaleY, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		rs.setDuration(0);
		rs.setFillAfter(true);
		root.startAnimation(rs);
		
		RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) image.getLayoutParams();
		
		if(MainActivity.screenWidth  == 1024){
			paramsImage.width = MainActivity.scaleX(242);
			paramsImage.height = MainActivity.scaleY(186);
			paramsImage.leftMargin = MainActivity.scaleX(54);
			paramsImage.topMargin = MainActivity.scaleY(19);
		}else{
			if(MainActivity.screenWidth == 1280){
				paramsImage.width = MainActivity.scaleX(302);
				paramsImage.height = MainActivity.scaleY(247);
				paramsImage.leftMargin = MainActivity.scaleX(67);
				paramsImage.topMargin = MainActivity.scaleY(25);
			}else{
				paramsImage.width = MainActivity.scaleX(150);
				paramsImage.height = MainActivity.scaleY(120);
				paramsImage.leftMargin = MainActivity.scaleX(24);
				paramsImage.topMargin = MainActivity.scaleY(5);
			}
		}
		
		// Clearing CENTER_HORIZONTAL with 0 lets the left margin position the image. The collapse
		// branch of refresh sets the rule again with -1.
		paramsImage.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

		image.setLayoutParams(paramsImage);
		
		/* informations about current weapon */
		
		TextView weaponInformations = new TextView(MainActivity.instance);
		// Tags 100011, 100012 and 10013 to 10021 mark the eleven added views. onClick finds the
		// added info button by tag 100012.
		weaponInformations.setTag(100011);
		
		// If mode is not 0, 1 or 2, the description stays empty. index must be within the chosen
		// info table.
		String informazioni = "";
		if(mode == 0){
			informazioni = MainActivity.instance.getString(CUT_WEAPON_INFOS[index]);
		}else{
			if(mode == 2){
				informazioni = MainActivity.instance.getString(LAUNCH_WEAPON_INFOS[index]);
			}else{
				if(mode == 1){
					informazioni = MainActivity.instance.getString(SHOT_WEAPON_INFOS[index]);
				}
			}			
		}

		weaponInformations.setText(informazioni);

		weaponInformations.setTypeface(MainActivity.typeface);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(MainActivity.screenWidth == 1024){
			// At 1024, density 240 gets the smaller text size and every other density gets the
			// larger one.
			weaponInformations.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.densityDpi == 240 ? 19 : 28);
			
			rp.width = MainActivity.scaleX(460);
			rp.height = MainActivity.scaleY(200);

			rp.leftMargin = MainActivity.scaleX(480);
			rp.topMargin = MainActivity.scaleY(22);
		}else{
			if(MainActivity.screenWidth == 1280){
				if(MainActivity.densityDpi != 320){
					weaponInformations.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				}else{
					weaponInformations.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
								
				if(MainActivity.screenWidth == MainActivity.screenWidthCopy){
					rp.width = MainActivity.scaleX(575);
				}else{
					rp.width = MainActivity.scaleX(525);
				}
				
				rp.height = MainActivity.scaleY(266);
				rp.leftMargin = MainActivity.scaleX(600);
				rp.topMargin = MainActivity.scaleY(29);
			}else{
				weaponInformations.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				
				rp.width = MainActivity.scaleX(170);
				rp.height = MainActivity.scaleY(110);
				rp.leftMargin = MainActivity.scaleX(276);
				rp.topMargin = MainActivity.scaleY(10);
			}
		}

		weaponInformations.setTextColor(Color.BLACK);
		weaponInformations.setBackgroundColor(0xfff2f2f2);
		weaponInformations.setPadding(8, 8, 12, 12);

		// Lets a description longer than its fixed box scroll inside the box.
		weaponInformations.setMovementMethod(new ScrollingMovementMethod());
        
		root.addView(weaponInformations, rp);
		
/* info button */
		
		Button infoButton = new Button(MainActivity.instance);
		infoButton.setTag(100012);
		infoButton.setBackgroundResource(R.drawable.button_info_press);
		// The added button shares this listener. While the card is expanded, clicking it goes
		// through toggleLocked and refresh, which collapses the card.
		infoButton.setOnClickListener(this);
		
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(MainActivity.screenWidth == 1024){
			infoParams.width = MainActivity.scaleX(42);
			infoParams.height = MainActivity.scaleY(42);
			infoParams.leftMargin = MainActivity.scaleX(940);
			infoParams.topMargin = MainActivity.scaleY(0);
		}else{
			if(MainActivity.screenWidth == 1280){
				if(MainActivity.densityDpi == 320){
					infoParams.width = MainActivity.scaleX(62);
					infoParams.height = MainActivity.scaleY(62);
				}else{
					infoParams.width = MainActivity.scaleX(42);
					infoParams.height = MainActivity.scaleY(42);
				}
								
				if(MainActivity.screenWidth == MainActivity.screenWidthCopy){
					infoParams.leftMargin = MainActivity.scaleX(1191);
				}else{
					infoParams.leftMargin = MainActivity.scaleX(1100);
				}
				infoParams.topMargin = MainActivity.scaleY(0);
			}else{
				infoParams.width = MainActivity.scaleX(36);
				infoParams.height = MainActivity.scaleY(36);
				infoParams.leftMargin = MainActivity.scaleX(430);
				infoParams.topMargin = MainActivity.scaleY(0);
			}			
		}

		root.addView(infoButton,infoParams);
		
/* text */
		
		TextView textView = (TextView)root.findViewById(R.id.weapon_text);
		// The name text moves from below the image to its right, at the same left margin as the
		// bars.
		RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) textView.getLayoutParams();

		if(MainActivity.screenWidth == 1024){
			params0.width = MainActivity.scaleX(170);
			params0.height = MainActivity.scaleY(60);
			params0.leftMargin = MainActivity.scaleX(294);
			params0.topMargin = MainActivity.scaleY(15);
		}else{
			if(MainActivity.screenWidth == 1280){
				params0.width = MainActivity.scaleX(212);
				params0.height = MainActivity.scaleY(80);
				params0.leftMargin = MainActivity.scaleX(367);
				params0.topMargin = MainActivity.scaleY(20);
			}else{
				params0.width = MainActivity.scaleX(100);
				params0.height = MainActivity.scaleY(30);
				params0.leftMargin = MainActivity.scaleX(174);
				params0.topMargin = MainActivity.scaleY(5);
			}
		}
		
		// The name size is 22 by default and 16 at 480. At 1024 it is 32, dropping to 21 at
		// density 240; at 1280 it is 34, dropping to 21 at density 320.
		int ns = 22;
		if(MainActivity.screenWidth == 480){
			ns = 16;
		}else{
			if(MainActivity.screenWidth == 1024){
				ns = 32;
				
				if(MainActivity.densityDpi == 240){
					ns = 21;
				}
			}else{
				if(MainActivity.screenWidth == 1280){
					ns = 34;
					 
					if(MainActivity.densityDpi == 320){
						ns = 21;
					}
				}
			}
		}
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ns);
		textView.setGravity(Gravity.LEFT);
		
		// At 480 the name moves down 6 raw pixels, without scaling.
		if(MainActivity.screenWidth == 480){
			params0.topMargin += 6;
		}
		
		// BELOW is overwritten here, replacing the image anchor that the collapse branch of
		// refresh sets, so the text is placed by its margins.
		params0.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		params0.addRule(RelativeLayout.BELOW, -1);
		textView.setLayoutParams(params0);
		
/* scope */

		ImageView iv = new ImageView(MainActivity.instance);
		iv.setTag(10013);
		// Each stat has a frame, then a green-backed fill at the same margins. The fill is added
		// after the frame, so it draws on top of it.
		Drawable top = WeaponMenu.barFrame;
		iv.setImageDrawable(top);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// barWidth is the full width of a bar, and fill bars are sized as a fraction of it. At
		// screenWidth 480 it is 98, otherwise 90 outside 1024 and 1280.
		int barWidth;
		
		if(MainActivity.screenWidth == 1024){
			barWidth = 170;
			iv_params.width = MainActivity.scaleX(170);
			iv_params.height = MainActivity.scaleY(24);
			iv_params.leftMargin = MainActivity.scaleX(294);
			iv_params.topMargin = MainActivity.scaleY(85);
		}else{
			if(MainActivity.screenWidth == 1280){
				barWidth = 212;
				iv_params.width = MainActivity.scaleX(212);
				iv_params.height = MainActivity.scaleY(30);
				iv_params.leftMargin = MainActivity.scaleX(367);
				iv_params.topMargin = MainActivity.scaleY(113);
			}else{
				barWidth = 90;
				if(MainActivity.screenWidth == 480){
					barWidth = 98;
				}
				iv_params.width = MainActivity.scaleX(barWidth);
				iv_params.height = MainActivity.scaleY(14);
				iv_params.leftMargin = MainActivity.scaleX(174);
				iv_params.topMargin = MainActivity.scaleY(50);
			}	
		}
		
		root.addView(iv, iv_params);

		ImageView iv2 = new ImageView(MainActivity.instance);
		iv2.setTag(10014);
		Drawable top2 = WeaponMenu.bar;
		iv2.setImageDrawable(top2);
		iv2.setBackgroundColor(0xff338033);
		iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams iv2_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// scopeBar is already in the same units as barWidth, so the fill is at most as wide as
		// its background.
		iv2_params.width = MainActivity.scaleX((int)scopeBar);
		if(MainActivity.screenWidth == 1024){
			iv2_params.height = MainActivity.scaleY(24);
			iv2_params.leftMargin = MainActivity.scaleX(294);
			iv2_params.topMargin = MainActivity.scaleY(85);
		}else{
			if(MainActivity.screenWidth == 1280){
				iv2_params.height = MainActivity.scaleY(30);
				iv2_params.leftMargin = MainActivity.scaleX(367);
				iv2_params.topMargin = MainActivity.scaleY(113);
			}else{
				iv2_params.height = MainActivity.scaleY(14);
				iv2_params.leftMargin = MainActivity.scaleX(174);
				iv2_params.topMargin = MainActivity.scaleY(50);
			}
		}

		root.addView(iv2, iv2_params);

		// Each label sits above its bar. At 1024 the scope label top is 61 and its bar top is 85.
		TextView weaponInformations2 = new TextView(MainActivity.instance);
		weaponInformations2.setTag(10019);

		weaponInformations2.setTypeface(MainActivity.typeface);
		weaponInformations2.setTextColor(Color.BLACK);
		weaponInformations2.setGravity(Gravity.LEFT);
		
		String scope = MainActivity.instance.getString(R.string.scope);
		weaponInformations2.setText(scope);

		RelativeLayout.LayoutParams rp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(MainActivity.screenWidth == 1024){
			weaponInformations2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.densityDpi == 240 ? 13 : 20);
			rp4.width = MainActivity.scaleX(170);
			rp4.height = MainActivity.scaleY(26);
			rp4.leftMargin = MainActivity.scaleX(294);
			rp4.topMargin = MainActivity.scaleY(61);
		}else{
			if(MainActivity.screenWidth == 1280){
				weaponInformations2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.densityDpi == 320 ? 13 : 22);
				rp4.width = MainActivity.scaleX(212);
				rp4.height = MainActivity.scaleY(32);
				rp4.leftMargin = MainActivity.scaleX(367);
				rp4.topMargin = MainActivity.scaleY(83);
			}else{
				weaponInformations2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				rp4.width = MainActivity.scaleX(90);
				rp4.height = MainActivity.scaleY(16);
				rp4.leftMargin = MainActivity.scaleX(174);
				rp4.topMargin = MainActivity.scaleY(35);
			}
		}
		
		root.addView(weaponInformations2, rp4);
		
		
/* "damage" */

		ImageView iv_damage = new ImageView(MainActivity.instance);
		iv_damage.setTag(10015);
		Drawable top_damage = WeaponMenu.barFrame;
		iv_damage.setImageDrawable(top_damage);
		iv_damage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		RelativeLayout.LayoutParams iv_params_damage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The damage and autonomy frames use barWidth at every size, while the scope frame writes
		// 170 and 212 directly at the larger sizes. The values match.
		iv_params_damage.width = MainActivity.scaleX(barWidth);
		if(MainActivity.screenWidth == 1024){
			iv_params_damage.height = MainActivity.scaleY(24);
			iv_params_damage.leftMargin = MainActivity.scaleX(294);
			iv_params_damage.topMargin = MainActivity.scaleY(141);
		}else{
			if(MainActivity.screenWidth == 1280){
				iv_params_damage.height = MainActivity.scaleY(30);
				iv_params_damage.leftMargin = MainActivity.scaleX(367);
				iv_params_damage.topMargin = MainActivity.scaleY(187);
			}else{
				iv_params_damage.height = MainActivity.scaleY(14);
				iv_params_damage.leftMargin = MainActivity.scaleX(174);
				iv_params_damage.topMargin = MainActivity.scaleY(78);
			}
		}

		root.addView(iv_damage, iv_params_damage);

		ImageView iv_damage2 = new ImageView(MainActivity.instance);
		iv_damage2.setTag(10016);
		Drawable top_damage2 = WeaponMenu.bar;
		iv_damage2.setImageDrawable(top_damage2);
		iv_damage2.setBackgroundColor(0xff338033);
		iv_damage2.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams iv_params_damage2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// For cut and launch weapons, damageBar is the full bar width, as refresh leaves it.
		iv_params_damage2.width = MainActivity.scaleX((int)damageBar);
		if(MainActivity.screenWidth == 1024){
			iv_params_damage2.height = MainActivity.scaleY(24);
			iv_params_damage2.leftMargin = MainActivity.scaleX(294);
			iv_params_damage2.topMargin = MainActivity.scaleY(141);
		}else{
			if(MainActivity.screenWidth == 1280){
				iv_params_damage2.height = MainActivity.scaleY(30);
				iv_params_damage2.leftMargin = MainActivity.scaleX(367);
				iv_params_damage2.topMargin = MainActivity.scaleY(187);
			}else{
				iv_params_damage2.height = MainActivity.scaleY(14);
				iv_params_damage2.leftMargin = MainActivity.scaleX(174);
				iv_params_damage2.topMargin = MainActivity.scaleY(78);
			}
		}

		
		root.addView(iv_damage2, iv_params_damage2);

		TextView weaponInformations_damage2 = new TextView(MainActivity.instance);
		weaponInformations_damage2.setTag(10020);

		weaponInformations_damage2.setTypeface(MainActivity.typeface);
		weaponInformations_damage2.setTextColor(Color.BLACK);
		weaponInformations_damage2.setGravity(Gravity.LEFT);

		String damage= MainActivity.instance.getString(R.string.damage);
		weaponInformations_damage2.setText(damage);

		RelativeLayout.LayoutParams rp4_d = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(MainActivity.screenWidth == 1024){
			weaponInformations_damage2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.densityDpi == 240 ? 13 : 20);
			rp4_d.width = MainActivity.scaleX(170);
			rp4_d.height = MainActivity.scaleY(26);
			rp4_d.leftMargin = MainActivity.scaleX(294);
			rp4_d.topMargin = MainActivity.scaleY(117);
		}else{
			if(MainActivity.screenWidth == 1280){
				weaponInformations_damage2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.densityDpi == 320 ? 13 : 22);
				rp4_d.width = MainActivity.scaleX(212);
				rp4_d.height = MainActivity.scaleY(32);
				rp4_d.leftMargin = MainActivity.scaleX(367);
				rp4_d.topMargin = MainActivity.scaleY(157);
			}else{
				weaponInformations_damage2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				rp4_d.width = MainActivity.scaleX(90);
				rp4_d.height = MainActivity.scaleY(16);
				rp4_d.leftMargin = MainActivity.scaleX(174);
				rp4_d.topMargin = MainActivity.scaleY(63);
			}
		}

		root.addView(weaponInformations_damage2, rp4_d);

/* autonomy */
		
		ImageView iv_autonomy = new ImageView(MainActivity.instance);
		iv_autonomy.setTag(10017);
		Drawable top_autonomy = WeaponMenu.barFrame;
		iv_autonomy.setImageDrawable(top_autonomy);
		iv_autonomy.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		RelativeLayout.LayoutParams iv_params_autonomy = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		iv_params_autonomy.width = MainActivity.scaleX(barWidth);
		// At 1024 the three bars sit at tops 85, 141 and 195, and their labels at 61, 117 and 171.
		if(MainActivity.screenWidth == 1024){
			iv_params_autonomy.height = MainActivity.scaleY(24);
			iv_params_autonomy.leftMargin = MainActivity.scaleX(294);
			iv_params_autonomy.topMargin = MainActivity.scaleY(195);
		}else{
			if(MainActivity.screenWidth == 1280){
				iv_params_autonomy.height = MainActivity.scaleY(30);
				iv_params_autonomy.leftMargin = MainActivity.scaleX(367);
				iv_params_autonomy.topMargin = MainActivity.scaleY(259);
			}else{
				iv_params_autonomy.height = MainActivity.scaleY(14);
				iv_params_autonomy.leftMargin = MainActivity.scaleX(174);
				iv_params_autonomy.topMargin = MainActivity.scaleY(106);
			}
		}

		root.addView(iv_autonomy, iv_params_autonomy);

		ImageView iv_autonomy2 = new ImageView(MainActivity.instance);
		iv_autonomy2.setTag(10018);
		Drawable top_autonomy2 = WeaponMenu.bar;
		iv_autonomy2.setImageDrawable(top_autonomy2);
		iv_autonomy2.setBackgroundColor(0xff338033);
		iv_autonomy2.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams iv_params_autonomy2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		iv_params_autonomy2.width = MainActivity.scaleX((int)autonomyBar);
		if(MainActivity.screenWidth == 1024){
			iv_params_autonomy2.height = MainActivity.scaleY(24);
			iv_params_autonomy2.leftMargin = MainActivity.scaleX(294);
			iv_params_autonomy2.topMargin = MainActivity.scaleY(195);
		}else{
			if(MainActivity.screenWidth == 1280){
				iv_params_autonomy2.height = MainActivity.scaleY(30);
				iv_params_autonomy2.leftMargin = MainActivity.scaleX(367);
				iv_params_autonomy2.topMargin = MainActivity.scaleY(259);
			}else{
				iv_params_autonomy2.height = MainActivity.scaleY(14);
				iv_params_autonomy2.leftMargin = MainActivity.scaleX(174);
				iv_params_autonomy2.topMargin = MainActivity.scaleY(106);
			}
		}

		root.addView(iv_autonomy2, iv_params_autonomy2);

		TextView weaponInformations_autonomy2 = new TextView(MainActivity.instance);
		weaponInformations_autonomy2.setTag(10021);

		weaponInformations_autonomy2.setTypeface(MainActivity.typeface);
		weaponInformations_autonomy2.setTextColor(Color.BLACK);
		weaponInformations_autonomy2.setGravity(Gravity.LEFT);

		String autonomy = MainActivity.instance.getString(R.string.autonomy);
		weaponInformations_autonomy2.setText(autonomy);

		RelativeLayout.LayoutParams rp4_a = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(MainActivity.screenWidth == 1024){
			weaponInformations_autonomy2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.densityDpi == 240 ? 13 : 20);
			rp4_a.width = MainActivity.scaleX(170);
			rp4_a.height = MainActivity.scaleY(26);
			rp4_a.leftMargin = MainActivity.scaleX(294);
			rp4_a.topMargin = MainActivity.scaleY(171);
		}else{
			if(MainActivity.screenWidth == 1280){
				weaponInformations_autonomy2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.densityDpi == 320 ? 13 : 22);
				rp4_a.width = MainActivity.scaleX(212);
				rp4_a.height = MainActivity.scaleY(32);
				rp4_a.leftMargin = MainActivity.scaleX(367);
				rp4_a.topMargin = MainActivity.scaleY(229);
			}else{
				weaponInformations_autonomy2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				rp4_a.width = MainActivity.scaleX(90);
				rp4_a.height = MainActivity.scaleY(16);
				rp4_a.leftMargin = MainActivity.scaleX(174);
				rp4_a.topMargin = MainActivity.scaleY(91);
			}
		}

		root.addView(weaponInformations_autonomy2, rp4_a);
	}
	
	/**
	 * Second half of the bounce. It starts at 0.5, where the fill-after state of shrinkThenGrow
	 * left the image, so there is no jump.
	 */
	private void growBack(final ImageView image){
		ScaleAnimation grow = new ScaleAnimation(.5f, 1, .5f, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		grow.setDuration(200);
		grow.setFillAfter(true);
		grow.setInterpolator(new DecelerateInterpolator());
		image.startAnimation(grow);		
	}
	
	/**
	 * Sets state to 0 and shows buttons by ownership: none when the weapon is not owned, buy and
	 * info when it is owned but locked, and use and info once it is unlocked. bind and the
	 * collapse branch of refresh both end here.
	 */
	private void updateButtons(){
		state = 0;
		
		if(owned == 0){
			((Button)root.findViewById(R.id.use_weapon)).setVisibility(View.INVISIBLE);
			((Button)root.findViewById(R.id.buy_weapon)).setVisibility(View.INVISIBLE);
			((Button)root.findViewById(R.id.info_weapon)).setVisibility(View.INVISIBLE);
		}else{
			if(unlocked == 0){
				((Button)root.findViewById(R.id.buy_weapon)).setVisibility(View.VISIBLE);
				((Button)root.findViewById(R.id.use_weapon)).setVisibility(View.INVISIBLE);
				((Button)root.findViewById(R.id.info_weapon)).setVisibility(View.VISIBLE);
			}else{
				((Button)root.findViewById(R.id.buy_weapon)).setVisibility(View.INVISIBLE);
				((Button)root.findViewById(R.id.use_weapon)).setVisibility(View.VISIBLE);
				((Button)root.findViewById(R.id.info_weapon)).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Toggles between compact and expanded. From state 0 it turns the weapon's raw stats into fill
	 * widths and calls layoutElement. From state 1 it removes the added views, restores the
	 * compact image, name and outer params, and lets the carousel place its items again. Any other
	 * state does nothing.
	 */
	private void refresh(){
		if(state == 0){
			// This local barWidth repeats the frame widths in layoutElement: 90 by default, 170 at
			// 1024 and 212 at 1280. A full ratio therefore fills its frame exactly.
			int barWidth = 90;

			if(MainActivity.screenWidth == 1024){
				barWidth = 170;
			}else{
				if(MainActivity.screenWidth == 1280){
					barWidth = 212;
				}
			}
			
			/* scope bar */
			
			scopeBar = 1;
			
			if(mode == 0){
				// Each weapon has a 12-entry record in cutWeaponStats, so entry 8 of weapon 2 is
				// cutWeaponStats[32]. A raw 1500 gives 0.5, which becomes a width of 85 when
				// barWidth is 170.
				scopeBar = (float)cutWeaponStats[index * 12 + 8] / 3000.0f;
			}else{
				if(mode == 1){
					// Fire stats have 13 entries per weapon and launch stats have 7. The scope
					// value is entry 9 for fire and entry 3 for launch, and each is divided by
					// 3000.
					scopeBar = (float)fireWeaponStats[index * 13 + 9] / 3000.0f;
				}else{
					if(mode == 2){
						scopeBar = (float)launchWeaponStats[index * 7 + 3] / 3000.0f;
					}
				}
			}
			
			// Out-of-range ratios become a full bar instead of being clamped. A raw 4500 gives 1.5
			// and shows a full bar, and so does any negative value.
			if((scopeBar < 0) || (scopeBar > 1)){
				scopeBar = 1;
			}
			
			scopeBar = scopeBar * (float)barWidth;
			
			/* damage bar */
			
			damageBar = 1;
			
			// Only fire weapons (mode 1) have a damage value. Cut and launch weapons always show a
			// full damage bar. fireWeaponStats uses 13 entries per weapon.
			if(mode == 1){
				// For example, a raw 3 gives 0.6, so at barWidth 90 the fill is 54.
				damageBar = (float)fireWeaponStats[index * 13 + 7] / (float)5;
			}
			
			if((damageBar < 0) || (damageBar > 1)){
				damageBar = 1;
			}
			
			damageBar = damageBar * (float)barWidth;
			
			/* autonomy bar */

			autonomyBar = 1;

			if(mode == 0){
				// Autonomy divides cut entry 9 by 200, and fire entry 5 and launch entry 5 by 50.
				// For example, a launch raw value of 25 gives 0.5.
				autonomyBar = ((float)cutWeaponStats[index * 12 + 9])/ (float)200;
			}else{
				if(mode == 1){
					autonomyBar = ((float)fireWeaponStats[index * 13 + 5])/ (float)50;
				}else{
					if(mode == 2){
						autonomyBar = ((float)launchWeaponStats[index * 7 + 5])/ (float)50;
					}
				}
			}
			
			if((autonomyBar < 0) || (autonomyBar > 1)){
				autonomyBar = 1;
			}
			
			// At screenWidth 480 the autonomy fill uses 98, the width layoutElement gives the
			// background bars at that size. The scope and damage fills keep 90.
			autonomyBar = autonomyBar * (MainActivity.screenWidth == 480 ? 98.0f : barWidth);
			
			// This runs only after all three widths are set, because layoutElement sizes the fills
			// from them.
			layoutElement();
		}else{
			// Removal starts at child position 5. The eleven views appended by layoutElement must
			// therefore follow exactly five children of the inflated layout; an extra child there
			// would shift the range.
			if(state == 1){
				// removes the eleven views added by layoutElement
				root.removeViews(5, 11);
				
				// Puts the image back to its centered compact size and the name text below it,
				// then restores the saved outer layout params and shows the first card again.
				RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) image.getLayoutParams();
				
				// The left margin goes back to 0, and CENTER_HORIZONTAL is set again with -1.
				// Together these undo the left placement from layoutElement.
				paramsImage.leftMargin = 0;
				
				if(MainActivity.screenWidth == 1024){
					paramsImage.width = MainActivity.scaleX(122);
					paramsImage.height = MainActivity.scaleY(94);
					paramsImage.topMargin = MainActivity.scaleY(18);
				}else{
					if(MainActivity.screenWidth == 1280){
						paramsImage.width = MainActivity.scaleX(152);
						paramsImage.height = MainActivity.scaleY(125);
						// At screenWidth 1280 a screenSizeName other than large or normal leaves the
						// top margin as it was.
						if(MainActivity.screenSizeName.equals("large")){
							paramsImage.topMargin = MainActivity.scaleY(18);
						}else{
							if(MainActivity.screenSizeName.equals("normal")){
								paramsImage.topMargin = MainActivity.scaleY(44);
							}
						}
					}else{
						paramsImage.width = MainActivity.scaleX(70);
						paramsImage.height = MainActivity.scaleY(54);
						paramsImage.topMargin = MainActivity.scaleY(10);
					}
				}
				
				paramsImage.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				
				image.setLayoutParams(paramsImage);
				
				TextView textView = (TextView)root.findViewById(R.id.weapon_text);
				
				// A new params object drops the margins that layoutElement set. Below 1024, width
				// and height stay wrap content.
				RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				if(MainActivity.screenWidth == 1024){
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					textView.setGravity(Gravity.CENTER);
					params0.height = MainActivity.scaleY(48);
					params0.width = MainActivity.scaleX(122);
				}else{
					if(MainActivity.screenWidth == 1280){
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.densityDpi == 320 ? 13 : 22);
						textView.setGravity(Gravity.CENTER);
						params0.height = MainActivity.scaleY(64);
						params0.width = MainActivity.scaleX(152);
					}else{
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
						textView.setGravity(Gravity.CENTER_HORIZONTAL);
					}
				}
				
				params0.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				// The name is anchored below the image again.
				params0.addRule(RelativeLayout.BELOW, R.id.weapon_image_element);
				
				textView.setLayoutParams(params0);
				
				// Resets state to 0 and shows the buttons again, undoing the hiding done in
				// layoutElement.
				updateButtons();
				
				// Restores the compact outer size and both margins saved by layoutElement.
				// Restoring the top margin also removes the 4-pixel raise at 1024.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
				
				params.width = savedWidth;
				params.height = savedHeight;
				
				params.leftMargin = savedLeftMargin;
				params.topMargin = savedTopMargin;

				root.setLayoutParams(params);
				
				// Shows carousel child 0 again, even when this card is index 0 and child 0 was
				// never hidden. placeItems then repositions the items.
				WeaponCarousel.carouselLayout.getChildAt(0).setVisibility(View.VISIBLE);
				WeaponCarousel.instance.placeItems();
			}
		}
	}
	
	/**
	 * Shows use in place of buy and listens to it, plays the bounce, marks the weapon unlocked,
	 * then equips it by index.
	 */
	public void onBought(){
		((Button)root.findViewById(R.id.use_weapon)).setVisibility(View.VISIBLE);
		((Button)root.findViewById(R.id.use_weapon)).setOnClickListener(this);
		((Button)root.findViewById(R.id.buy_weapon)).setVisibility(View.INVISIBLE);
		
		// The bounce plays on the image while the button swap is already visible.
		shrinkThenGrow(image);
		// Setting 1 means a later updateButtons, such as the one on collapse, keeps showing use
		// instead of buy.
		unlocked = 1;
		
		WeaponMenu.instance.equipItem(index);
	}
	
	/**
	 * Loads weapon i of mode m. It stores index, mode and price, reads owned and unlocked from
	 * status, creates a new placement, and sets the image, name and button listeners according to
	 * ownership. It ends in updateButtons, which also sets state to 0, so the next info click
	 * expands the card.
	 */
	public void bind(int i, int m, int[] status, int p){
		index = i;
		price = p;
		mode = m;
		
		// status holds two entries per weapon
		owned = status[index << 1];

		// For example, index 3 reads owned from status[6] and unlocked from status[7].
		unlocked = status[(index << 1) + 1];
		
		// A new Segment replaces any earlier placement, so binding again discards the slot that
		// moveTo recorded.
		if(MainActivity.screenWidth == 1024){
			placement = new Segment(MainActivity.screenWidth, MainActivity.scaleY(15), baseSize.x, baseSize.y);
		}else{
			if(MainActivity.screenWidth == 1280){
				placement = new Segment(MainActivity.screenWidth, MainActivity.scaleY(18), baseSize.x, baseSize.y);
			}else{
				placement = new Segment(MainActivity.screenWidth, MainActivity.scaleY(10), baseSize.x, baseSize.y);
			}
		}
		
		((Button)root.findViewById(R.id.info_weapon)).setOnClickListener(this);

		Button useButton = (Button)root.findViewById(R.id.use_weapon);
		useButton.setTypeface(MainActivity.typeface);

		Button buyButton = (Button)root.findViewById(R.id.buy_weapon);
		buyButton.setTypeface(MainActivity.typeface);
		
		TextView nameText = (TextView)root.findViewById(R.id.weapon_text);
		nameText.setTypeface(MainActivity.typeface);
		
		// Not owned: the icon is turned monochrome and the name becomes R.string.mistery in large
		// text. No use or buy listener is set in this branch.
		if(owned == 0){
			if(m == 1){
				image.setImageBitmap(MainActivity.toMonochrome(WeaponMenu.fireIconsBig.get(index)));
			}else{
				if(m == 0){
					image.setImageBitmap(MainActivity.toMonochrome(WeaponMenu.cutIconsBig.get(index)));
				}else{
					if(m == 2){
						image.setImageBitmap(MainActivity.toMonochrome(WeaponMenu.launchIconsBig.get(index)));
					}
				}
			}
			
			nameText.setText(R.string.mistery);
			
			RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams)nameText.getLayoutParams();
			// The top margin and heights in this block are raw pixels, not passed through
			// scaleX or scaleY.
			nameParams.topMargin = -16;
			
			// The text size is 72 at 1024 and 1280, 48 for 1024 at density 240 or 1280 at density
			// 320, and 52 elsewhere. The height is 104 only for 1280 at density 320, and 80 in the
			// other large cases.
			if((MainActivity.screenWidth == 1024) || (MainActivity.screenWidth == 1280)){
				int ns = 72;
				
				if((MainActivity.screenWidth == 1024) && (MainActivity.densityDpi == 240)){
					ns = 48;
					nameParams.height = 80;
				}else{
					if((MainActivity.screenWidth == 1280) && (MainActivity.densityDpi == 320)){
						ns = 48;
						nameParams.height = 104;
					}else{
						nameParams.height = 80;
					}
				}
				
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ns);
			}else{
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 52);
			}
			
			
			nameText.setLayoutParams(nameParams);
		}else{
			// Only the button that updateButtons will show gets a listener here. onBought adds the
			// use listener after a purchase.
			if(unlocked == 0){
				// %1d only sets a minimum width of one, so a price of 250 shows as 250.
				buyButton.setText(String.format("%1d", price));
				buyButton.setOnClickListener(this);
			}else{
				useButton.setOnClickListener(this);
			}

			if(m == 1){
				image.setImageDrawable(WeaponMenu.fireIconsBig.get(index));
				nameText.setText(FIRE_WEAPON_NAMES[index]);
			}else{
				if(m == 0){
					image.setImageDrawable(WeaponMenu.cutIconsBig.get(index));
					nameText.setText(CUT_WEAPON_NAMES[index]);
				}else{
					if(m == 2){
						image.setImageDrawable(WeaponMenu.launchIconsBig.get(index));
						nameText.setText(LAUNCH_WEAPON_NAMES[index]);
					}
				}
			}
		}

		updateButtons();
	}

	/**
	 * Places the card in a carousel slot. A zero-length scale animation with fillAfter jumps from
	 * the old placement's scale to the scale of lock, each taken as end size over baseSize,
	 * pivoting on the center. lock's coordinates are then copied into placement field by field, so
	 * the next call scales from this slot and later changes to lock do not affect placement.
	 */
	public void moveTo(Segment lock, boolean parked){
		float scaleX = lock.end.x / baseSize.x;
		float scaleY = lock.end.y / baseSize.y;
		
		float currentScaleX = placement.end.x / baseSize.x;
		float currentScaleY = placement.end.y / baseSize.y;
		
		ScaleAnimation scale = new ScaleAnimation(currentScaleX, scaleX, currentScaleY, scaleY, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		scale.setDuration(0);
		scale.setFillAfter(true);
		root.startAnimation(scale);
		
		// The left margin moves only when parked, otherwise only the scale changes. The cast
		// truncates start.x to whole pixels.
		if(parked){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)root.getLayoutParams();
			params.leftMargin = (int)lock.start.x;
			root.setLayoutParams(params);
		}
		
		placement.start.x = lock.start.x;
		placement.start.y = lock.start.y;
		
		placement.end.x = lock.end.x;
		placement.end.y = lock.end.y; 
	}

	/**
	 * Handles clicks by view: use selects this weapon in the carousel and bounces the image, buy
	 * asks for confirmation in a dialog, and either info button goes through toggleLocked and
	 * refresh.
	 */
	@Override
	public void onClick(View v) {
		// All clicks are ignored while WeaponMenu.exiting is set.
		if(!WeaponMenu.exiting){
			// Each click looks up the buttons again and compares the clicked view with equals.
			if(v.equals((Button)root.findViewById(R.id.use_weapon))){
				WeaponCarousel.instance.select(index);
				
				shrinkThenGrow(image);
			}else{
				if(v.equals((Button)root.findViewById(R.id.buy_weapon))){
					/* alert box */
					AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.instance).create();
					alertDialog.setMessage(MainActivity.resources.getString(R.string.buy_weapon));
					// Only the positive button calls purchaseItem with this card's index and
					// price. Cancel just closes the dialog.
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, MainActivity.resources.getString(com.renvatec.R.string.buy), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
						WeaponMenu.instance.purchaseItem(index, price);
					}});  
					alertDialog.setButton2(MainActivity.resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
					alertDialog.show();
				}else{
					// The tag check catches the info button that layoutElement added, which is not
					// part of the inflated layout. refresh then expands or collapses the card
					// according to state.
					if(v.equals((Button)root.findViewById(R.id.info_weapon)) || v.equals((Button)root.findViewWithTag(100012))){
						WeaponCarousel.instance.toggleLocked();
						refresh();
					}
				}
			}
		}
	}
}
