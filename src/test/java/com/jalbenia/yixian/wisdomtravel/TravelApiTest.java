/*
 * Calls HttpManager's requests directly, as the screens do, and checks the travel API's and IM
 * server's replies. Each call gets an HttpSubscriber from a Reply, which is both the result
 * callback and a lifecycle owner held at RESUMED. await then polls until onSuccess or onError has
 * filled the Reply. The tests cover list filtering and paging, reading back an uploaded image, a
 * refused application with the server's code, and the PaaS token that lets ConnectService connect
 * the IM SDK.
 */
package com.jalbenia.yixian.wisdomtravel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import com.google.gson.Gson;
import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.yixian.wisdomtravel.app.AppConfigKt;
import com.jalbenia.yixian.wisdomtravel.bean.BannerBean;
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean;
import com.jalbenia.yixian.wisdomtravel.bean.ImgUpBean;
import com.jalbenia.yixian.wisdomtravel.bean.RaiderBean;
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean;
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerReportBean;
import com.jalbenia.yixian.wisdomtravel.bean.WeatherBean;
import com.jalbenia.yixian.wisdomtravel.bean.im.PaaSTokenBean;
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber;
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack;
import com.jalbenia.yixian.wisdomtravel.receiver.ConnectService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

import testutil.AppTest;
import testutil.Await;
import testutil.ImServer;
import testutil.TravelApi;

