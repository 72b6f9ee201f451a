/*
 * Each method returns an iterator over one newly built Android implementation, so every call
 * yields a new instance; any construction failure is rethrown as ServiceConfigurationError, the
 * error type ServiceLoader itself reports.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Supplies the Android service implementations directly instead of discovering them at runtime.
 */
public final class ServiceLoaders {
    /**
     * The raw Iterator holds exactly one CoroutineExceptionHandler.
     */
    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.<CoroutineExceptionHandler>asList(new AndroidExceptionPreHandler()).iterator();
        } catch (Throwable cause) {
            // Any Throwable, Errors included, is kept as the cause and its message reused.
            throw new ServiceConfigurationError(cause.getMessage(), cause);
        }
    }

    public static Iterator loadMainDispatcherFactories() {
        try {
            // A single-element list, so callers choosing among factories only see this one.
            return Arrays.<MainDispatcherFactory>asList(new AndroidDispatcherFactory()).iterator();
        } catch (Throwable cause) {
            throw new ServiceConfigurationError(cause.getMessage(), cause);
        }
    }
}
