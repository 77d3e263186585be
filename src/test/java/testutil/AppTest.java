package testutil;

import android.app.Application;

import com.jalbenia.im.core.WMClient;
import com.jalbenia.yixian.wisdomtravel.HttpManager;
import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Base of the app's tests: the application is created only after the SDK's singletons from earlier
 * tests are cleared, so each test starts the app as a fresh start does, with both stand-ins running
 * from their data files and the app's settings pointing at them (the IM SDK's addresses, travelApiUrl).
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    protected Application app;

    @Before
    public void startApp() {
        Sdk.clearSingletons();
        ImServer.reset();
        TravelApi.reset();
        String api = TravelApi.url();
        app = RuntimeEnvironment.getApplication();
        AppConfigKt.setTravelApiUrl(api);
        HttpManager.INSTANCE.getOutInstance();
        WMClient.getInstance().setServiceInfo(ImServer.url(), ImServer.url(), ImServer.url());
    }
}
