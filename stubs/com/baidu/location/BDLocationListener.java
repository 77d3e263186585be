/* Stand-in for the Baidu location SDK (no registry serves it): receives LocationClient fixes on the main thread. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
