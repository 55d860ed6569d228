package com.beldatix.astrosolutions;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldatix.astrosolutions.network.APIQueueManager;
import com.beldatix.astrosolutions.network.CacheManager;
import com.beldatix.astrosolutions.network.NetworkConnector;
import com.beldatix.astrosolutions.network.RequestGenerator;
import com.beldatix.astrosolutions.network.RequestHandler;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

/**
 * Starts the API stand-in for a test, points the app at it and runs the main looper until
 * replies have arrived.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A fresh server, and fresh request-layer singletons, so no request of an earlier test is
     * still queued.
     */
    public static ApiStubServer startServer() {
        ApiStubServer server;
        try {
            server = new ApiStubServer().start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(RequestGenerator.API_HOST_PROPERTY, server.baseUrl());
        for (Class<?> type : new Class<?>[]{APIQueueManager.class, RequestHandler.class, NetworkConnector.class,
                UserDataNetworkService.class, CacheManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }
}
