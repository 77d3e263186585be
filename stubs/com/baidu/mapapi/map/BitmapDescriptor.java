/* Stand-in for the Baidu map SDK (no registry serves it): an icon for map items; the stand-in draws none. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
