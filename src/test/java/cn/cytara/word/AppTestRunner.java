package cn.cytara.word;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for every test: the NativeUtils classes are loaded once by the JVM's own class
 * loader, so the stand-in libraries (os-lib, privevio-lib) they load are bound once and every sandbox
 * shares them.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("cc.norsavio.oslib.utils.NativeUtils")
                .doNotAcquireClass("com.telririx.doclib.utils.NativeUtils")
                .doNotAcquireClass("org.privevio.lib.utils.NativeUtils")
                .build();
    }
}
