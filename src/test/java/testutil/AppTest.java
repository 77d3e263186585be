package testutil;

import android.app.Application;

import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Base of the app's tests: the application is created only after the SDK's singletons from earlier
 * tests are cleared, so each test starts the app as a fresh start does; the app's API is the local
 * TravelApi.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    protected Application app;

    @Before
    public void startApp() {
        Sdk.clearSingletons();
        TravelApi.reset();
        String api = TravelApi.url();
        app = RuntimeEnvironment.getApplication();
        AppConfigKt.setTravelApiUrl(api);
        AppConfigKt.setAppUpdateUrl(api + "anonVerify/account/appVersions/newDetails");
    }
}
