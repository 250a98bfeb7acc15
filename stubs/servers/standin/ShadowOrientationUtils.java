/*
 * Stand-in for the engine's native side of OrientationUtils (the Cocos2d-x C++, not here): a
 * Robolectric shadow, registered in src/test/resources/robolectric.properties, that records the
 * width and height each native call was handed.
 */
package standin;

import com.torvavio.tw.bbvegasj.utils.OrientationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(OrientationUtils.class)
public class ShadowOrientationUtils {

    /** The last native call, as "portrait 320x470" or "landscape 470x320"; null before any. */
    public static String lastNativeCall;

    @Implementation
    protected static void nativeOrientationPortrait(int width, int height) {
        lastNativeCall = "portrait " + width + "x" + height;
    }

    @Implementation
    protected static void nativeOrientationLandscape(int width, int height) {
        lastNativeCall = "landscape " + width + "x" + height;
    }

    @Resetter
    public static void reset() {
        lastNativeCall = null;
    }
}
