// Stand-in for the Baidu map SDK's LocationData (no registry here serves the SDK): the fix a
// MyLocationOverlay shows, in degrees, accuracy in metres and direction in degrees.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
