/*
 * Declares the server endpoints as a Retrofit interface, one method per call: login, image upload,
 * profile update, help alarm, IM contacts and PaaS token, home page content lists, volunteer
 * registration and sign-up, tour themes, routes, strategies and weather. Each method returns an
 * RxJava Observable that emits the response decoded into the named bean type. Because of this, the
 * HTTP request runs only when something subscribes, and an Observer such as HttpSubscriber in this
 * package can take the result. Paths carry no leading slash, so Retrofit resolves them relative to
 * the base URL of the Retrofit instance that creates this interface. That instance must also have
 * an RxJava call adapter for these return types.
 */
package com.jalbenia.yixian.wisdomtravel.http

import com.jalbenia.yixian.wisdomtravel.bean.ArBean
import com.jalbenia.yixian.wisdomtravel.bean.BannerBean
import com.jalbenia.yixian.wisdomtravel.bean.CityPicBean
import com.jalbenia.yixian.wisdomtravel.bean.ImgUpBean
import com.jalbenia.yixian.wisdomtravel.bean.IsVolunteerBean
import com.jalbenia.yixian.wisdomtravel.bean.ModifyVolunteerBean
import com.jalbenia.yixian.wisdomtravel.bean.RaiderBean
import com.jalbenia.yixian.wisdomtravel.bean.RouteMakeBean
import com.jalbenia.yixian.wisdomtravel.bean.ThemeBean
import com.jalbenia.yixian.wisdomtravel.bean.ViewPointBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerAcBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerBooleanBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerDetail
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerDetailBean
import com.jalbenia.yixian.wisdomtravel.bean.VolunteerReportBean
import com.jalbenia.yixian.wisdomtravel.bean.WeatherBean
import com.jalbenia.yixian.wisdomtravel.bean.WenLvAcBean
import com.jalbenia.yixian.wisdomtravel.bean.im.AidBean
import com.jalbenia.yixian.wisdomtravel.bean.im.FriendBean
import com.jalbenia.yixian.wisdomtravel.bean.im.LoginBean
import com.jalbenia.yixian.wisdomtravel.bean.im.PaaSTokenBean

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Nearly every call is a POST whose whole body is a RequestBody built by the caller, so the fields
 * and their encoding are decided at the call site, not here. upLoadImg instead sends a multipart
 * request carrying exactly one part. getPicture is the only GET: it sends fileId as a query
 * parameter and expects the response as a plain String. themeTour and makeRoute post to the same
 * informations/list path and differ only in the bean the response is decoded into, so any
 * difference between the two requests lies in their RequestBody. applyVolunteerActivity and
 * reportVolunteer share the VolunteerReportBean result type.
 */
interface ApiNewService {


    //登录
    @POST("wlt/login")
    fun login(@Body requestBody: RequestBody): Observable<LoginBean>


    //上传图片
    @Multipart
    @POST("anonVerify/account/file/upload")
    fun upLoadImg(@Part pic: MultipartBody.Part): Observable<ImgUpBean>


    //修改用户信息
    @POST("anonVerify/account/user/updateUser")
    fun updateInfo(@Body requestBody: RequestBody): Observable<ImgUpBean>


    //请求求助接口
    @POST("oneKeyAlarming")
    fun needHelp(@Body requestBody: RequestBody): Observable<AidBean>

    //获取对手IM id
    @POST("userList")
    fun getOpponents(@Body requestBody: RequestBody): Observable<FriendBean>

    //获取文旅活动
    @POST("anonVerify/account/activity/list")
    fun getCulturalAc(@Body requestBody:RequestBody): Observable<WenLvAcBean>


    //获取文章列表
    @POST("anonVerify/account/article/list")
    fun getHotelorView(@Body requestBody: RequestBody): Observable<ViewPointBean>

    //获取首页banner，视频等
    @POST("anonVerify/account/banner/list")
    fun getBannerData(@Body requestBody: RequestBody): Observable<BannerBean>

    //获取首页ar，consultation等
    @POST("anonVerify/arFeature/list")
    fun getArData(@Body requestBody: RequestBody): Observable<ArBean>

    //获取首页城市，景点等图片
    @POST("anonVerify/account/resource/list")
    fun getCityPic(@Body requestBody: RequestBody): Observable<CityPicBean>


    //获取图片
    @GET("anonVerify/account/moble/file/url")
    fun getPicture(@Query("fileId") fileId: String): Observable<String>

    //获取PaaS token
    @POST("getPaasToken")
    fun getPassToken(@Body requestBody: RequestBody): Observable<PaaSTokenBean>

    //获取志愿者活动列表
    @POST("anonVerify/wlt/mangeVolunteerService/page")
    fun getVolunteerAll(@Body requestBody: RequestBody): Observable<VolunteerBean>

    //获取志愿者活动详情
    @POST("anonVerify/wlt/mangeVolunteerService/details")
    fun getVolunteerDetail(@Body requestBody: RequestBody): Observable<VolunteerDetailBean>

    //报名活动
    @POST("anonVerify/wlt/mangeVolunteerService/insertSignUp")
    fun applyVolunteerActivity(@Body requestBody: RequestBody): Observable<VolunteerReportBean>


    //获取报名的活动列表
    @POST("anonVerify/wlt/mangeVolunteerUser/userPage")
    fun getVolunteerAcList(@Body requestBody: RequestBody): Observable<VolunteerAcBean>

    //是否注册过志愿者
    @POST("anonVerify/wlt/mangeVolunteerUser/userOne")
    fun isVolunteer(@Body requestBody: RequestBody): Observable<IsVolunteerBean>

    //查询是否报名成功
    @POST("anonVerify/wlt/mangeVolunteerService/selectSignUp")
    fun isReportActivity(@Body requestBody: RequestBody): Observable<VolunteerBooleanBean>

    //志愿者个人中心
    @POST("anonVerify/wlt/mangeVolunteerUser/details")
    fun getVolunteerInfo(@Body requestBody: RequestBody): Observable<VolunteerDetail>

    //注册为志愿者
    @POST("anonVerify/wlt/mangeVolunteerUser/insert")
    fun reportVolunteer(@Body requestBody: RequestBody): Observable<VolunteerReportBean>

    //修改志愿者信息
    @POST("anonVerify/wlt/mangeVolunteerUser/update")
    fun modifyVolunteerInfo(@Body requestBody: RequestBody): Observable<ModifyVolunteerBean>

    //获取主题游，策略游标签等
    @POST("anonVerify/account/informations/list")
    fun themeTour(@Body requestBody: RequestBody): Observable<ThemeBean>


    //获取路线制定
    @POST("anonVerify/account/informations/list")
    fun makeRoute(@Body requestBody: RequestBody): Observable<RouteMakeBean>

    //获取攻略接口
    @POST("anonVerify/account/strategy/list")
    fun raiderTour(@Body requestBody: RequestBody): Observable<RaiderBean>

    //获取天气信息
    @POST("anonVerify/account/weather/deatils")
    fun getWeatherInfo(@Body requestBody: RequestBody): Observable<WeatherBean>
}
