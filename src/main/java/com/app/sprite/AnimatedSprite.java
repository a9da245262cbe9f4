package com.app.sprite;

import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.app.model.SpriteModel;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_SRC_ALPHA;

/**
 * When looping, this is a textured 50 x 60 sprite shown over five ticks. Otherwise it is only a
 * countdown with nothing drawn, and model stays null.
 */
public class AnimatedSprite implements GameData, Geometry {

    /** Параметры частицы. */
    Emitter data;
    ValuedPoint position;
    public int lifetime;
    public boolean finished;
    public boolean hidden;
    int frame;

    /** Модель для отрисовки частицы. */
    SpriteModel model;

    /**
     * Конструктор класса.
     * @param pos - Параметры позиционирования частицы.
     * @param effect - Модельный эффект частицы.
     */
    public AnimatedSprite(ValuedPoint pos, Emitter effect) {

        data = effect;
        position = pos;
        position.rotation = data.rotation;
        position.scale = data.duration;
        lifetime = (int) data.spin;
        frame = 0;

        if (effect.looping) {

            // берем область на текстуре
            GameData.Segment cell = new GameData.Segment(impactCellA[0], impactCellA[1], impactCellA[2], impactCellA[3]);
            int yOffset = 0;

            // случайно выбираем другую область текстуры
            if (MainActivity.random.nextInt(2) == 1) {

                cell = new GameData.Segment(impactCellB[0], impactCellB[1], impactCellB[2], impactCellB[3]);
                yOffset = -8;
            }

            model = new SpriteModel("shoots", "sprite", new Geometry.Point2(50, 60), cell);
            Point3 linkPos;
            // Position is scaled by 40 and offset by the effect. Subtracting yOffset = -8 raises y
            // by 8 for the second cell. Example: y 2 and posY 5 give 85, or 93.
            linkPos = new Point3(40 * position.position.x + effect.posX, 40 * position.position.y + effect.posY - yOffset, 40 * position.position.z + effect.posZ);
            model.translate(linkPos);
        }

        finished = false;
        hidden = false;
    }

    public void tick() {

        // проигрывание анимационного эффекта завершено
        if (finished) return;

        // если режим проигрывания зациклен
        if (data.looping) {

            // Five ticks take alpha from impactAlphas[0..4], which must hold at least five values.
            // The sixth tick sets finished.
            if (frame < 5) {

                // Uses the world matrix without the camera view.
                model.updateModel();
                model.alpha = impactAlphas[frame++];

            } else finished = true;

        } else {

            // уменьшаем продолжительность отображения эффекта
            lifetime = lifetime - 1;
            // Finishes on tick lifetime + 5; for example, lifetime 3 finishes on the eighth tick.
            if (lifetime < -4) finished = true;
        }
    }

    /**
     * Возвращает тип эффекта.
     * @return - Тип эффекта.
     */
    public int getKind() {
        return data.kind;
    }

    /**
     * Возвращает позицию спрайта.
     * @return - Позиция спрайта.
     */
    public ValuedPoint getPosition() {
        return position;
    }

    public void dispose() {
        if (model != null) model.dispose();
    }

    /**
     * Отрисовывает спрайт анимационного эффекта.
     */
    public void draw() {

        // если спрайт уже не в живых игрового мира
        if (finished) return;

        if (data.looping) {
            // The blend function is set on every draw because ParticleBatch.render leaves additive
            // blending set.
            AndroidGL20.getInstance().glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            AndroidGL20.getInstance().glEnable(GL_BLEND);
            model.draw();
        }
    }
}
