// Stand-in for the Baidu map SDK's Graphic (no registry here serves the SDK): a shape and its style.
package com.baidu.mapapi.map;

public class Graphic {
	public Graphic(Geometry geometry, Symbol symbol) {
	}
}
