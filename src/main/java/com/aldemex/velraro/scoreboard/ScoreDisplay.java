package com.aldemex.velraro.scoreboard;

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
 * Draws the score, lives, level, up to three labelled values and a progress bar, all as sprites
 * from the "scoreboard" texture.
 */
public class ScoreDisplay implements GameData
{
    int score;
    int lives;
    int level;
    float progress;
    int labelIndex;
    int highlightRow;
    int rankIndex;
    int rowIndex;
    int bonusIndex;
    int topRow;
    /**
     * Tint used by drawNumber and drawScore; draw() sets it before each value it draws.
     */
    Point3 color = new Point3(0.0F, 0.0F, 0.0F);
    public List<QuadSprite> labels = new ArrayList<QuadSprite>();
    public List<QuadSprite> digits = new ArrayList<QuadSprite>();
    Geometry.Point2 drawPos = new Geometry.Point2();
    Geometry.Point2 textPos = new Geometry.Point2();
    Geometry.Point2 sizeTmp = new Geometry.Point2();
    Geometry.Point2 boxSize = new Geometry.Point2();
    Geometry.Point2 tmpPos = new Geometry.Point2();
    Point3 touchPoint = new Point3();
    Point3 slotVecA = new Point3();
    Point3 slotVecB = new Point3();
    Point3 slotVecC = new Point3();
    QuadSprite header;
    QuadSprite progressBar;

    public ScoreDisplay()
    {
        tmpPos = new Geometry.Point2();
        int offset = 0;

        // each glyph has five metrics; the fifth is its advance width
        for (int j = 0; j < 15; j++)
        {
            // Glyph j uses the metrics starting at 5*j. Entries offset+2 and offset+3 are scaled
            // to the screen and mapped to world units. The first four entries, halved, form its
            // Segment.
            Camera.getInstance().toWorld(MainActivity.scaleX((int)fontGlyphMetrics[(offset + 2)]), MainActivity.scaleY((int)fontGlyphMetrics[(offset + 3)]), tmpPos);
            QuadSprite glyph = new QuadSprite("scoreboard", null, "simplecolor", tmpPos, new Segment(fontGlyphMetrics[offset] / 2.0F, fontGlyphMetrics[(offset + 1)] / 2.0F, fontGlyphMetrics[(offset + 2)] / 2.0F, fontGlyphMetrics[(offset + 3)] / 2.0F));
            digits.add(glyph);
            offset += 5;
        }

        // The header size depends on the font size, and for 1280 also on the screen size name; any
        // other font size uses 72.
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

        header = new QuadSprite("scoreboard", null, "simple", tmpPos, new Segment(185.0F, 22.0F, 36.0F, 36.0F));
        DataInputStream stream = null;

        try
        {
            stream = new DataInputStream(MainActivity.fixScreenWidth.openRawResource(projectileModelIds[0]));
        }
        catch (Exception e)
        {
            // Any failure opening raw resource 0 aborts construction.
            throw new RuntimeException("opening the object3D resource didn't work");
        }

        // The stream is advanced by two Mesh.readShort calls before the progress bar sprite reads
        // from it.
        Mesh.readShort(stream);
        Mesh.readShort(stream);
        progressBar = new QuadSprite("scoreboard", stream, "simplecolor", new Geometry.Point2(2.0F, 1.0F), new Segment(0.0F, 0.0F, 0.0F, 0.0F));

        try
        {
            // A failure closing the stream is ignored; the sprite has already been built from it.
            stream.close();
        }
        catch (IOException ignored) { }
    }

    /**
     * Shifts the header's UV offset 35 units along x; resetHeader and setInfo set it back to zero.
     */
    public void moveHeader()
    {
        header.setUvOffset(new Geometry.Point2(35.0F, 0.0F));
    }

