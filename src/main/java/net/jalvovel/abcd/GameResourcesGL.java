/*
 * Holds the single shader program and quad sprite used for drawing, created from shader sources
 * stored in GameResources. load creates each object on the first call and rebuilds it in place on
 * later calls, so existing references stay valid. A caller binds the program's position attribute
 * with begin, draws with render and releases with end.
 */
package net.jalvovel.abcd;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.jalvovel.opengl.Program;
import net.jalvovel.opengl.android.GLProgramLocations;
import net.jalvovel.opengl.android.GLPrograms;
import net.jalvovel.opengl.android.GLShaders;

public class GameResourcesGL {

    private GLProgramGame programGame;
    private GLSprite sprite;

    public void load(GameResources res) {
        // Both shader sources are read from the stored texts, so they must already be loaded; a
        // missing one reaches the shader calls as null.
        if (programGame == null)
            programGame = GLProgramGame.create(res.getText("glsl/game.vert"), res.getText("glsl/game.frag"));
        else
            programGame.recover(res.getText("glsl/game.vert"), res.getText("glsl/game.frag"));
        if (sprite == null)
            sprite = new GLSprite();
        else
            sprite.recover();
    }

    public GLProgramGame getProgramGame() {
        return programGame;
    }

    public GLSprite getSprite() {
        return sprite;
    }

    public static final class GLProgramGame {

        /**
         * Replaced by recover with a newly linked program, so the id should be read again after a
         * rebuild rather than cached.
         */
        public int id;

        public final Attributes attributes = new Attributes();

        public final Uniforms uniforms = new Uniforms();

        private GLProgramGame(String vs, String fs) {
            recover(vs, fs);
        }

        public void recover(String vs, String fs) {
            // Compiles both shaders, links them and then fills the annotated location fields of
            // the two holder objects.
            id = GLPrograms.program(GLShaders.vertexShader(vs), GLShaders.fragmentShader(fs));
            GLProgramLocations.attributes(id, attributes);
            GLProgramLocations.uniforms(id, uniforms);
            // Uniforms can only be set on the program in use, so it is bound here and unbound with
            // 0 after setting them.
            GLES20.glUseProgram(id);
            // The sampler reads texture unit 0.
            if (uniforms.sampler >= 0)
                GLES20.glUniform1i(uniforms.sampler, 0);
            final float[] transform = new float[16];
            if (uniforms.transform >= 0) {
                // Identity scaled by 0.5 on x and y: the diagonal becomes 0.5, 0.5, 1, 1.
                Matrix.setIdentityM(transform, 0);
                Matrix.scaleM(transform, 0, 0.5f, 0.5f, 1);
                GLES20.glUniformMatrix4fv(uniforms.transform, 1, false, transform, 0);
            }
            GLES20.glUseProgram(0);
        }

        public static GLProgramGame create(String vs, String fs) {
            return new GLProgramGame(vs, fs);
        }

        public static class Uniforms {

            @Program.Uniform(required = true)
            public int transform;

            @Program.Uniform(required = false)
            public int desaturate;

            @Program.Uniform(required = true)
            public int sampler;
        }

        public static class Attributes {

            @Program.Attribute(required = true)
            public int position;
        }
    }

    /**
     * A quad of four 2D vertices in one GL buffer, drawn as a triangle strip. binding starts at
     * -1, so render and end do nothing until begin receives a location that is not negative.
     */
    public static final class GLSprite {

        private int vertexBuffer;
        private int binding = -1;

        private GLSprite() {
            recover();
        }

        public void recover() {
            final int buffers[] = new int[1];
            GLES20.glGenBuffers(1, buffers, 0);
            // Eight floats of four bytes each make 32 bytes; native byte order is used for data
            // handed to GL.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(8 * Float.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder());
            final FloatBuffer positions = buffer.asFloatBuffer();
            // Vertex order (-1,1), (-1,-1), (1,1), (1,-1) forms two triangles in a strip that
            // cover the square from -1 to 1.
            positions.put(-1);
            positions.put(1);
            positions.put(-1);
            positions.put(-1);
            positions.put(1);
            positions.put(1);
            positions.put(1);
            positions.put(-1);
            buffer.rewind();
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity(), buffer, GLES20.GL_STATIC_DRAW);
            // Unbinding after the upload leaves no array buffer bound for unrelated code.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            vertexBuffer = buffers[0];
        }

        public void begin(int position) {
            this.binding = position;
            if (binding >= 0) {
                GLES20.glEnableVertexAttribArray(binding);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
                // Two floats per vertex, packed with no stride, starting at offset 0. The pointer
                // keeps referring to the buffer after it is unbound on the next line.
                GLES20.glVertexAttribPointer(binding, 2, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            }
        }

        public void render() {
            if (binding >= 0) {
                // Four vertices as a strip draw two triangles.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        }

        public void end() {
            if (binding >= 0) {
                GLES20.glDisableVertexAttribArray(binding);
            }
        }
    }
}
