package cn.cytara.word.notes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * JQApplication's static initializer loads privevio-lib itself. A JVM binds a native library to
 * one class loader, and Robolectric gives each test configuration its own; so in the sandbox the
 * library is left to NativeUtils, which AppTestRunner loads once for all sandboxes.
 */
@Implements(className = "org.privevio.activity.JQApplication", isInAndroidSdk = false)
public class ShadowJQApplication {

    @Implementation
    protected static void __staticInitializer__() {
        try {
            Class.forName("org.privevio.lib.utils.NativeUtils");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