/** HttpManager against the travel API stand-in, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class TravelApiTest extends AppTest {

    /** What one request gave: the bean, or the error's code and message. */
    static final class Reply<T> implements OnResultCallBack<T>, LifecycleOwner {
        /**
         * The Reply's own registry, handed to every subscriber it creates. The constructor marks
         * it RESUMED before any subscriber exists.
         */
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        T bean;
        /**
         * Boxed, so null means no error has arrived; await uses it together with bean.
         */
        Integer code;
        String message;

        Reply() {
            lifecycle.markState(Lifecycle.State.RESUMED);
        }

        /**
         * A fresh subscriber over this Reply's lifecycle. One Reply serves one request, since
         * await stops at the first result.
         */
        HttpSubscriber<T> subscriber() {
            return new HttpSubscriber<>(this, lifecycle);
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public void onSuccess(T t) {
            bean = t;
        }

        @Override
        public void onError(int code, String errorMsg) {
            this.code = code;
            message = errorMsg;
        }

        /**
         * Polls until either callback has run. A success that delivers a null bean would not end
         * the wait.
         */
        Reply<T> await() {
            Await.until(() -> bean != null || code != null);
            return this;
        }
    }

    @Test
    public void listsComeBackFilteredAndPagedAndParseIntoTheirBeans() throws Exception {
        Reply<ViewPointBean> spots = new Reply<>();
        // With the keyword lake, exactly one spot comes back.
        HttpManager.INSTANCE.getViewPoint(spots.subscriber(), 1, 1, 10, "lake");
        assertEquals(1, spots.await().bean.getData().size());
        assertEquals("Hongcun Lake", spots.bean.getData().get(0).getTitle());

        // twelve raiders in all; the second page of five in time order starts with the sixth newest
        JSONArray more = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            more.put(new JSONObject().put("id", "x" + i).put("strategyTitle", "Raider " + i).put("createDate", 1800000000000L + i));
        }
        TravelApi.add("strategies", more);
        Reply<RaiderBean> raiders = new Reply<>();
        // Page size 5, page 2. Newest first, page one is x9 to x5, so page two is x4, x3, x2, x1,
        // then s2, the newest of the three raiders already present.
        HttpManager.INSTANCE.raiderTour(raiders.subscriber(), 5, 2, "3");
        assertEquals(5, raiders.await().bean.getData().size());
        assertEquals("x4", raiders.bean.getData().get(0).getId());
        assertEquals("s2", raiders.bean.getData().get(4).getId());

        Reply<WeatherBean> weather = new Reply<>();
        HttpManager.INSTANCE.getWeatherInfo(weather.subscriber(), 231);
        // The first weather entry holds current temperature 18 and day condition 晴.
        assertEquals("18", weather.await().bean.getData().get(0).getNowTemp());
        assertEquals("晴", weather.bean.getData().get(0).getTodayTemp().getDayCondition());

        Reply<BannerBean> banners = new Reply<>();
        HttpManager.INSTANCE.getBannerData(banners.subscriber(), "_ADV_LOOP", "WEB");
        // Two loop banners come back for the web channel, the first linking to the spring banner
        // page.
        assertEquals(2, banners.await().bean.getData().size());
        assertEquals("https://travel.example/#/bannerSpring", banners.bean.getData().get(0).getHref());
    }

    @Test
    public void anUploadedImageIsServedAtTheFileAddressTheScreensBuild() throws Exception {
        // 3000 seeded random bytes, so the served file can be compared byte for byte.
        byte[] picture = new byte[3000];
        new Random(7).nextBytes(picture);
        File file = new File(app.getCacheDir(), "crop.jpg");
        Files.write(file.toPath(), picture);
        Reply<ImgUpBean> upload = new Reply<>();
        HttpManager.INSTANCE.upImg(upload.subscriber(), file.getPath());

        // The upload's data, a resource code, is put into a list item the way list JSON carries
        // it. isImgNull then builds the same address the screens show.
        CityPicBean.DataBean item = new Gson().fromJson(
                new JSONObject().put("resourceCode", upload.await().bean.getData()).toString(), CityPicBean.DataBean.class);
        String address = AppConfigKt.isImgNull(item);
        assertTrue(address.startsWith(TravelApi.url()));
        try (InputStream in = new URL(address).openStream()) {
            assertArrayEquals(picture, readAll(in));
        }
    }

    @Test
    public void anIncompleteApplicationIsRefusedWithTheServersCode() throws Exception {
        HashMap<String, Object> application = new HashMap<>();
        application.put("name", "Li Lei");
        application.put("accountUserId", "u9");
        Reply<VolunteerReportBean> report = new Reply<>();
        // Only name and account user id are sent. The server must refuse with 400 and a message
        // starting 申请信息不完整, and store no volunteer.
        HttpManager.INSTANCE.reportVolunteer(report.subscriber(), new HashMap<>(application));
        assertEquals(Integer.valueOf(400), report.await().code);
        assertTrue(report.message, report.message.startsWith("申请信息不完整"));
        assertEquals(0, TravelApi.state().getJSONArray("volunteers").length());
    }

    @Test
    public void thePaasTokenConnectsTheSdkToTheImStandIn() {
        ImServer.createUser("im5", "Han Meimei", "13800000005");
        Reply<PaaSTokenBean> token = new Reply<>();
        HttpManager.INSTANCE.getPassToken(token.subscriber(), "im5");
        // The token is set in HttpManager and saved through PaaSTokenUtils, and a user with the
        // same id is saved. All this happens before ConnectService starts, which must then connect
        // the IM socket.
        HttpManager.INSTANCE.setPassToken(token.await().bean.getData());
        PaaSTokenUtils.saveTokenData();
        QBUser user = new QBUser();
        user.setId("im5");
        SharedPreferencesUtil.saveQbUser(user);
        Robolectric.buildService(ConnectService.class).create().startCommand(0, 1);
        Await.until(() -> QBChatService.getInstance().isSocketConnected());

        Reply<PaaSTokenBean> unknown = new Reply<>();
        // A token for an unknown user is refused with 404.
        HttpManager.INSTANCE.getPassToken(unknown.subscriber(), "nobody");
        assertEquals(Integer.valueOf(404), unknown.await().code);
    }

    /**
     * Reads until read returns no more bytes. A stream returns -1 at its end, and 0 only for an
     * empty buffer, which this 4096-byte one never is.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
