/*
 * Lets the user type a place name and pick a matching point of interest, which goes back to the
 * caller as the activity result. onCreate reads the caller's extras and registers this activity as
 * the PoiSearch listener, so every search reply arrives in onGetPoiResult and refills the adapter.
 * The IsInner extra picks one of two debounced text watchers: a nearby search around the passed
 * location, or a search inside a fixed rectangle. Tapping a row returns its PoiInfo with the Type
 * extra as result code. The PoiSearch lives from onCreate until onDestroy.
 */
package com.jalbenia.yixian.wisdomtravel.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiBoundSearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.search.poi.PoiSortType
import com.jalbenia.yixian.wisdomtravel.R
import com.jalbenia.yixian.wisdomtravel.adapter.SearchAdapter
import com.jalbenia.yixian.wisdomtravel.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jakewharton.rxbinding.widget.RxTextView
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.toast

import rx.android.schedulers.AndroidSchedulers

class SearchActivity : BaseActivity(), OnGetPoiSearchResultListener {

    var mPoiSearch: PoiSearch? = null
    lateinit var adapter: SearchAdapter
    var isInner = false
    /**
     * Built once in onCreate from two fixed corners; only the bounded search reads it.
     */
    var searchbound: LatLngBounds? = null
    /**
     * A single instance reused for every nearby search, and each text change overwrites all of its
     * settings.
     */
    lateinit var nearbySearchOption: PoiNearbySearchOption
    lateinit var latLng: LatLng
    /**
     * Passed to setResult as the result code; if the caller gives no Type extra it stays -1, the
     * value of Activity.RESULT_OK.
     */
    var type = -1

    override fun attachLayoutRes(): Int = R.layout.activity_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fixed area used for searches inside the scenic spot
        var southwest = LatLng(39.1652014592, 117.7417399206)
        var northeast = LatLng(39.1558876635, 117.7494289108)
        searchbound = LatLngBounds.Builder().include(southwest).include(northeast).build()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The caller must supply a LatLng under "Lat", because the nearby search builds its centre
        // from it.
        latLng = intent.getParcelableExtra("Lat")
        isInner = intent.getBooleanExtra("IsInner", false)
        type = intent.getIntExtra("Type", -1)
        findViewById<RecyclerView>(R.id.rw_searchDetail).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mPoiSearch = PoiSearch.newInstance()
        // Registered before any search can start, so no reply is lost.
        mPoiSearch!!.setOnGetPoiSearchResultListener(this)
        // Any touch event other than ACTION_UP that reaches this container closes the screen
        // without a result, and ACTION_UP is consumed.
        findViewById<LinearLayout>(R.id.ll_search).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action != MotionEvent.ACTION_UP) {
                    this@SearchActivity.finish()
                    return false;
                } else {
                    return true;
                }
            }
        })
        nearbySearchOption = PoiNearbySearchOption()
        adapter = SearchAdapter(R.layout.item_myposition_start_layout)
        // Bound before the watchers start, so the first results already have a list to fill.
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rw_searchDetail))
        if (!isInner) {
            searchRange(findViewById<EditText>(R.id.et_search_detail), latLng)
        } else {
            searchBoundProcess(findViewById<EditText>(R.id.et_search_detail), latLng)
        }
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val intent = Intent()
                // The cast holds because the adapter only ever receives the PoiInfo list from
                // onGetPoiResult.
                intent.putExtra("PoiInfo", adapter?.getItem(position) as PoiInfo)
                setResult(type, intent)
                finish()
            }
        })
    }

    /**
     * A null reply is ignored. A reply with no POI list shows a toast and leaves the previous rows
     * on screen.
     */
    override fun onGetPoiResult(p: PoiResult?) {
        if (p != null) {
            if (p.allPoi != null) {
                adapter.setNewData(p.allPoi)
            } else {
                toast("\u6682\u65e0\u4f4d\u7f6e\u4fe1\u606f")
            }
        }
    }

    override fun onGetPoiIndoorResult(p: PoiIndoorResult?) {
    }

    override fun onGetPoiDetailResult(p: PoiDetailResult?) {
    }

    /**
     * Each pause of 500 ms in typing sends one search: typing "abc" quickly gives one query for
     * "abc", not three. The search returns the first page of 15 results within 100000 m, nearest
     * first. Empty text sends nothing and keeps the old list.
     */
    fun searchRange(editText: EditText, latLng: LatLng) {
        // In RxJava 1, debounce emits on the computation scheduler, so observeOn brings the
        // emission back to the main thread before the UI and the search are touched.
        RxTextView.textChangeEvents(editText).debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : rx.Subscriber<TextViewTextChangeEvent>() {
                            override fun onCompleted() {
                            }

                            override fun onError(e: Throwable) {
                            }

                            override fun onNext(t: TextViewTextChangeEvent) {
                                val message = t.text().toString()
                                if (!TextUtils.isEmpty(message)) {
                                    nearbySearchOption
                                            .keyword(message)
                                            .sortType(PoiSortType.distance_from_near_to_far)
                                            .location(LatLng(latLng.latitude, latLng.longitude))
                                            .radius(100000)
                                            .pageNum(0)
                                            .pageCapacity(15)
                                    mPoiSearch?.searchNearby(nearbySearchOption)
                                }

                            }
                        }
                )
    }

    /**
     * Uses the same debounce and empty-text check as searchRange, but searches the fixed
     * searchbound rectangle. The keyword is read from the EditText when the debounced event
     * arrives, not from the event itself.
     */
    fun searchBoundProcess(editText: EditText, latLng: LatLng) {
        RxTextView.textChangeEvents(editText).debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        object : rx.Subscriber<TextViewTextChangeEvent>() {
                            override fun onCompleted() {
                            }

                            override fun onError(e: Throwable) {
                            }

                            override fun onNext(t: TextViewTextChangeEvent) {
                                val message = t.text().toString()
                                if (!TextUtils.isEmpty(message)) {
                                    mPoiSearch?.searchInBound(PoiBoundSearchOption()
                                            .bound(searchbound)
                                            .pageCapacity(15)
                                            .pageNum(0)
                                            .keyword(editText.text.toString()))
                                }
                            }
                        }
                )
    }

    /**
     * Setting the field to null after destroy makes any debounced emission that arrives later skip
     * the search through its ?. call.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPoiSearch!!.destroy()
        mPoiSearch = null
    }
}
