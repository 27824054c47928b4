package phone;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the phone stand-in: there is no GPU, so libGDX's check for OpenGL ES 2.0, which goes
 * through EGL, is answered yes. Phone hands libGDX the do-nothing GL instead.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
