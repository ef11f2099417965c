// Stand-in for the Baidu search service (not reachable here). Forward geocoding is never asked for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
