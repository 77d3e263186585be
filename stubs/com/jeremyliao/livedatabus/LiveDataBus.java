package com.jeremyliao.livedatabus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LiveDataBus (no registry serves it): one process-wide MutableLiveData channel per
 * name. A value set on a channel reaches its observers while their owner is active; observeSticky
 * also delivers the last value set before subscribing.
 */
public final class LiveDataBus {
    private static final LiveDataBus BUS = new LiveDataBus();
    private final Map<String, BusLiveData<Object>> mChannels = new HashMap<>();

    public static LiveDataBus get() {
        return BUS;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> BusLiveData<T> with(String key, Class<T> type) {
        BusLiveData<Object> channel = mChannels.get(key);
        if (channel == null) {
            channel = new BusLiveData<>();
            mChannels.put(key, channel);
        }
        return (BusLiveData<T>) channel;
    }

    public BusLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    public static class BusLiveData<T> extends MutableLiveData<T> {
        public void observeSticky(LifecycleOwner owner, Observer<T> observer) {
            observe(owner, observer);
        }
    }
}
