/*
 * Draws a HUD from sprites of the "scoreboard" texture: the constructor builds fifteen glyph
 * sprites, a header and a progress bar; setInfo rebuilds the row labels from three indices; update
 * stores the counts and recomputes pulsing tints from a tick; and draw renders it all through
 * drawNumber and drawCount. Glyphs 0 to 9 are the digits, 10 to 12 are the extra glyphs drawCount
 * uses, and 13 and 14 sit beside the enemy and human counts. The color field and scratch points
 * are shared by draw and the two number helpers, so draw sets color before each value. setInfo
 * must run before draw, which reads labels.get(0).
 */
package com.aldemex.velraro.scoreboard;

import android.opengl.GLES20;

import com.game.engine.camera.Camera;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Emitter;
import com.game.engine.common.Geometry.Particle;
import com.game.engine.common.Geometry.Point3;
import com.game.engine.mesh.Mesh;
import com.game.engine.sprite.QuadSprite;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the score, the enemies and humans left, up to three labelled values and a progress bar,
 * all as sprites from the "scoreboard" texture.
 */
public class ScoreDisplay implements GameData
{
    /**
     * Copied in by update and read by draw; drawCount shows any count of -1 as glyph 12 alone.
     */
    int score;
    int enemiesLeft;
    int humansLeft;
    float progress;
    /**
     * Set by setInfo; a gunIndex or launcherIndex of -1 means that row gets no label and draw
     * skips it.
     */
    int gunIndex;
    int gunAmmo;
    int cutIndex;
    int inkLeft;
    int launcherIndex;
    int launcherShots;
    /**
     * Tint used by drawNumber and drawCount; draw() sets it before each value it draws.
     */
    Point3 color = new Point3(0.0F, 0.0F, 0.0F);
    public List<QuadSprite> labels = new ArrayList<QuadSprite>();
    public List<QuadSprite> digits = new ArrayList<QuadSprite>();
    /**
     * Scratch points reused within single calls; drawNumber and drawCount advance the x of the
     * point they are given in place.
     */
    Geometry.Point2 drawPos = new Geometry.Point2();
    Geometry.Point2 textPos = new Geometry.Point2();
    Geometry.Point2 sizeTmp = new Geometry.Point2();
    Geometry.Point2 boxSize = new Geometry.Point2();
    Geometry.Point2 tmpPos = new Geometry.Point2();
    Point3 touchPoint = new Point3();
    /**
     * Warning tints recomputed by update; draw copies each into color before drawing that row's
     * count.
     */
    Point3 launcherColor = new Point3();
    Point3 gunColor = new Point3();
    Point3 inkColor = new Point3();
    QuadSprite header;
    QuadSprite progressBar;

    public ScoreDisplay()
    {
        tmpPos = new Geometry.Point2();
        int offset = 0;

        // each glyph has five metrics; the fifth is its advance width
        for (int j = 0; j < 15; j++)
        {
            // Entries offset+2 and offset+3, scaled by MainActivity.scaleX and scaleY, become the
            // sprite's world size in tmpPos; the first four entries, halved, form its Segment.
            Camera.getInstance().toWorld(MainActivity.scaleX((int)fontGlyphMetrics[(offset + 2)]), MainActivity.scaleY((int)fontGlyphMetrics[(offset + 3)]), tmpPos);
            QuadSprite glyph = new QuadSprite("scoreboard", null, "simplecolor", tmpPos, new Segment(fontGlyphMetrics[offset] / 2.0F, fontGlyphMetrics[(offset + 1)] / 2.0F, fontGlyphMetrics[(offset + 2)] / 2.0F, fontGlyphMetrics[(offset + 3)] / 2.0F));
            digits.add(glyph);
            offset += 5;
        }

        // Header size in pixels by screen: width 1024 gives 102, width 1280 gives 122 for "large"
        // or "xlarge" and 152 for "normal", and any other width gives 72. With width 1280 and
        // another size name no branch runs, and tmpPos keeps the last glyph's size.
        if (MainActivity.screenWidth == 1024)
        {
            Camera.getInstance().toWorld(MainActivity.scaleX(102), MainActivity.scaleY(102), tmpPos);
        }
        else if (MainActivity.screenWidth == 1280)
        {
            if (MainActivity.screenSizeName.equals("large"))
            {
                Camera.getInstance().toWorld(MainActivity.scaleX(122), MainActivity.scaleY(122), tmpPos);
            }
            else if (MainActivity.screenSizeName.equals("normal"))
            {
                Camera.getInstance().toWorld(MainActivity.scaleX(152), MainActivity.scaleY(152), tmpPos);
            }
            else if (MainActivity.screenSizeName.equals("xlarge"))
            {
                Camera.getInstance().toWorld(MainActivity.scaleX(122), MainActivity.scaleY(122), tmpPos);
            }
        }
        else
        {
            Camera.getInstance().toWorld(MainActivity.scaleX(72), MainActivity.scaleY(72), tmpPos);
        }

        // The header's size is whatever tmpPos holds after the branches above.
        header = new QuadSprite("scoreboard", null, "simple", tmpPos, new Segment(185.0F, 22.0F, 36.0F, 36.0F));
        DataInputStream stream = null;

        try
        {
            // Any failure opening the first projectileModelIds resource becomes a
            // RuntimeException, so construction stops rather than going on with a null stream.
            stream = new DataInputStream(MainActivity.resources.openRawResource(projectileModelIds[0]));
        }
        catch (Exception e)
        {
            throw new RuntimeException("opening the object3D resource didn't work");
        }

        // Both Mesh.readShort results are dropped; the stream reaches QuadSprite after these
        // reads.
        Mesh.readShort(stream);
        Mesh.readShort(stream);
        progressBar = new QuadSprite("scoreboard", stream, "simplecolor", new Geometry.Point2(2.0F, 1.0F), new Segment(0.0F, 0.0F, 0.0F, 0.0F));

        try
        {
            // Closed once QuadSprite's constructor has returned; a failure to close is ignored.
            stream.close();
        }
        catch (IOException ignored) { }
    }

