package com.app.model;

import com.game.engine.camera.Camera;
import com.game.engine.shader.ShaderCache;
import com.a.a.at.MatrixMath;
import com.game.engine.common.GameData;
import com.game.engine.common.Geometry;
import com.game.engine.common.Geometry.Point3;
import com.a.a.be.TextureCache;
import com.aldemex.velraro.MainActivity;
import com.aldemex.velraro.OpenGL.AndroidGL20;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import static android.opengl.GLES20.GL_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_DYNAMIC_DRAW;
import static android.opengl.GLES20.GL_ELEMENT_ARRAY_BUFFER;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_STATIC_DRAW;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.GL_UNSIGNED_SHORT;

/**
 * Класс модели для отображения спрайта.
 */
public class SpriteModel implements GameData {

    /** Цвет модели. */
    Point3 modelColor = new Point3();

    /**
     * Настройки шейдера отрисовки вершин.
     */
    Frame shaderUniforms = new Frame();
    Box shaderAttributes = new Box();

    /** Результирующая матрица преобразования. */
    float[] combinedMatrix = new float[16];

    /** Матрица мирового преобразования. */
    float[] worldMatrix = new float[16];

    /** Контейнеры идентификаторов вертексного и индексного буферов. */
    IntBuffer vertexBufferHolder = MainActivity.newIntBuffer();
    IntBuffer indexBufferHolder = MainActivity.newIntBuffer();

    /** Буферы для хранения матрицы. */
    FloatBuffer modelBuffer = MainActivity.newFloatBuffer(64);
    /**
     * 64 is 16 floats at 4 bytes, one 4x4 matrix.
     */
    FloatBuffer cameraBuffer = MainActivity.newFloatBuffer(64);

    /** Точки позиции. */
    float[] vertices;
    /**
     * Five floats per vertex: x, y, z, u, v.
     */
    FloatBuffer vertexBuffer;
    ShortBuffer indexBuffer;
    int vertexBufferId;
    int indexBufferId;

    /** Количество вершин и фигур. */
    int vertexCount;
    int triangleCount;

    /** Идентификатор текстуры. */
    int textureId;

    /**
     * Идентификатор шейдера и его
     * наименование, по которому он ищется.
     */
    String shaderName;
    int programId;

    /** Прозрачность модели. */
    public float alpha;

