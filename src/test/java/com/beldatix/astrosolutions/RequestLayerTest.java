/*
 * Sends Retrofit calls through RequestHandler against the stub server under each cache policy, and
 * drives the retry queue in APIQueueManager. `Rec` records a listener's last result, its failure
 * code and how many callbacks it received. With that record, a request that was never answered is
 * told apart from one that failed. The first test covers fetching and caching, cache-only reads,
 * falling back to the cache when the server is down, and the age rules online and offline. The
 * second covers duplicate suppression and failures that are not retried. It also covers connection
 * failures, which are resent once a server is back on the same port.
 */
package com.beldatix.astrosolutions;

import static com.beldatix.astrosolutions.utility.constant.IAppConstant.IAPIQueue.CachePolicy.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.beldatix.astrosolutions.database.model.PreshanKundliResponse;
import com.beldatix.astrosolutions.network.APIQueueManager;
import com.beldatix.astrosolutions.network.CacheManager;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.RequestGenerator;
import com.beldatix.astrosolutions.network.RequestHandler;
import com.beldatix.astrosolutions.network.Requests.UserDataModuleRequests;
import com.beldatix.astrosolutions.utility.constant.IAppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiStubServer;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * `code` starts at -1, so a value still at -1 after a callback means no failure was reported;
     * `calls` counts both kinds of callback.
     */
    static class Rec implements DataResponseListener {
        Object ok;
        int code = -1, calls;

        public void onfailure(int c, Object r, String m) {
            code = c;
            calls++;
        }

        public void onSuccess(Object r) {
            ok = r;
            calls++;
        }
    }

    private static Rec send(IAppConstant.IAPIQueue.CachePolicy policy, Call<?> call) {
        Rec rec = new Rec();
        RequestHandler.getSharedInstance().makeRequest(rec, policy, call, 60000, null);
        return rec;
    }

    private static UserDataModuleRequests api() {
        return RequestGenerator.createPKRequest(UserDataModuleRequests.class);
    }

    private static long count(ApiStubServer server, String request) {
        return server.state().getAsJsonArray("requests").asList().stream()
                .filter(r -> r.getAsString().equals(request)).count();
    }

    @Test
    public void responseIsCachedAndServedFromTheFileCache() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        CacheManager cache = CacheManager.getSharedInstance();
        Call<PreshanKundliResponse> call = api().getAllPreshan("eng");
        // The request URL is the cache key that `read` looks entries up by.
        String url = call.request().url().toString();

        Rec fetched = send(GET_DATA_FROM_URL_IF_FAIL_GET_DATA_FROM_CACHE, call);
        TestSupport.idleUntil(() -> fetched.ok != null);
        assertEquals(5, ((PreshanKundliResponse) fetched.ok).getQuestionsList().size());
        // The cache is written separately from the success callback, so the test waits for the
        // entry itself to appear.
        TestSupport.idleUntil(() -> read(cache, url, 60000) != null);
        assertTrue(read(cache, url, 60000).contains("When will I get married?"));
        // A three-byte character across the first 1024-byte boundary reads back whole.
        String wide = "{\"price\":\"" + "a".repeat(1013) + "\u20b9 249\"}";
        // The suffix makes a separate cache key, so this entry does not overwrite the fetched
        // response.
        cache.cacheJSONToDisk(wide, url + "&wide", context);
        assertEquals(wide, read(cache, url + "&wide", 60000));

        Rec cached = send(GET_DATA_FROM_CACHE_ONLY, api().getAllPreshan("eng"));
        TestSupport.idleUntil(() -> cached.calls > 0);
        // A cache-only request hands back the raw cached string, not a parsed response object.
        assertTrue(((String) cached.ok).contains("When will I get married?"));

        server.stop();
        Rec fallback = send(GET_DATA_FROM_URL_IF_FAIL_GET_DATA_FROM_CACHE, api().getAllPreshan("eng"));
        TestSupport.idleUntil(() -> fallback.calls > 0);
        // With the server stopped, the fallback reports no failure and returns the same string the
        // cache served.
        assertEquals(-1, fallback.code);
        assertEquals(cached.ok, fallback.ok);
        // The fallback rewrites the entry on the serial executor; wait for it before clearing.
        boolean[] written = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> written[0] = true);
        TestSupport.idleUntil(() -> written[0]);

        // Online, an entry older than the given age is not served; offline it is, at any age.
        assertNull(read(cache, url, 0));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the cache treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(cached.ok, read(cache, url, 0));
        cache.clearJSONCache(context);
        // Clearing runs in the background, so the test waits until the entry is gone rather than
        // checking at once.
        TestSupport.idleUntil(() -> read(cache, url, 0) == null);
    }

    private static String read(CacheManager cache, String url, long age) {
        try {
            return cache.getCachedDataForRequest(url, age, RuntimeEnvironment.getApplication());
        } catch (java.io.FileNotFoundException e) {
            return null; // removed by a background clear between the check and the read
        } catch (Exception e) {
            // Any other exception fails the test with the original cause attached.
            throw new AssertionError(e);
        }
    }

    @Test
    public void queueDropsDuplicatesAndRetriesOnlyConnectionFailures() throws Exception {
        ApiStubServer server = TestSupport.startServer();
        Rec first = send(GET_DATA_FROM_URL_ONLY, api().getAllPreshan("eng"));
        // The same call is sent again before the first completes; the duplicate never gets a
        // callback and only one request reaches the server.
        Rec duplicate = send(GET_DATA_FROM_URL_ONLY, api().getAllPreshan("eng"));
        TestSupport.idleUntil(() -> first.ok != null);
        // An extra idle gives a late callback for the duplicate time to show before the
        // assertions.
        TestSupport.idle();
        assertEquals(0, duplicate.calls);
        assertEquals(1, count(server, "GET /pk/v1.0/questions"));

        Rec missing = send(GET_DATA_FROM_URL_ONLY, api().getAnswer("eng", "999", "1"));
        TestSupport.idleUntil(() -> missing.calls > 0);
        // An HTTP error comes back through `onfailure` with its status code.
        assertEquals(404, missing.code);

        // The port is kept so that a restarted server answers at the same base URL the request
        // generator was built with.
        int port = server.getPort();
        server.stop();
        Rec offline = send(NO_CACHING_POLICY, api().getAnswer("eng", "101", "1"));
        TestSupport.idleUntil(() -> offline.calls > 0);
        // A connection failure is reported with code 0, which is the kind of failure kept for
        // retry.
        assertEquals(0, offline.code);

        ApiStubServer back = new ApiStubServer().start(port);
        APIQueueManager.getSharedInstance().doProcessFailedQueue();
        TestSupport.idleUntil(() -> offline.ok != null);
        TestSupport.idle();
        // The fresh server logs a single answer request: the offline one was resent, while the
        // earlier 404 was not.
        assertEquals(1, count(back, "GET /pk/v1.0/answer"));

        // Failed requests handed back through flushFailedQueueAndAddToWQ are sent again as well.
        back.stop();
        Rec again = send(NO_CACHING_POLICY, api().getAnswer("eng", "102", "1"));
        TestSupport.idleUntil(() -> again.calls > 0);
        ApiStubServer third = new ApiStubServer().start(port);
        // A third server on the same port receives the queued request once the failed queue is
        // moved back to the working queue.
        APIQueueManager.getSharedInstance().flushFailedQueueAndAddToWQ();
        TestSupport.idleUntil(() -> again.ok != null);
        third.stop();
    }
}