    /**
     * Sets the header's UV offset to (35, 0); resetHeader and setInfo set it back to (0, 0).
     */
    public void moveHeader()
    {
        header.setUvOffset(new Geometry.Point2(35.0F, 0.0F));
    }

    /**
     * Stores the counts draw reads and recomputes the three tints; the pulse moves only as tick
     * changes between calls.
     */
    public void update(int tick, int launcherShots, int gunAmmo, int inkLeft, int enemiesLeft, int humansLeft, int score, float progress)
    {
        this.launcherShots = launcherShots;
        this.gunAmmo = gunAmmo;
        this.inkLeft = inkLeft;
        this.enemiesLeft = enemiesLeft;
        this.humansLeft = humansLeft;
        this.progress = progress;
        this.score = score;
        // Each value has its own threshold: launcherShots below 2, gunAmmo below 6, inkLeft below
        // 20. At or above it, the color stays black.
        launcherColor.set(0.0F, 0.0F, 0.0F);

        // while a value is below its threshold its color fades in over a 40-tick cycle
        if (this.launcherShots != -1 && this.launcherShots < 2)
        {
            // Example: tick 95 gives frame 15 and pulse 0.375, so the tint is colorValues scaled
            // by 0.375; at tick 119 the pulse is 0.975, and at tick 120 it drops back to 0. A
            // negative tick gives a negative pulse.
            int frame = tick % 40;
            float pulse = (float)frame / 40F;
            launcherColor.set(colorValues[0] * pulse, colorValues[1] * pulse, colorValues[2] * pulse);
        }

        gunColor.set(0.0F, 0.0F, 0.0F);

        // -1 is excluded, so glyph 12, which is drawn for -1, stays black.
        if (this.gunAmmo != -1 && this.gunAmmo < 6)
        {
            int frame = tick % 40;
            float pulse = (float)frame / 40F;
            gunColor.set(colorValues[0] * pulse, colorValues[1] * pulse, colorValues[2] * pulse);
        }

        inkColor.set(0.0F, 0.0F, 0.0F);

        if (this.inkLeft != -1 && this.inkLeft < 20)
        {
            int frame = tick % 40;
            float pulse = (float)frame / 40F;
            inkColor.set(colorValues[0] * pulse, colorValues[1] * pulse, colorValues[2] * pulse);
        }

        // The bar grows more transparent as progress rises; for example, progress 0.25 gives alpha
        // 0.75. Draw hides it altogether once progress reaches 1.
        progressBar.alpha = 1.0F - this.progress;
    }