    /**
     * Конструктор модели.
     * @param textureName - Имя текстуры.
     * @param shaderName - Имя шейдера.
     * @param size - Размеры спрайта.
     * @param cell - Позиция на текстуре.
     */
    public SpriteModel(String textureName, String shaderName, Geometry.Point2 size, Segment cell) {

        // получаем идентификатор текстуры
        textureId = TextureCache.getInstance().getTextureId(textureName);

        // запоминаем наименование шейдера
        this.shaderName = shaderName;
        programId = ShaderCache.getInstance().getProgramId(shaderName);

        shaderUniforms = ShaderCache.getInstance().getUniforms(shaderName);
        shaderAttributes = ShaderCache.getInstance().getAttributes(shaderName);

        Point2 texture = TextureCache.getInstance().getTextureInfo(textureName);

        // A single quad: 4 vertices, 2 triangles, 6 indices.
        triangleCount = 2;
        vertexCount = 4;
        vertices = new float[5 * vertexCount];

        // Vertices run top-left, top-right, bottom-right, bottom-left around the origin with y up.
        // A size of 50 x 60 puts the corners at ±25, ±30.
        vertices[0] = (float) -(size.x / 2);
        vertices[1] = (float) (size.y / 2);
        vertices[2] = 0.0f;
        // cell.start is the cell's corner in texture pixels, and cell.end is added to it, so
        // end holds the cell's width and height, not its far corner. Dividing by the texture size
        // maps the cell into 0..1.
        vertices[3] = cell.start.x / texture.x;
        vertices[4] = cell.start.y / texture.y;

        vertices[5] = (float) (size.x / 2);
        vertices[6] = (float) (size.y / 2);
        vertices[7] = 0.0f;
        vertices[8] = (cell.start.x + cell.end.x) / texture.x;
        vertices[9] = cell.start.y / texture.y;

        vertices[10] = (float) (size.x / 2);
        vertices[11] = (float) -(size.y / 2);
        vertices[12] = 0.0f;
        vertices[13] = (cell.start.x + cell.end.x) / texture.x;
        vertices[14] = (cell.start.y + cell.end.y) / texture.y;

        vertices[15] = (float) -(size.x / 2);
        vertices[16] = (float) -(size.y / 2);
        vertices[17] = 0.0f;
        vertices[18] = cell.start.x / texture.x;
        vertices[19] = (cell.start.y + cell.end.y) / texture.y;

        // упаковываем вершины в буфер
        vertexBuffer = MainActivity.toFloatBuffer(vertices);

        short[] indices = new short[3 * triangleCount];

        // Triangles (0, 2, 1) and (0, 3, 2) both wind counter-clockwise with y up, which is the
        // default front face.
        indices[0] = 0;
        indices[1] = 2;
        indices[2] = 1;
        indices[3] = 0;
        indices[4] = 3;
        indices[5] = 2;

        indexBuffer = MainActivity.toShortBuffer(indices);

        // создаем вертексный и индексный буферы
        AndroidGL20 gl = AndroidGL20.getInstance();

        // Vertex data uses GL_DYNAMIC_DRAW because resize re-uploads it. The indices never change
        // and use GL_STATIC_DRAW.
        gl.glGenBuffers(1, vertexBufferHolder);
        vertexBufferId = vertexBufferHolder.get(0);

        // привязывает целевой буфер для скликивания в вертексный
        gl.glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);
        // перекидывает вертексные данные в видеопамять
        gl.glBufferData(GL_ARRAY_BUFFER, vertexCount * 5 * 4, vertexBuffer, GL_DYNAMIC_DRAW);

        // The index buffer is 6 shorts, 12 bytes, matching GL_UNSIGNED_SHORT in draw.
        gl.glGenBuffers(1, indexBufferHolder);
        indexBufferId = indexBufferHolder.get(0);

        // привязывает целевой буфер для скликивания в индексный
        gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // перекидывает индексные данные в видеопамять
        gl.glBufferData(GL_ELEMENT_ARRAY_BUFFER, 3 * triangleCount * 2, indexBuffer, GL_STATIC_DRAW);

        // инициализируем единичную матрицу
        MatrixMath.getInstance().setIdentity(worldMatrix);

