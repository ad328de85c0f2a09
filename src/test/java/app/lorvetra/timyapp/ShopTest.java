/*
 * Base class for the Robolectric tests. Before each test it starts the ShopServer once for the
 * whole run, points RetrofitProvider at it through the system property, and registers Picasso's
 * provider. await runs the main looper while it polls, so replies that Retrofit posts there get
 * delivered.
 */
package app.lorvetra.timyapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.ShopServer;

/**
 * Runs the tests under Robolectric with the shop API stand-in, started once on a free port of
 * 127.0.0.1 before the app's first call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected static ShopServer shop;

    @Before
    public void startShop() throws IOException {
        // Static and started only once, because RetrofitProvider keeps the first base URL it
        // reads; port 0 lets the system pick a free port.
        if (shop == null) {
            shop = new ShopServer(0);
            System.setProperty("timyapp.base.url", shop.getBaseUrl());
        }
        // Registered under the app's authority so Picasso.get() finds a context.
        Robolectric.setupContentProvider(PicassoProvider.class, "app.lorvetra.timyapp.com.squareup.picasso");
    }

    /**
     * Runs the main looper until the condition holds; the stand-in answers on other threads.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is ten seconds; fail throws AssertionError, which ends the loop.
        final long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
