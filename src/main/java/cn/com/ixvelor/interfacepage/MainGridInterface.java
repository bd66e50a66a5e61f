/*
 * Callback that DragAdapter invokes with its reordered list when a drag ends.
 */
package cn.com.ixvelor.interfacepage;

import cn.com.ixvelor.main.GridInfo;

import java.util.List;

/**
 * 主界面菜单拖动排序后回传新的顺序
 */
public interface MainGridInterface {

	void refrushList(List<GridInfo> gInfos);

}
