/* Stand-in for the Baidu map SDK (no registry serves it): outcome of WalkNavigateHelper.initNaviEngine. */
package com.baidu.mapapi.walknavi.adapter;

public interface IWEngineInitListener {
    void engineInitSuccess();

    void engineInitFail();
}
