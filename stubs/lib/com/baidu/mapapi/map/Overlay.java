// Stand-in for the Baidu map SDK's Overlay (no registry here serves the SDK): the base of
// everything a MapView keeps in getOverlays(). The renderer draws nothing here.
package com.baidu.mapapi.map;

public class Overlay {
}
