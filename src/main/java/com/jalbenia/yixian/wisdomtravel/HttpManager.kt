/*
 * Wraps the travel app's HTTP endpoints in one shared object. Most public methods put their
 * arguments, or app-wide ids such as userId, volunteerid and imUserId, into a map. They serialise
 * it with JSONObject into a UTF-8 application/json body and pass the Observable from ApiNewService
 * to toSubscribe, which runs the call on the RxJava io scheduler and delivers results to the
 * caller's Observer on the Android main thread. The OkHttp client, Retrofit instance and service
 * are built once, on first access to the object, from the travelApiUrl value at that moment.
 * getOutInstance swaps in a new service over the same client, upImg sends multipart data, and
 * setPassToken makes no request.
 */
package com.jalbenia.yixian.wisdomtravel

import android.util.Log
import com.jalbenia.im.auth.QBAuth
import com.jalbenia.im.core.BaseService
import com.jalbenia.yixian.wisdomtravel.app.imUserId
import com.jalbenia.yixian.wisdomtravel.app.travelApiUrl
import com.jalbenia.yixian.wisdomtravel.app.userId
import com.jalbenia.yixian.wisdomtravel.app.volunteerid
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
import com.jalbenia.yixian.wisdomtravel.http.ApiNewService
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber
import com.jalbenia.yixian.wisdomtravel.http.convert.GsonConverterFactory
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import retrofit2.Retrofit

/**
 * Kotlin object, so there is one instance and its client and service fields are shared by every
 * caller and thread.
 */
object HttpManager :BaseService(){
    /**
     * In seconds, used for both the connect and read timeouts. A server that stalls longer makes
     * the call end with onError on the caller's observer.
     */
    private val DEFAULT_TIMEOUT: Long = 10
    private lateinit var okHttpClient:OkHttpClient
    private lateinit var mRetrofit: Retrofit
    /**
     * Set in init, so it is initialised before any method can run. getOutInstance may replace it,
     * and each request method reads it when called, so a swap only affects requests started
     * afterwards.
     */
    private lateinit var  mApiService:ApiNewService

