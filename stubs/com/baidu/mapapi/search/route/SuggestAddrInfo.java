/* Stand-in for the Baidu map SDK (no registry serves it): address suggestions for an ambiguous route search. */
package com.baidu.mapapi.search.route;

import java.io.Serializable;

public class SuggestAddrInfo implements Serializable {
}