        // прозрачность по умолчанию
        alpha = 1.0f;
    }

    public void setTransform(float[] matrix) {
        MatrixMath.getInstance().copyMatrix(matrix, worldMatrix);
    }
    /**
     * Returns the live matrix, so changes made through it affect the model directly.
     */
    public float[] getTransform() { return worldMatrix; }

    /**
     * Изменяет размеры спрайта.
     * @param size - Новые размеры спрайта.
     */
    public void resize(Geometry.Point2 size) {

        // Only x and y of the corners change. z and the texture coordinates keep their values, and
        // the quad stays centred on the origin.
        vertices[0] = (float) -(size.x / 2);
        vertices[1] = (float) (size.y / 2);
        vertices[5] = (float) (size.x / 2);
        vertices[6] = (float) (size.y / 2);
        vertices[10] = (float) (size.x / 2);
        vertices[11] = (float) -(size.y / 2);
        vertices[15] = (float) -(size.x / 2);
        vertices[16] = (float) -(size.y / 2);

        // All 20 floats are re-uploaded, 80 bytes.
        MainActivity.copyToBuffer(vertices, vertexBuffer, vertices.length, 0);

        // привязывает целевой буфер для скликивания в вертексный
        AndroidGL20.getInstance().glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);
        // перекидывает вертексные данные в видеопамять
        AndroidGL20.getInstance().glBufferData(GL_ARRAY_BUFFER, vertexCount * 5 * 4, vertexBuffer, GL_DYNAMIC_DRAW);
    }

    /**
     * Задает координаты точки трансляции.
     * @param pos - Координаты точки трансляции.
     */
    public void translate(Point3 pos) {
        worldMatrix = MatrixMath.getInstance().setTranslation(worldMatrix, pos.x, pos.y, pos.z);
    }

    /**
     * Заливает цвет модели.
     */
    public void uploadColor() {

        // Only the "textsimple" shader receives the colour; with any other shader setColor has no
        // visible effect.
        if (shaderName.equals("textsimple"))
            AndroidGL20.getInstance().glUniform3f(shaderUniforms.textColor, modelColor.x, modelColor.y, modelColor.z);
    }

    /**
     * Устанавливает заданный цвет для модели.
     * @param color - Цвет модели.
     */
    public void setColor(Point3 color) {
        // Only uploadColor reads modelColor.
        modelColor.x = color.x;
        modelColor.y = color.y;
        modelColor.z = color.z;
    }

    /**
     * Рассчитывает результирующую матрицу как произведение
     * видовой матрицы камеры и мировой матрицы модели.
     */
    public void updateMatrix() {
        // получаем результирующую матрицу преобразования
        MatrixMath.getInstance().multiplyMatrices(Camera.getInstance().getViewMatrix(), worldMatrix, combinedMatrix);
    }

    /**
     * Копирует мировую матрицу в результирующую.
     */
    public void updateModel() {
        // получаем результирующую матрицу преобразования
        MatrixMath.getInstance().copyMatrix(worldMatrix, combinedMatrix);
    }

    /**
     * Отрисовывает на экране заданную модель в заданных координатах x-y.
     */
    public void draw() {

        // Sets no blend state; callers set it, as AnimatedSprite.draw does.
        AndroidGL20 gl = AndroidGL20.getInstance();

        // активируем программу шейдера
        gl.glUseProgram(programId);

        // биндим текстуру на нулевой текстурный канал (она 2D)
        gl.glActiveTexture(GL_TEXTURE0);
        gl.glBindTexture(GL_TEXTURE_2D, textureId);

        // передает униформные переменные в шейдер
        MainActivity.copyToBuffer(combinedMatrix, modelBuffer, 16, 0);
        // combinedMatrix starts as all zeros. updateMatrix or updateModel must run after each
        // transform change and before draw, or a stale or zero matrix is drawn.
        gl.glUniformMatrix4fv(shaderUniforms.modelview, 1, false, modelBuffer);

        // The projection is sent as it is; the camera view is in combinedMatrix only when
        // updateMatrix was used.
        cameraBuffer = Camera.getInstance().getProjectionBuffer();
        gl.glUniformMatrix4fv(shaderUniforms.projection, 1, false, cameraBuffer);
        gl.glUniform1f(shaderUniforms.alpha, alpha);

        // закрашиваем текст
        uploadColor();

        // привязывает целевой буфер для скликивания в вертексный
        gl.glBindBuffer(GL_ARRAY_BUFFER, vertexBufferId);

        gl.glEnableVertexAttribArray(shaderAttributes.geometricCoord);
        // Stride is 20 bytes: position at offset 0, texture coordinates at offset 12.
        gl.glVertexAttribPointer(shaderAttributes.geometricCoord, 3, GL_FLOAT, false, 5 * 4, 0);

        gl.glEnableVertexAttribArray(shaderAttributes.textureCoord);
        gl.glVertexAttribPointer(shaderAttributes.textureCoord, 2, GL_FLOAT, false, 5 * 4, 3 * 4);

        // привязывает целевой буфер для скликивания в индексный
        gl.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        // отрисовываем в открытом буфере треугольники
        gl.glDrawElements(GL_TRIANGLES, 3 * triangleCount, GL_UNSIGNED_SHORT, 0);

        gl.glDisableVertexAttribArray(shaderAttributes.geometricCoord);
        gl.glDisableVertexAttribArray(shaderAttributes.textureCoord);
    }

    /**
     * Освобождает системные ресурсы.
     */
    public void dispose() {
        // Only the two buffers are freed; the texture and program are not deleted here.
        AndroidGL20.getInstance().glDeleteBuffers(1, vertexBufferHolder);
        AndroidGL20.getInstance().glDeleteBuffers(1, indexBufferHolder);
    }
}
