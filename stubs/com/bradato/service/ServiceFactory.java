// Stand-in for the platform (not the real implementation): hands out the platform's client services.
package com.bradato.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.IngestionHistoryApi;
import com.bradato.sdk.client.MemoryIngestionHistory;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.error.ConfigurationError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client services: a new {@link SearchClient} on every call (each has its own workflow); one shared
 * instance of any other service class ({@link IngestionHistoryApi} is a {@link MemoryIngestionHistory}).
 * {@link #reset()} (called when a platform instance starts) forgets the shared instances.
 */
public final class ServiceFactory {

    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = Map.of(IngestionHistoryApi.class, MemoryIngestionHistory.class);
    private static final Map<Class<?>, Object> SHARED = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) throws BradatoException {
        if (type == SearchClient.class) {
            return type.cast(new SearchClient());
        }
        Object service = SHARED.get(type);
        if (service == null) {
            Class<?> impl = IMPLEMENTATIONS.getOrDefault(type, type);
            try {
                service = impl.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new BradatoException(ConfigurationError.CLASS_NOT_FOUND, e, "No service of type %s", type.getName());
            }
            Object earlier = SHARED.putIfAbsent(type, service);
            if (earlier != null) {
                service = earlier;
            }
        }
        return type.cast(service);
    }

    /** Forgets the shared services. */
    public static void reset() {
        SHARED.clear();
    }
}
