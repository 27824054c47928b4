/*
 * A GL20 that draws nothing, built as a proxy over GL20 and GL10: unlike a real driver, it reports
 * shaders compiled, programs linked and frame buffers complete, and numbers new objects from one
 * counter.
 */
package phone;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Part of the phone stand-in: a GL that draws nothing. It answers 0, false or null, except where
 * libGDX needs an answer to go on: new handles, shaders that compile and link, texture units, a
 * complete frame buffer and non-null strings.
 */
final class NoGL {

    static GL20 create() {
        final int[] handles = {0};
        return (GL20) Proxy.newProxyInstance(NoGL.class.getClassLoader(), new Class<?>[]{GL20.class, GL10.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    Class<?> type = method.getReturnType();
                    if (name.startsWith("glGen") && args != null && args.length == 2 && args[1] instanceof IntBuffer) {
                        IntBuffer buffer = (IntBuffer) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++)
                            buffer.put(buffer.position() + i, ++handles[0]);
                    } else if ((name.equals("glGetShaderiv") && (Integer) args[1] == GL20.GL_COMPILE_STATUS)
                            || (name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS)) {
                        ((IntBuffer) args[2]).put(0, 1);
                    } else if (name.equals("glGetIntegerv") && (Integer) args[0] == GL20.GL_MAX_TEXTURE_IMAGE_UNITS) {
                        ((IntBuffer) args[1]).put(0, 16);
                    }
                    if (name.startsWith("glGen") || name.equals("glCreateShader") || name.equals("glCreateProgram"))
                        return type == int.class ? ++handles[0] : null;
                    if (name.equals("glCheckFramebufferStatus"))
                        return GL20.GL_FRAMEBUFFER_COMPLETE;
                    if (type == String.class)
                        return name.equals("glGetString") ? "OpenGL ES 2.0" : "";
                    return defaultValue(type);
                });
    }

    private static Object defaultValue(Class<?> type) {
        if (type == int.class) return 0;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return null;
    }

    private NoGL() {
    }
}
