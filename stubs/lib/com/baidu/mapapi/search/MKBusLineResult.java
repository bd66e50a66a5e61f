// Stand-in for the Baidu map SDK's MKBusLineResult (no registry here serves the SDK): named by the
// MKSearchListener callbacks; the app starts no search that gives one.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