    /**
     * Runs once, on the first access to HttpManager, so any request method may trigger this setup.
     */
    init {
        // If the HttpManager log tag is enabled at VERBOSE, full request and response bodies are
        // logged. Otherwise only request and response lines are logged, all through Log.i.
        val loggingLevel = if (Log.isLoggable("HttpManager", Log.VERBOSE))
            HttpLoggingInterceptor.Level.BODY
        else
            HttpLoggingInterceptor.Level.BASIC
        val loggingInterceptor =
            HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.i("HttpManager", message) })
                .setLevel(loggingLevel)
        // retryOnConnectionFailure lets OkHttp retry on connection problems before an error
        // reaches the observer.
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
            .addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
            .build()
        // Retrofit rejects a base URL whose path does not end in '/', so a bad travelApiUrl makes
        // this initialisation throw.
        mRetrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(travelApiUrl)
            .client(okHttpClient)
            .build()
        mApiService = mRetrofit.create(ApiNewService::class.java)
    }

    /**
     * Builds a fresh Retrofit over the existing okHttpClient, reading travelApiUrl again, and
     * replaces mApiService with the new service. The shared client, timeouts and logging stay the
     * same.
     */
    fun getOutInstance(){
        val mRetrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(travelApiUrl)
            .client(okHttpClient)
            .build()
        mApiService = mRetrofit.create(ApiNewService::class.java)
    }
    /**
     * Every request method except setPassToken ends here. subscribe starts the request at once.
     * Network work and disposal run on io threads, while onNext, onError and onComplete arrive on
     * the main thread, so observers may update views directly.
     */
    private fun <T> toSubscribe(
        o: Observable<T>,
        s: Observer<T>) {
        o.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s)
    }


    /**
     * Example: position "home" and type "top" give a body like {"position":"home","type":"top"}.
     * Key order follows HashMap iteration and is not fixed.
     */
    fun getBannerData(subscriber: Observer<BannerBean>,position:String,type:String){
        val params=HashMap<String,Any>()
        params["position"] = position
        params["type"] = type
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())

        toSubscribe(mApiService.getBannerData(requestbody),subscriber)
    }

    fun getHotelorView(
        subscriber: Observer<ViewPointBean>,
        categoryId:Int,
        page: Int,
        limit: Int
    ){
        // Int values stay JSON numbers, so page 1 and limit 10 are sent as 1 and 10, not as
        // strings.
        val params=HashMap<String,Any>()
        params["page"] = page
        params["limit"] = limit
        params["categoryId"] =categoryId
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getHotelorView(requestbody),subscriber)
    }

    fun getCityPic(
        subscriber: Observer<CityPicBean>,
        type: String,
        page: Int,
        limit: Int
    ){
        // Only the third-level type comes from the caller. The second-level type and resource type
        // are fixed at 1 and 5 for every call.
        val params=HashMap<String,Any>()
        params["resourceThirdType"] = type
        params["resourceSecondType"] = 1
        params["resourceType"] = 5
        params["page"] = page
        params["limit"] = limit
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getCityPic(requestbody),subscriber)
    }

    /**
     * Pages sorted lists from the raiderTour endpoint. The caller's sort string is sent unchanged.
     */
    fun raiderTour(subscriber: Observer<RaiderBean>
                   ,limit:Int,page:Int,sort:String){
        val params=HashMap<String,Any>()
        params["limit"] = limit
        params["page"] = page
        params["sort"] = sort
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        val observable = mApiService.raiderTour(requestbody)
        toSubscribe(observable,subscriber)
    }

    /**
     * 主题旅游服务接口
     */
    fun themeTour(subscriber: Observer<ThemeBean>
                   ,limit:Int,page:Int,dateGame:String,type:String,sort:String){
        // The dateGame argument is sent under the key "daygame", all lower case, unlike
        // makeRoute's "dayGame".
        val params=HashMap<String,Any>()
        params["type"] = type
        params["limit"] = limit
        params["page"] = page
        params["daygame"] = dateGame
        params["sort"] = sort
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        val observable = mApiService.themeTour(requestbody)
        toSubscribe(observable,subscriber)
    }
    /**
     * AR 数据接口
     */
    fun getArData(subscriber: Observer<ArBean>){
        // With no parameters, the empty map serialises to the body {}.
        val params=HashMap<String,Any>()
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        val observable = mApiService.getArData(requestbody)
        toSubscribe(observable,subscriber)
    }

    /**
     * Calls the same getHotelorView endpoint as getHotelorView. The only difference is the extra
     * selectType key.
     */
    fun getViewPoint(
        subscriber: Observer<ViewPointBean>,
        categoryId:Int,
        page: Int,
        limit: Int,
        selectType: String
    ){
        val params=HashMap<String,Any>()
        params["page"] = page
        params["limit"] = limit
        params["categoryId"] =categoryId
        params["selectType"] =selectType
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getHotelorView(requestbody),subscriber)
    }

    /**
     * subscriber is an HttpSubscriber, and passing it to toSubscribe requires it to be an Observer
     * of WeatherBean.
     */
    fun getWeatherInfo(
        subscriber: HttpSubscriber<WeatherBean>,
        articleId: Int
    ) {
        val params=HashMap<String,Any>()
        params["articleId"]=articleId
        val jsonObject = JSONObject(params)
        val requestbody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString()
        )
        // articleId is the only key, so the body is, for example, {"articleId":42}.
        toSubscribe(mApiService.getWeatherInfo(requestbody), subscriber)
    }



    /**
     * 文旅活动
     */
    fun getCultralActivity(subscriber: Observer<WenLvAcBean>,sort: String, page: Int, limit: Int){
        // Sends sort, page and limit to the getCulturalAc endpoint.
        val params=HashMap<String,Any>()
        params["sort"] = sort
        params["page"] = page
        params["limit"] = limit
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getCulturalAc(requestbody),subscriber)
    }
    /**
     * 制定路线
     */
    fun makeRoute(subscriber: Observer<RouteMakeBean>,adult:Int, budgetSum:String?,
                  children:Float,dayGame:String?, limit: Int, page: Int, sort: Int, type: Int){
        val params=HashMap<String,Any>()
        params["adult"] = adult
        // A null budgetSum or dayGame is left out of the map entirely, so the key is absent from
        // the JSON rather than sent as null.
        budgetSum?.let {
            params["budgetSum"]=budgetSum
        }
        // children is a Float and is serialised with a decimal point, for example 1.0 or 1.5,
        // while adult stays an integer.
        params["children"] = children
        dayGame?.let {
            params["dayGame"]=dayGame
        }
        params["limit"] = limit
        params["page"] = page
        params["sort"] = sort
        params["type"] = type
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.makeRoute(requestbody),subscriber)
    }
    /**
     * 志愿者页面接口
     */
    fun getVolunteerAll(subscriber: Observer<VolunteerBean>, page: Int, limit: Int,status:Int){
        val params=HashMap<String,Any>()
        params["limit"] = limit
        params["page"] = page
        // The "state" key is sent only when status is 1. Any other value, such as 0 or 2, sends
        // just page and limit.
        if(status==1) {
            params["state"]=status
        }
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getVolunteerAll(requestbody),subscriber)
    }

    fun getVolunteerDetail(subscriber: Observer<VolunteerDetailBean>, id: Int){
        val params=HashMap<String,Any>()
        params["id"] = id
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getVolunteerDetail(requestbody),subscriber)
    }

    /**
     * Sends the caller's map as-is, so the caller decides every key and value of the report body.
     */
    fun reportVolunteer(subscriber: Observer<VolunteerReportBean>,flatMap: HashMap<String?, Any?>){
        val jsonObject = JSONObject(flatMap)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.reportVolunteer(requestbody),subscriber)
    }

    /**
     * The userId parameter shadows the imported app-level userId, so the caller's value is sent.
     */
    fun reportActivity(subscriber: Observer<VolunteerReportBean>, serviceId: Int, userId: String){
        val params=HashMap<String,Any>()
        params["serviceId"] = serviceId
        params["userId"] = userId
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.applyVolunteerActivity(requestbody),subscriber)
    }

    /**
     * Sends one key, accountUserId, to the isVolunteer endpoint.
     */
    fun isVolunteer(subscriber: Observer<IsVolunteerBean>, accountUserId: String){
        val params=HashMap<String,Any>()
        params["accountUserId"] = accountUserId
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.isVolunteer(requestbody),subscriber)
    }

    /**
     * Sends id to the getVolunteerAcList endpoint and returns its result as a VolunteerAcBean.
     */
    fun getVolunteerList(subscriber: Observer<VolunteerAcBean>, id: Int){
        val params=HashMap<String,Any>()
        params["id"] = id
        val jsonObject = JSONObject(params)
        val requestbody =RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getVolunteerAcList(requestbody),subscriber)
    }

    fun upImg(subscriber: Observer<ImgUpBean>, path: String){
        val file =File(path)
        // If the path does not exist, nothing is subscribed and the observer receives no callback
        // at all. Callers waiting on it will not be told.
        if(file.exists()){
            // The file is sent as form field "file" with its own file name. The whole upload is
            // one multipart part.
            val requestfile = RequestBody.create(MediaType.parse("multipart/form-data"),file)
            val photo =MultipartBody.Part.createFormData("file",file.name,requestfile)
            toSubscribe(mApiService.upLoadImg(photo),subscriber)
        }
    }

    fun getVolunteerInfo(subscriber: Observer<VolunteerDetail>){
        val map=HashMap<String,Any>()
        // The id comes from the app-level volunteerid at call time, not from a parameter.
        map["id"] = volunteerid
        val jsonObject =JSONObject(map)
        val requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getVolunteerInfo(requestBody),subscriber)

    }

    fun updateInfo(subscriber: Observer<ImgUpBean>,userImage:String){
        val map=HashMap<String,Any>()
        // Uses the imported app-level userId as the record id, paired with the new image value.
        map["id"] = userId
        map["userImage"]=userImage
        val jsonObject =JSONObject(map)
        val requestbody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.updateInfo(requestbody),subscriber)
    }

    fun  isReportVolunteerAc(subscriber: Observer<VolunteerBooleanBean>,serviceId:Int){
        val map=HashMap<String,Any>()
        map["serviceId"]=serviceId
        // Sends the app-level volunteerid under the key "userId". reportActivity, by contrast,
        // takes userId from its caller.
        map["userId"]= volunteerid
        val jsonObject =JSONObject(map)
        val requestbody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.isReportActivity(requestbody),subscriber)
    }

    /**
     * Like reportVolunteer, this sends the caller's map unchanged as the JSON body.
     */
    fun modifyInfo(subscriber: Observer<ModifyVolunteerBean>,map: HashMap<Any,Any>){
        val jsonObject =JSONObject(map)
        val requestbody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.modifyVolunteerInfo(requestbody),subscriber)
    }


    /**
     * Makes no HTTP request and does not touch mApiService. It calls QBAuth.createBaseService,
     * fetches QBAuth's base service and sets the given token on it.
     */
    fun setPassToken(mPasstoken:String){
        QBAuth.createBaseService()
        val baseService=QBAuth.getBaseService()
        baseService.setPaaSToken(mPasstoken)
    }

    /**
     * userId here is the parameter, shadowing the imported app-level userId. The sdk key is a
     * fixed literal.
     */
    fun getPassToken(subscriber: Observer<PaaSTokenBean>,userId:String){
        val map = HashMap<String, Any>()
        map["userId"] = userId
        map["sdk"] = "Android-1.0.0"

        val jsonObject = JSONObject(map)
        val requestbody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getPassToken(requestbody),subscriber)
    }

    /**
     * Calls BaseService.createBaseService before sending account, password and the fixed sdk
     * string to the login endpoint.
     */
    fun login(subscriber: Observer<LoginBean>,password:String,account:String){
        BaseService.createBaseService()
        val map = HashMap<String, Any>()
        map["password"] = password
        map["sdk"] = "Android-1.0.0"
        map["account"] = account
        val jsonObject = JSONObject(map)
        val requestbody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.login(requestbody),subscriber)
    }

    /**
     * Calls BaseService.createBaseService first, then requests the opponent list for the app-level
     * imUserId.
     */
    fun getOponents(subscriber: Observer<FriendBean>){
        BaseService.createBaseService()
        val map = HashMap<String, Any>()
        map["id"] = imUserId
        val jsonObject = JSONObject(map)
        val requestbody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.getOpponents(requestbody),subscriber)
    }

    /**
     * Unlike getPassToken and login, sdk comes from the caller. All four arguments are sent as
     * strings under keys of the same names.
     */
    fun needHelp(subscriber: Observer<AidBean>,ids:String,userId:String,sdk:String,gps:String){
        val map = HashMap<String, Any>()
        map["ids"] = ids
        map["userId"] = userId
        map["sdk"]=sdk
        map["gps"]=gps
        val jsonObject = JSONObject(map)
        val requestbody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        toSubscribe(mApiService.needHelp(requestbody),subscriber)
    }




}