    /**
     * Rebuilds the labels from emitter.kind, particle.state and sprite.index, then resets the
     * header offset and progress.
     */
    public void setInfo(Emitter emitter, Particle particle, Geometry.Sprite sprite)
    {
        gunIndex = emitter.kind;
        cutIndex = particle.state;
        launcherIndex = sprite.index;
        // The list order is cut, then gun, then launcher; the last two are added only when their
        // index isn't -1.
        labels.clear();
        // Every label shares this world size of a 123 by 57 pixel box.
        Camera.getInstance().toWorld(123F, 57F, boxSize);
        // cutIndex selects entries 2*cutIndex and 2*cutIndex+1 of uvWs, halved; for example, 3
        // reads entries 6 and 7. It has no -1 case, so it must be 0 or more.
        QuadSprite cutLabel = new QuadSprite("scoreboard", null, "simplecolor", boxSize, new Segment(uvWs[cutIndex << 1] / 2.0F, uvWs[(cutIndex << 1) + 1] / 2.0F, 61F, 28F));
        labels.add(cutLabel);

        // Without a gun label the launcher label lands at index 1, which is why draw fetches it as
        // the last entry.
        if (gunIndex != -1)
        {
            QuadSprite gunLabel = new QuadSprite("scoreboard", null, "simplecolor", boxSize, new Segment(uvYs[gunIndex << 1] / 2.0F, uvYs[(gunIndex << 1) + 1] / 2.0F, 61F, 28F));
            labels.add(gunLabel);
        }

        if (launcherIndex != -1)
        {
            QuadSprite launcherLabel = new QuadSprite("scoreboard", null, "simplecolor", boxSize, new Segment(uvXs[launcherIndex << 1] / 2.0F, uvXs[(launcherIndex << 1) + 1] / 2.0F, 61F, 28F));
            labels.add(launcherLabel);
        }

        // Progress 1 keeps the bar hidden in draw until update supplies a lower value.
        header.setUvOffset(new Geometry.Point2(0.0F, 0.0F));
        progress = 1.0F;
    }

    // draws seven digits, most significant first
    public void drawNumber(Geometry.Point2 position, int value)
    {
        for (int j = 0; j < 7; j++)
        {
            // divisor runs from 1000000 down to 1; for example, 1234567 yields 1 and leaves
            // 234567, then yields 2, and so on, with the last digit taken as value % 10. Values
            // must be 0 to 9999999: a larger one makes the first digit 10 or more, and a negative
            // one gives a negative index.
            int divisor = (int)Math.pow(10D, 6 - j);
            int digit = value / divisor;

            if (j == 6)
            {
                digit = value % 10;
            }
            else
            {
                value %= divisor;
            }

            QuadSprite glyph = digits.get(digit);
            glyph.setPosition(position);
            glyph.setColor(color);
            glyph.draw(1.0F);
            position.x += fontGlyphMetrics[4 + digit * 5];
        }
    }

    /**
     * -1 draws glyph 12 alone. Otherwise glyph 11 comes first when withSuffix is false, glyph 10
     * comes last when it is true, and leading zeros are dropped. Values are expected in 0 to 999,
     * since 1000 would pick glyph 10 as its first digit.
     */
    public void drawCount(Geometry.Point2 position, int value, boolean withSuffix)
    {
        if (value == -1)
        {
            QuadSprite glyph = digits.get(12);
            glyph.setPosition(position);
            glyph.setColor(color);
            glyph.draw(1.0F);
        }
        else
        {
            if (!withSuffix)
            {
                QuadSprite prefixGlyph = digits.get(11);
                prefixGlyph.setPosition(position);
                prefixGlyph.setColor(color);
                prefixGlyph.draw(1.0F);
                // Entry 59 is 4 + 11*5, the advance of glyph 11.
                position.x += fontGlyphMetrics[59];
            }

            // Example: 105 gives hundreds 1, then draws the tens 0, then 5; 42 skips hundreds and
            // draws 4 and 2; 7 draws only 7.
            int hundreds = value / 100;

            if (hundreds > 0)
            {
                QuadSprite hundredsGlyph = digits.get(hundreds);
                hundredsGlyph.setPosition(position);
                hundredsGlyph.setColor(color);
                hundredsGlyph.draw(1.0F);
                position.x += fontGlyphMetrics[4 + hundreds * 5];
                value -= hundreds * 100;
                int tens = value / 10;
                QuadSprite tensGlyph = digits.get(tens);
                tensGlyph.setPosition(position);
                tensGlyph.setColor(color);
                tensGlyph.draw(1.0F);
                position.x += fontGlyphMetrics[4 + tens * 5];
                int ones = value % 10;
                QuadSprite onesGlyph = digits.get(ones);
                onesGlyph.setPosition(position);
                onesGlyph.setColor(color);
                onesGlyph.draw(1.0F);
                position.x += fontGlyphMetrics[4 + ones * 5];
            }
            else
            {
                int tens = value / 10;

                if (tens > 0)
                {
                    QuadSprite tensGlyph = digits.get(tens);
                    tensGlyph.setPosition(position);
                    tensGlyph.setColor(color);
                    tensGlyph.draw(1.0F);
                    position.x += fontGlyphMetrics[4 + tens * 5];
                }

                value %= 10;
                QuadSprite onesGlyph = digits.get(value);
                onesGlyph.setPosition(position);
                onesGlyph.setColor(color);
                onesGlyph.draw(1.0F);
                position.x += fontGlyphMetrics[4 + value * 5];
            }

            // The suffix is drawn without advancing position.
            if (withSuffix)
            {
                QuadSprite suffixGlyph = digits.get(10);
                suffixGlyph.setPosition(position);
                suffixGlyph.setColor(color);
                suffixGlyph.draw(1.0F);
            }
        }
    }

