/*
 * Runs the in-game pause overlay. show() binds the layout, clears the exiting flag and sets the
 * music and sound button images from SoundManager's static flags. It then plays entrance
 * animations and wires each button to onClick. hide() plays exit animations, and when the
 * background's exit animation ends GameActivity resumes from pause. While exiting is true, taps
 * are ignored.
 */
package com.a.a.help;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.audio.SoundManager;
import com.game.engine.common.GameConstants;
import com.game.engine.common.GameData;
import com.aldemex.velraro.GameActivity;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.R;

public class PauseScreen implements View.OnClickListener, Animation.AnimationListener, GameData, GameConstants
{
    /**
     * Exit animation of background_pause. onAnimationEnd compares against it to decide when to
     * resume.
     */
    Animation exitAnimation;
    /**
     * Set by animateOut and cleared by show. While true, onClick does nothing.
     */
    boolean exiting;
    /**
     * Root set by show(); animateIn and animateOut need it set first.
     */
    RelativeLayout layout;
    
    /**
     * Sets the typeface on continue and on the weapons text, and sets listeners on all six buttons
     * before starting each entrance animation.
     */
    public void animateIn() {
        MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.background_pause), R.anim.stage_anim_4y);
        final Button continueButton = (Button)this.layout.findViewById(R.id.continue_pause);
        continueButton.setTypeface(MainActivity.typeface);
        continueButton.setOnClickListener(this);
        MainActivity.startAnimation(continueButton, R.anim.main_anim_alpha);
        final Button weapons = (Button)this.layout.findViewById(R.id.weapons_pause);
        weapons.setOnClickListener(this);
        MainActivity.startAnimation(weapons, R.anim.main_anim_min3x);
        final TextView weaponsText = (TextView)this.layout.findViewById(R.id.weapons_text_pause);
        weaponsText.setTypeface(MainActivity.typeface);
        MainActivity.startAnimation(weaponsText, R.anim.main_anim_min3x);
        final Button music = (Button)this.layout.findViewById(R.id.music_pause);
        music.setOnClickListener(this);
        MainActivity.startAnimation(music, R.anim.pause_anim_4x);
        final Button sound = (Button)this.layout.findViewById(R.id.sound_pause);
        sound.setOnClickListener(this);
        MainActivity.startAnimation(sound, R.anim.pause_anim_4x);
        final Button reset = (Button)this.layout.findViewById(R.id.reset_pause);
        reset.setOnClickListener(this);
        MainActivity.startAnimation(reset, R.anim.over_anim_min4x);
        final Button menu = (Button)this.layout.findViewById(R.id.menu_pause);
        menu.setOnClickListener(this);
        MainActivity.startAnimation(menu, R.anim.over_anim_min4x);
    }
    
    /**
     * Only the background's exit animation gets a listener, so its end alone triggers
     * resumeFromPause.
     */
    public void animateOut() {
        this.exiting = true;
        (this.exitAnimation = MainActivity.startAnimation((ImageView)this.layout.findViewById(R.id.background_pause), R.anim.stage_anim_4y_out)).setAnimationListener(this);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.continue_pause), R.anim.main_anim_alpha_out);
        final Button weapons = (Button)this.layout.findViewById(R.id.weapons_pause);
        // The listener is set again, but taps still do nothing because exiting is already true.
        weapons.setOnClickListener(this);
        MainActivity.startAnimation(weapons, R.anim.main_anim_min3x_out);
        final TextView weaponsText = (TextView)this.layout.findViewById(R.id.weapons_text_pause);
        weaponsText.setTypeface(MainActivity.typeface);
        MainActivity.startAnimation(weaponsText, R.anim.main_anim_min3x_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.music_pause), R.anim.pause_anim_4x_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.sound_pause), R.anim.pause_anim_4x_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.reset_pause), R.anim.over_anim_min4x_out);
        MainActivity.startAnimation((Button)this.layout.findViewById(R.id.menu_pause), R.anim.over_anim_min4x_out);
    }
    
    public void hide() {
        this.animateOut();
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        // Other exit animations ending have no effect.
        if (animation.equals(this.exitAnimation)) {
            GameActivity.instance.resumeFromPause();
        }
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
    }
    
    /**
     * A toggle button's image shows the state a tap will switch to. Example: with music on, the
     * button shows button_no_music; tapping sets musicEnabled to false and shows button_music.
     */
    @Override
    public void onClick(final View view) {
        if (!this.exiting) {
            if (view.equals((Button)this.layout.findViewById(R.id.continue_pause))) {
                GameActivity.continueGame();
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.menu_pause))) {
                GameActivity.showStageScreen();
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.reset_pause))) {
                GameActivity.requestExit();
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.weapons_pause))) {
                GameActivity.showWeaponMenu();
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.music_pause))) {
                // The static SoundManager flags are changed directly, so the new setting is seen
                // wherever those flags are read.
                if (SoundManager.musicEnabled) {
                    SoundManager.musicEnabled = false;
                    view.setBackgroundResource(R.drawable.button_music);
                }
                else {
                    SoundManager.musicEnabled = true;
                    view.setBackgroundResource(R.drawable.button_no_music);
                }
            }
            else if (view.equals((Button)this.layout.findViewById(R.id.sound_pause))) {
                if (SoundManager.soundEnabled) {
                    SoundManager.soundEnabled = false;
                    view.setBackgroundResource(R.drawable.button_sound);
                }
                else {
                    SoundManager.soundEnabled = true;
                    view.setBackgroundResource(R.drawable.button_no_sound);
                }
            }
        }
    }
    
    /**
     * exiting is cleared before animateIn, so taps work once the screen is shown again.
     */
    public void show(final RelativeLayout layout) {
        this.layout = layout;
        this.exiting = false;
        final Button music = (Button)this.layout.findViewById(R.id.music_pause);
        // Same mapping as onClick: each image shows the opposite of the current setting.
        if (SoundManager.musicEnabled) {
            music.setBackgroundResource(R.drawable.button_no_music);
        }
        else {
            music.setBackgroundResource(R.drawable.button_music);
        }
        final Button sound = (Button)this.layout.findViewById(R.id.sound_pause);
        if (SoundManager.soundEnabled) {
            sound.setBackgroundResource(R.drawable.button_no_sound);
        }
        else {
            sound.setBackgroundResource(R.drawable.button_sound);
        }
        this.animateIn();
    }
}
