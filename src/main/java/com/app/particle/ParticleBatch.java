package com.app.particle;

import com.game.engine.shader.ShaderCache;
import com.a.a.at.MatrixMath;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry.Point3;
import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import static android.opengl.GLES20.GL_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_DYNAMIC_DRAW;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_ONE;
import static android.opengl.GLES20.GL_POINTS;
import static android.opengl.GLES20.GL_SRC_ALPHA;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_2D;

/**
 * Holds up to 1000 point particles and one GPU vertex buffer. Call add, then update, then render
 * each frame. render draws particleCount points from the buffer that update last filled, so
 * particles added after update are counted but not yet uploaded.
 */
public class ParticleBatch implements GameData {

    /**
     * Настройки отрисовки шейдера.
     */
    Point3 color;
    Frame uniforms;
    Box attributes;

    /** Идентификатор используемой текстуры. */
    int textureId;

    /** Идентификатор шейдера (программы OpenGL). */
    int programId;

    /** Буфер для хранения идентификатора вертексного буфера. */
    IntBuffer bufferIds = MainActivity.newIntBuffer();

    /** Количество частиц и массив частиц. */
    int particleCount;
    Stats[] particles;

    /** Вертексные данные частиц. */
    float[] vertexData;
    FloatBuffer vertexBuffer;

    /**
     * Конструктор
     * @param textureName - Имя текстуры.
     * @param programName - Имя шейдера.
     */
    public ParticleBatch(String textureName, String programName) {

        // получаем идентификатор текстуры
        textureId = TextureCache.getInstance().getTextureId(textureName);

        // устанавливаем настройки отрисовки шейдера
        color = new Point3();
        uniforms = new Frame();
        attributes = new Box();

        // получаем идентификатор заданного шейдера
        programId = ShaderCache.getInstance().getProgramId(programName);
        // получаем перечислитель свойств заданного шейдера
        uniforms = ShaderCache.getInstance().getUniforms(programName);
        attributes = ShaderCache.getInstance().getAttributes(programName);

        // инициализируем вертексный буфер
        particleCount = 0;
        // Seven floats per particle: x, y, z, life, r, g, b. The 28 * 1000 below is the same 7000
        // floats at 4 bytes each.
        vertexData = new float[7 * 1000];
        vertexBuffer = MainActivity.newFloatBuffer(28 * 1000);
        particles = new Stats[1000];

        // генерируем один вертексный буфер
        AndroidGL20.getInstance().glGenBuffers(1, bufferIds);
    }

    /**
     * Only the count is cleared; old references stay in the array until add overwrites them.
     */
    public void reset() {
        particleCount = 0;
    }

    /**
     * Помещает заданную частицу в список всех частиц.
     * @param element - Частица.
     */
    public void add(Stats element) {

        // Once 1000 particles are held, further adds are silently dropped.
        if (particleCount < 1000) {
            particles[particleCount] = element;
            particleCount++;
        }
    }

    /**
     * Освобождает системные ресурсы по работе с вертексными данными.
     */
    public void dispose() {
        AndroidGL20.getInstance().glDeleteBuffers(1, bufferIds);
    }