    /**
     * Stores the values that draw() shows and recomputes their pulse colors from tick. A row value
     * of -1 means none and leaves its color black.
     */
    public void update(int tick, int topRow, int highlightRow, int rowIndex, int lives, int level, int score, float progress)
    {
        this.topRow = topRow;
        this.highlightRow = highlightRow;
        this.rowIndex = rowIndex;
        this.lives = lives;
        this.level = level;
        this.progress = progress;
        this.score = score;
        // Each value has its own threshold: topRow below 2, highlightRow below 6, rowIndex below
        // 20. At or above it, the color stays black.
        slotVecA.set(0.0F, 0.0F, 0.0F);

        // while a value is below its threshold its color fades in over a 40-tick cycle
        if (this.topRow != -1 && this.topRow < 2)
        {
            // Example: tick 90 gives frame 10 and pulse 0.25, a quarter of colorValues. The pulse
            // climbs to 0.975 and then drops back to 0.
            int frame = tick % (int)40F;
            float pulse = (float)frame / 40F;
            slotVecA.set(colorValues[0] * pulse, colorValues[1] * pulse, colorValues[2] * pulse);
        }

        slotVecB.set(0.0F, 0.0F, 0.0F);

        if (this.highlightRow != -1 && this.highlightRow < 6)
        {
            int frame = tick % (int)40F;
            float pulse = (float)frame / 40F;
            slotVecB.set(colorValues[0] * pulse, colorValues[1] * pulse, colorValues[2] * pulse);
        }

        slotVecC.set(0.0F, 0.0F, 0.0F);

        if (this.rowIndex != -1 && this.rowIndex < 20)
        {
            int frame = tick % (int)40F;
            float pulse = (float)frame / 40F;
            slotVecC.set(colorValues[0] * pulse, colorValues[1] * pulse, colorValues[2] * pulse);
        }

        // Example: progress 0.25 gives alpha 0.75. At progress 1, draw() skips the bar entirely.
        progressBar.alpha = 1.0F - this.progress;
    }

    /**
     * Rebuilds the label sprites from the three indices. Setting progress to 1 hides the progress
     * bar until update passes a value below 1.
     */
    public void setInfo(Emitter emitter, Particle particle, Geometry.Sprite sprite)
    {
        labelIndex = emitter.kind;
        rankIndex = particle.state;
        bonusIndex = sprite.index;
        // The list order is rank, then label, then bonus; the last two are added only when their
        // index isn't -1.
        labels.clear();
        Camera.getInstance().toWorld(123F, 57F, boxSize);
        // Each coordinate table holds x,y pairs, so index 3 reads entries 6 and 7; both are halved
        // like the glyph metrics.
        QuadSprite rankLabel = new QuadSprite("scoreboard", null, "simplecolor", boxSize, new Segment(uvWs[rankIndex << 1] / 2.0F, uvWs[(rankIndex << 1) + 1] / 2.0F, 61F, 28F));
        labels.add(rankLabel);

        if (labelIndex != -1)
        {
            QuadSprite label = new QuadSprite("scoreboard", null, "simplecolor", boxSize, new Segment(uvYs[labelIndex << 1] / 2.0F, uvYs[(labelIndex << 1) + 1] / 2.0F, 61F, 28F));
            labels.add(label);
        }

        if (bonusIndex != -1)
        {
            QuadSprite bonusLabel = new QuadSprite("scoreboard", null, "simplecolor", boxSize, new Segment(uvXs[bonusIndex << 1] / 2.0F, uvXs[(bonusIndex << 1) + 1] / 2.0F, 61F, 28F));
            labels.add(bonusLabel);
        }

        header.setUvOffset(new Geometry.Point2(0.0F, 0.0F));
        progress = 1.0F;
    }

