package testutil;

import android.app.Application;
import android.support.v4.content.FileProvider;

import com.jalbenia.im.core.WMClient;
import com.jalbenia.yixian.wisdomtravel.HttpManager;
import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;

import java.lang.reflect.Field;
import java.util.Map;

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
    public void startApp() throws Exception {
        Sdk.clearSingletons();
        // FileProvider keeps the first test's cache folders for good; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ImServer.reset();
        TravelApi.reset();
        String api = TravelApi.url();
        app = RuntimeEnvironment.getApplication();
        AppConfigKt.setTravelApiUrl(api);
        HttpManager.INSTANCE.getOutInstance();
        WMClient.getInstance().setServiceInfo(ImServer.url(), ImServer.url(), ImServer.url());
    }
}
