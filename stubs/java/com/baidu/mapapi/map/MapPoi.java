// Stand-in for the Baidu map SDK (a map renderer, not rebuilt here). No points of interest are shown.
package com.baidu.mapapi.map;

public class MapPoi {
}