    // draws seven digits, most significant first
    public void drawNumber(Geometry.Point2 position, int value)
    {
        for (int j = 0; j < 7; j++)
        {
            // Example: 4205 draws 0004205; leading zeros are drawn, not skipped.
            int divisor = (int)Math.pow(10D, 6 - j);
            int digit = value / divisor;

            if (j == 6)
            {
                // In the last place the divisor is 1, so the ones digit is taken as value % 10.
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
            // Advance by the glyph's fifth metric at 4 + digit*5, e.g. entry 14 for digit 2.
            position.x += fontGlyphMetrics[4 + digit * 5];
        }
    }

    /**
     * Draws a small number with a leading glyph 11, or with trailing glyph 10 when withSuffix is
     * set. A value of -1 draws glyph 12 alone.
     */
    public void drawScore(Geometry.Point2 position, int value, boolean withSuffix)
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

            int hundreds = value / 100;

            // From 100 up, the tens and ones digits are always drawn, so 105 shows three digits.
            // Below 100 a zero tens place is dropped, so 7 shows one.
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

            if (withSuffix)
            {
                // The suffix doesn't advance position, so position is left where the suffix
                // starts.
                QuadSprite suffixGlyph = digits.get(10);
                suffixGlyph.setPosition(position);
                suffixGlyph.setColor(color);
                suffixGlyph.draw(1.0F);
            }
        }
    }

    /**
     * True when the touch, mapped to world space, lies strictly inside the scaled 72-unit box
     * starting at (-0.9, 0.68), where draw() places the header.
     */
    public boolean isHit(Vec2 vec2)
    {
        touchPoint.copy(Camera.getInstance().screenToWorld((int)vec2.x, (int)vec2.y));
        Camera.getInstance().toWorld(MainActivity.scaleX(72), MainActivity.scaleY(72), sizeTmp);
        return touchPoint.x > -0.9F && touchPoint.x < -0.9F + sizeTmp.x && touchPoint.y > 0.68F && touchPoint.y < 0.68F + sizeTmp.y;
    }

    public void resetHeader()
    {
        header.setUvOffset(new Geometry.Point2(0.0F, 0.0F));
    }

    /**
     * Releases every sprite this display created; the label and digit lists keep their entries.
     */
    public void reset()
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
     * Draws, in order: the labelled values at right, lives and level at left, the seven-digit
     * score, the header, and, while progress is below 1, the progress bar.
     */
    public void draw()
    {
        AndroidGL20 gl20 = AndroidGL20.getInstance();
        gl20.glBlendFunc(770, 771);
        gl20.glEnable(3042);
        color.set(0.0F, 0.0F, 0.0F);
        Camera.getInstance().toWorld(123F, 57F, boxSize);
        QuadSprite rankLabel = labels.get(0);
        // Each label ends at x 0.74, so its value text starts right after it.
        drawPos.set(0.74F - boxSize.x, 0.82F);
        rankLabel.setPosition(drawPos);
        rankLabel.draw(1.0F);
        // The first row shows rowIndex tinted by slotVecC; the next rows use slotVecB and
        // slotVecA.
        color.copy(slotVecC);
        textPos.set(0.74F, 0.82F);
        drawScore(textPos, rowIndex, true);

        if (labelIndex != -1)
        {
            QuadSprite label = labels.get(1);
            drawPos.set(0.74F - boxSize.x, 0.65F);
            label.setPosition(drawPos);
            label.draw(1.0F);
            color.copy(slotVecB);
            textPos.set(0.74F, 0.65F);
            drawScore(textPos, highlightRow, false);
        }

        if (bonusIndex != -1)
        {
            QuadSprite bonusLabel = labels.get(labels.size() - 1);
            drawPos.set(0.74F - boxSize.x, 0.49F);
            bonusLabel.setPosition(drawPos);
            bonusLabel.draw(1.0F);
            color.copy(slotVecA);
            textPos.set(0.74F, 0.49F);
            drawScore(textPos, topRow, false);
        }

        QuadSprite livesIcon = digits.get(13);
        drawPos.set(-0.69F, 0.8F);
        livesIcon.setPosition(drawPos);
        livesIcon.draw(1.0F);
        color.set(0.6F, 0.1F, 0.1F);
        // Entry 69 is 4 + 13*5, the advance of the lives icon, glyph 13. Entry 74 below is the
        // same for glyph 14.
        textPos.set(-0.69F + fontGlyphMetrics[69], 0.811F);
        drawScore(textPos, lives, false);
        QuadSprite levelIcon = digits.get(14);
        drawPos.set(-0.67F, 0.65F);
        levelIcon.setPosition(drawPos);
        levelIcon.draw(1.0F);
        color.set(0.6F, 0.1F, 0.1F);
        textPos.set(-0.67F + fontGlyphMetrics[74], 0.66099995F);
        drawScore(textPos, level, false);
        color.set(0.25F, 1.0F, 0.0F);
        drawPos.set(-0.13F, 0.82F);
        drawNumber(drawPos, score);
        drawPos.set(-0.9F, 0.68F);
        header.setPosition(drawPos);
        header.draw(1.0F);

        if (progress < 1.0F)
        {
            drawPos.set(-1F, -1F);
            progressBar.setPosition(drawPos);
            progressBar.draw(1.0F);
        }
    }
}
