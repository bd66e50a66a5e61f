// Stand-in for the Baidu map SDK's MKAddrInfo (no registry here serves the SDK): a reverse
// geocoding result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
