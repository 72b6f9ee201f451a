/*
 * Checks that ServiceLoaders yields exactly one main dispatcher factory, the Android one, and
 * exactly one coroutine exception handler.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceLoadersTest {

    @Test
    public void yieldsTheAndroidMainDispatcherFactoryAndExceptionHandler() {
        Iterator factories = ServiceLoaders.loadMainDispatcherFactories();
        MainDispatcherFactory factory = (MainDispatcherFactory) factories.next();
        assertTrue(factory instanceof AndroidDispatcherFactory);
        // A false hasNext after the first element means exactly one factory was found.
        assertFalse(factories.hasNext());

        Iterator handlers = ServiceLoaders.loadExceptionHandlers();
        assertTrue(handlers.next() instanceof CoroutineExceptionHandler);
        assertFalse(handlers.hasNext());
    }
}
