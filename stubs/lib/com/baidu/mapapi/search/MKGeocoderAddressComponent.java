// Stand-in for the Baidu map SDK's MKGeocoderAddressComponent (no registry here serves the SDK):
// the parts of a reverse-geocoded address; only the city is known here.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String city;
}