    public boolean isHit(Vec2 touch)
    {
        touchPoint.copy(Camera.getInstance().screenToWorld((int)touch.x, (int)touch.y));
        Camera.getInstance().toWorld(MainActivity.scaleX(72), MainActivity.scaleY(72), sizeTmp);
        // A hit is a touch, in world units, strictly inside a square from (-0.9, 0.68), the corner
        // where draw puts the header, with sides equal to the world size of 72 pixels whatever
        // size the constructor gave the header.
        return touchPoint.x > -0.9F && touchPoint.x < -0.9F + sizeTmp.x && touchPoint.y > 0.68F && touchPoint.y < 0.68F + sizeTmp.y;
    }

    public void resetHeader()
    {
        header.setUvOffset(new Geometry.Point2(0.0F, 0.0F));
    }

    /**
     * Releases each label, glyph, header and progress-bar sprite; the lists keep their entries.
     */
    public void release()
    {
        for (int i = 0; i < labels.size(); i++)
        {
            labels.get(i).release();
        }

        for (int j = 0; j < digits.size(); j++)
        {
            digits.get(j).release();
        }

        header.release();
        progressBar.release();
    }

    /**
     * Draws, in order: the labelled values at right, the enemies and humans left at left, the
     * seven-digit score, the header, and, while progress is below 1, the progress bar.
     */
    public void draw()
    {
        AndroidGL20 gl20 = AndroidGL20.getInstance();
        gl20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        gl20.glEnable(GLES20.GL_BLEND);
        color.set(0.0F, 0.0F, 0.0F);
        Camera.getInstance().toWorld(123F, 57F, boxSize);
        // Index 0 is always the cut label; with an empty list, as before the first setInfo, this
        // throws.
        QuadSprite cutLabel = labels.get(0);
        // Labels end at x = 0.74 and their counts start there; rows sit at y 0.82, 0.65 and 0.49.
        drawPos.set(0.74F - boxSize.x, 0.82F);
        cutLabel.setPosition(drawPos);
        cutLabel.draw(1.0F);
        // The first row shows inkLeft tinted by inkColor; the next rows use gunColor and
        // launcherColor.
        color.copy(inkColor);
        textPos.set(0.74F, 0.82F);
        drawCount(textPos, inkLeft, true);

        if (gunIndex != -1)
        {
            QuadSprite gunLabel = labels.get(1);
            drawPos.set(0.74F - boxSize.x, 0.65F);
            gunLabel.setPosition(drawPos);
            gunLabel.draw(1.0F);
            color.copy(gunColor);
            textPos.set(0.74F, 0.65F);
            drawCount(textPos, gunAmmo, false);
        }

        if (launcherIndex != -1)
        {
            QuadSprite launcherLabel = labels.get(labels.size() - 1);
            drawPos.set(0.74F - boxSize.x, 0.49F);
            launcherLabel.setPosition(drawPos);
            launcherLabel.draw(1.0F);
            color.copy(launcherColor);
            textPos.set(0.74F, 0.49F);
            drawCount(textPos, launcherShots, false);
        }

        QuadSprite enemyIcon = digits.get(13);
        drawPos.set(-0.69F, 0.8F);
        enemyIcon.setPosition(drawPos);
        enemyIcon.draw(1.0F);
        color.set(0.6F, 0.1F, 0.1F);
        // Entry 69 is 4 + 13*5, the advance of the enemy icon, glyph 13. Entry 74 below is the
        // same for glyph 14.
        textPos.set(-0.69F + fontGlyphMetrics[69], 0.811F);
        drawCount(textPos, enemiesLeft, false);
        QuadSprite humanIcon = digits.get(14);
        drawPos.set(-0.67F, 0.65F);
        humanIcon.setPosition(drawPos);
        humanIcon.draw(1.0F);
        color.set(0.6F, 0.1F, 0.1F);
        textPos.set(-0.67F + fontGlyphMetrics[74], 0.66099995F);
        drawCount(textPos, humansLeft, false);
        color.set(0.25F, 1.0F, 0.0F);
        drawPos.set(-0.13F, 0.82F);
        drawNumber(drawPos, score);
        drawPos.set(-0.9F, 0.68F);
        header.setPosition(drawPos);
        header.draw(1.0F);

        // Drawn at the bottom-left corner only while progress is below 1, which setInfo prevents
        // until the next update.
        if (progress < 1.0F)
        {
            drawPos.set(-1F, -1F);
            progressBar.setPosition(drawPos);
            progressBar.draw(1.0F);
        }
    }
}
