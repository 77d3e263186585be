/* Stand-in for the Baidu map SDK (no registry serves it): outcome of BikeNavigateHelper.initNaviEngine. */
package com.baidu.mapapi.bikenavi.adapter;

public interface IBEngineInitListener {
    void engineInitSuccess();

    void engineInitFail();
}