    /**
     * Изменяет позицию частиц в игровом кадре.
     */
    public void update() {

        // если список частиц пуст
        if (particleCount == 0) return;

        // index counts survivors. Each live particle's state is copied field by field into the
        // object at slot index. This packs live ones at the front and reuses dead slots; the Stats
        // objects themselves do not move.
        int index = 0;
        for (int i = 0; i < particleCount; ++i) {

            Stats element = particles[i];

            // если текущая частица еще жива
            float age = element.range - 0.01f;
            // Life drops by 0.01 per update, so a particle starting with range 1 lasts about 100
            // updates. A dead particle is dropped without being written back.
            if (age > 0) {

                int vertexIndex = index * 7 * 4 / 4;

                // рассчитываем вектор скорости
                float xv = element.accuracy;
                float yv = element.critical;
                // Precondition: accuracy and critical are not both zero, otherwise the direction
                // is 0/0 and the position becomes NaN.
                float velocityLength = (float) Math.sqrt(xv * xv + yv * yv);

                // обновляем позицию по вектору скорости
                float speed = element.weight;
                // The step is normalized, so weight alone sets the distance moved. Example:
                // velocity (3, 4) and weight 2 give length 5 and a step of (1.2, 1.6).
                particles[index].health = element.health + xv / velocityLength * speed;
                particles[index].damage = element.damage + yv / velocityLength * speed;
                // The y velocity loses 1 per update, which bends the path downward while the step
                // length stays fixed.
                particles[index].critical = yv - 1.0f;
                vertexData[vertexIndex] = particles[index].health;
                vertexData[vertexIndex + 1] = particles[index].damage;
                particles[index].accuracy = xv;
                particles[index].weight = speed;

                vertexData[vertexIndex + 2] = 0.0f;

                // обновляем время жизни частицы
                vertexData[vertexIndex + 3] = particles[index].range = age;

                // читаем параметры цвета
                float h = element.cooldown;
                float s = element.knockback;
                float v = element.armor;

                // читаем цвет с цветового круга и помещаем в список вертексов
                MatrixMath.getInstance().hsvToRgb(h, s, v, color);
                // The colour uploaded comes from the hue before this update's decrement.
                vertexData[vertexIndex + 4] = color.x;
                vertexData[vertexIndex + 5] = color.y;
                vertexData[vertexIndex + 6] = color.z;

                // уменьшаем тон, но не ниже нуля
                h -= 1f;
                // Example: hue 3 becomes 2, then 1, then 0, and stays at 0.
                if (h < 0) h = 0;

                particles[index].cooldown = h;
                particles[index].knockback = s;
                particles[index].armor = v;

                ++index;
            }
        }

        // Only the index live particles go up: index * 7 floats, index * 28 bytes. With none left,
        // zero bytes are uploaded and render skips.
        MainActivity.copyToBuffer(vertexData, vertexBuffer, index * 7 * 4 / 4, 0);
        // привязывает целевой буфер для скликивания в вертексный
        AndroidGL20.getInstance().glBindBuffer(GL_ARRAY_BUFFER, bufferIds.get(0));
        // перекидывает вертексные данные в видеопамять
        AndroidGL20.getInstance().glBufferData(GL_ARRAY_BUFFER, index * 7 * 4, vertexBuffer, GL_DYNAMIC_DRAW);

        particleCount = index;
    }

    /**
     * Отрисовывает в игровом кадре все частицы в списке.
     */
    public void render() {

        // если список частиц пуст
        if (particleCount == 0) return;

        AndroidGL20 gl20 = AndroidGL20.getInstance();

        // активируем программу шейдера
        gl20.glUseProgram(programId);

        // включаем аддитивный блендинг
        gl20.glEnable(GL_BLEND);
        // Additive blending, so overlapping points brighten. Blending stays enabled with this
        // function after render, so later draws must set their own.
        gl20.glBlendFunc(GL_SRC_ALPHA, GL_ONE);

        // получаем приращение по Z при рендере
        float z = MainActivity.scaleY(20);
        // No array is enabled for depth, so this single value applies to every point.
        gl20.glVertexAttrib1f(attributes.particleSize, z);

        // биндим текстуру на нулевой текстурный канал (она 2D)
        gl20.glActiveTexture(GL_TEXTURE0);
        gl20.glBindTexture(GL_TEXTURE_2D, textureId);
        gl20.glUniform1i(uniforms.sampler, 0);

        // привязывает целевой буфер для скликивания в вертексный
        gl20.glBindBuffer(GL_ARRAY_BUFFER, bufferIds.get(0));

        gl20.glEnableVertexAttribArray(attributes.geometricCoord);
        // Stride is 28 bytes: position at offset 0, life at 12 and colour at 16, matching the
        // layout written in update.
        gl20.glVertexAttribPointer(attributes.geometricCoord, 3, GL_FLOAT, false, 4 * 7, 0);

        gl20.glEnableVertexAttribArray(attributes.lifeTime);
        gl20.glVertexAttribPointer(attributes.lifeTime, 1, GL_FLOAT, false, 4 * 7, 3 * 4);

        gl20.glEnableVertexAttribArray(attributes.particleColor);
        gl20.glVertexAttribPointer(attributes.particleColor, 3, GL_FLOAT, false, 4 * 7, 4 * 4);

        // отрисовываем в открытом буфере примитивы
        gl20.glDrawArrays(GL_POINTS, 0, particleCount);

        gl20.glDisableVertexAttribArray(attributes.geometricCoord);
        gl20.glDisableVertexAttribArray(attributes.lifeTime);
        gl20.glDisableVertexAttribArray(attributes.particleColor);
    }
}
