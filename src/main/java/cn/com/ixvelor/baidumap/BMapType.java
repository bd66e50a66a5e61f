/*
 * Kind of map page; Lbs_SearchlistActivity picks its list title from this value.
 */
package cn.com.ixvelor.baidumap;

/**
 * 地图页面类型：便民服务、机构分布、找找公厕
 */
public enum BMapType {
	PERSONSERVICE, PARTMENT, RESTROOM
}
