/*
 * Tests the app's Retrofit and OkHttp layer and the maintenance screen under Robolectric. Custom
 * clients and services come from ApiManager's Retrofit through newBuilder, so a test can swap the
 * DNS or base URL, or add an interceptor, while keeping the app's own setup. result enqueues a
 * call with a recording callback, waits, and returns what the callback saw. Maintenance is
 * switched on with the api.maintenance system property, which is always cleared in finally so
 * later tests see a working server.
 */
package pt.android.fcporto.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import pt.android.fcporto.AppTestRunner;
import pt.android.fcporto.BaseModel;
import pt.android.fcporto.CommonClient;
import pt.android.fcporto.CommonWebService;
import pt.android.fcporto.Globals;
import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.api.ApiManager;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.maintenance.MaintenanceActivity;
import pt.android.fcporto.models.ErrorType;
import pt.android.fcporto.models.ResponseError;
import retrofit2.Call;
import retrofit2.http.GET;

/** The API layer (ApiManager, TargaryanCallback) and the maintenance screen. */
@RunWith(AppTestRunner.class)
public class ApiTest {

    /**
     * A path the server does not serve, used to get a 404 through the app's own Retrofit.
     */
    interface Unknown {
        @GET("nowhere")
        Call<BaseModel<Object>> get();
    }

    @Test
    public void everyRequestCarriesTheDeviceParameters() throws Exception {
        HttpUrl[] sent = new HttpUrl[1];
        // The recorded URL is expected to already carry the device parameters. Interceptors added
        // through newBuilder run after the client's existing ones.
        service(client().addInterceptor(chain -> {
            sent[0] = chain.request().url();
            return chain.proceed(chain.request());
        }).build(), Globals.API_BASE_URL).getStatus().execute();
        assertEquals("en", sent[0].queryParameter("locale"));
        assertEquals("pt.android.fcporto", sent[0].queryParameter("bundle"));
        assertEquals("205", sent[0].queryParameter("bundle_version"));
        assertEquals("Android", sent[0].queryParameter("operating_system_type"));
        assertEquals("35", sent[0].queryParameter("operating_system_version"));
        assertEquals("mdpi", sent[0].queryParameter("scale"));
        assertTrue(sent[0].queryParameter("model").length() > 0);
    }

    @Test
    public void callbackSortsAnswersByStatus() throws Exception {
        // Every case goes through result, so each call is asynchronous and gets its own wait. A
        // true done with a null error means onSuccess ran.
        Result<?> ok = result(CommonClient.getInstance().getStatus());
        assertTrue(ok.done && ok.error == null);

        // Logging out with a token the server does not know is expected to give UNAUTHORIZED with
        // server code 11.
        ResponseError unauthorized = result(CommonClient.getInstance().doLogout("wrong-token")).error;
        assertEquals(ErrorType.UNAUTHORIZED, unauthorized.getErrorType());
        assertEquals("11", unauthorized.getError().getCode());

        // Built from the app's Retrofit, so the call reaches the configured base URL on an unknown
        // path; a 404 is expected to map to CLIENT_SIDE, not to a bad request.
        ResponseError notFound = result(ApiManager.getRetrofit().create(Unknown.class).get()).error;
        assertEquals(ErrorType.CLIENT_SIDE, notFound.getErrorType());
        assertEquals(Long.valueOf(404), notFound.getHttpStatusCode());
        assertFalse(notFound.isBadRequest());

        // A DNS that always throws UnknownHostException is expected to map to NETWORK. A refused
        // local connection maps to GENERIC. Together they show the callback tells name-resolution
        // failures apart from other I/O failures.
        OkHttpClient offline = client().dns(host -> {
            throw new UnknownHostException(host);
        }).build();
        assertEquals(ErrorType.NETWORK, result(service(offline, "http://api.example/").getStatus()).error.getErrorType());
        assertEquals(ErrorType.GENERIC, result(service(client().build(), "http://127.0.0.1:1/").getStatus()).error.getErrorType());

        // With maintenance on, neither onSuccess nor onFailure is expected to run, so done stays
        // false.
        System.setProperty("api.maintenance", "true");
        try {
            Result<?> maintenance = result(CommonClient.getInstance().getStatus());
            assertFalse(maintenance.done);
        } finally {
            System.clearProperty("api.maintenance");
        }
    }

    @Test
    public void maintenanceOpensFromAnyScreenAndLeavesWhenBack() throws Exception {
        // Declared outside the try so that the second half, run after maintenance is cleared, can
        // tap the same screen.
        MaintenanceActivity screen;
        System.setProperty("api.maintenance", "true");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.settle(1000);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MaintenanceActivity.class.getName(), intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().get();
            assertEquals("Scheduled maintenance", ((TextView) screen.findViewById(R.id.maintenance_title)).getText().toString());
            screen.findViewById(R.id.content_layout).performClick();
            Host.settle(1000);
            // The maintenance flipper is expected to show child 3 when a retry tap still finds the
            // server in maintenance.
            assertEquals(3, ((ViewFlipper) screen.findViewById(R.id.maintenance_view_flipper)).getDisplayedChild());
        } finally {
            System.clearProperty("api.maintenance");
        }
        // With the property cleared, the same tap is expected to find the server back, start
        // MainActivity and finish the maintenance screen.
        screen.findViewById(R.id.content_layout).performClick();
        Host.settle(1000);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static OkHttpClient.Builder client() {
        // The cast holds only as long as ApiManager builds its Retrofit on an OkHttpClient.
        return ((OkHttpClient) ApiManager.getRetrofit().callFactory()).newBuilder();
    }

    private static CommonWebService service(OkHttpClient client, String baseUrl) {
        return ApiManager.getRetrofit().newBuilder().client(client).baseUrl(baseUrl).build().create(CommonWebService.class);
    }

    /**
     * The returned Result can still have done false if no callback arrived within the wait.
     */
    private static <T> Result<T> result(Call<T> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.enqueue(result);
        Host.settle(1000);
        return result;
    }

    /**
     * Records the outcome instead of asserting inside the callback, so the test thread reads done
     * and error after the wait. error stays null on success.
     */
    private static class Result<T> extends TargaryanCallback<T> {
        boolean done;
        ResponseError error;

        @Override
        public void onSuccess(T response) {
            done = true;
        }

        @Override
        public void onFailure(ResponseError error) {
            done = true;
            this.error = error;
        }
    }
}
