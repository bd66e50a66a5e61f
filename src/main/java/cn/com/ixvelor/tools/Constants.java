package cn.com.ixvelor.tools;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.List;

/**
 * Holds app-wide constants: string keys for stored settings and states, integer codes for load,
 * update and register states, page sizes and option types. It also keeps one mutable static list
 * of cloud POI results. Everything in the process shares that list through getResult and
 * setResult.
 */
public final class Constants {

	public static final int BDMap_circle_Color = 0x7DFF2400;

	public static final String LOGIN_USER_INFO = "login_user_info";

	// 用户名密码
	public static final String PASSWORD = "password";
	public static final String USERNAME = "username";
	// 记住密码
	public static final String RECORDPWD = "recordpwd";

	// 自动登录
	public static final String AUTOLOGIN = "autologin";

	// 是否第一次进入登录界面
	public static final String ISPIC = "ispic";

	// 更新标记
	public static final String UPDATE_MARK = "update_mark";
	// 版本更新
	public static final String UPDATE_VERSION = "update_version";
	// 是否有新版本
	public static final String ISNEWVERSION = "isnewversion";
	// 有新版本
	public static final String UPDATE_NEWVERSION = "update_newversion";

	// 热点信息
	public static final String NEWS_UPDATE_TIME = "news_update_time";
	// 政策法规
	public static final String POLICYLAWS_UPDATE_TIME = "policylaws_update_time";
	// 预警信息
	public static final String EARLYWARNING_UPDATE_TIME = "earlywarning_update_time";

	// 表格更新时间
	public static final String WORKDATE = "workdate";

	// 表格更新当日时间
	public static final String WORKDATE_TODAY = "workdate_today";

	// 表格校验日期
	public static final String WORKDATE_CHECK = "workdate_check";

	// 政务咨询响应
	public static final String CONSULT_UPDATE_TIME = "consult_update_time";

	// 主界面菜单
	public static final String MAIN_MENU_NUMBER = "main_menu_number";
	public static final String MAIN_MENU_IS_SHOW = "main_menu_is_show";
	public static final String MAIN_MENU_ISSORT = "main_menu_issort";

	/**
	 * The key text is spelled them, as the name is; THEM_STYLE, THEM_NUMBER and THEM_STYLE_CHANGE
	 * use the same spelling.
	 */
	public static final String THEM = "them";

	public static final String THEM_STYLE = "them_style";

	public static final String THEM_NUMBER = "them_number";

	public static final String THEM_STYLE_CHANGE = "them_style_change";

	/**
	 * The stored key text is spelled answer, unlike the constant name, so any lookup by literal
	 * must use mryt_now_user_is_answer.
	 */
	public static final String MRYT_NOW_USER_IS_ANSOWER = "mryt_now_user_is_answer";

	// 热点提示信息
	public static final String HOT_POINI_IS_SHOW = "hot_point_is_show";

	public static final String HOTLINE = "hotline";

	public static final String EMAIL = "email";

	public static final String CALLTEL = "calltel";

	// 性别
	public static final String SEX = "sex";

	/**
	 * This is a string key for a load state, kept separate from the integer LOAD_STATE_ codes
	 * below.
	 */
	public static final String LOAD_STATE = "load_state";

	// 检查更新
	public static final int UPDATE_STATE_SUCCESS = 2001;

	/**
	 * The update codes 2001 and 2002 sit apart from the load and register codes 1001 and 1003 and
	 * from the 10100 range, so one handler can tell them apart.
	 */
	public static final int UPDATE_STATE_ERROR = 2002;

	public static final String UPDATE_STATE = "update_state";

	// 判断加载数据的状态
	public static final int LOAD_STATE_SUCCESS = 1001;

	// 注册的最终状态
	public static final int REGISTER_STATE_SUCCESS = 1003;

	// 加载初始化数据成功
	public static final int LOAD_STATE_LOAD_DEFAULT_OK = 10100;

	// 更新（刷新）成功
	public static final int LOAD_STATE_UPDATE_OK = 10101;

	// 加载更多成功
	public static final int LOAD_STATE_LOAD_MORE_OK = 10102;

	// 加载失败
	public static final int LOAD_STATE_ERROR = 10103;

	// 没有更多数据
	public static final int LOAD_STATE_NO_MORE = 10107;

	// 多媒体没有数据
	public static final int LOAD_STATE_MEDIA_NO = 10110;

	// 多媒体资源接口访问失败
	public static final int LOAD_STATE_MEDIA_ERROR = 10111;

	// 多媒体资源接口访问成功
	public static final int LOAD_STATE_MEDIA_SUCCESS = 10112;

	/**
	 * No constant here takes 10113 or 10114. The load states and the LOAD_TYPE values 10104 to
	 * 10106 share one range and are all distinct, so a single switch over them has no clashing
	 * cases.
	 */
	public static final int LOAD_STATE_VERSION_SUCCESS = 10115;

	// 图像资源接口访问成功
	public static final int LOAD_STATE_IMAGE_SUCCESS = 10116;

	// 图像资源接口访问失败
	public static final int LOAD_STATE_IMAGE_ERROR = 10117;

	// Sd卡没有挂载
	public static final int LOAD_STATE_IMAGE_SD_ERROR = 10118;

	// 加载部分数据
	public static final int LOAD_STATE_SOME_DATA = 10119;

	// 加载部分数据（没有更多数据）
	public static final int LOAD_STATE_SOME_NO_DATA = 10120;

	// 加载部分数据失败
	public static final int LOAD_STATE_SOME_DATA_ERROR = 10121;

	// 政务咨询部分图片数据提示
	public static final int LOAD_STATE_SOME_IMAGE_ERROR = 10122;

	// 政务咨询部分图片数据提示
	public static final int LOAD_STATE_SOME_IMAGE_SUCCESS = 10123;

	// 初始化数据
	public static final int LOAD_TYPE_LOAD_DEFAULT = 10104;

	// 刷新（更新）数据
	public static final int LOAD_TYPE_UPDATE = 10105;

	// 读取更多数据
	public static final int LOAD_TYPE_LOAD_MORE = 10106;

	// 分页大小
	public static final int PAGE_COUNT = 7;

	// 积分排名分页大小
	public static final int PAGE_COUNT_INTEGRAL = 20;

	// 政务咨询分页大小
	public static final int PAGE_COUNT_CONSULT = 10;

	/**
	 * Unlike the other keys, this value is upper case, matching its name.
	 */
	public static final String CLOSEREASON = "CLOSEREASON";
	
	// 每日一题一文类型
	public static final int DAYTOPIC_OPTION_TYPE_TXT = 1;

	// 每日一题一图类型
	public static final int DAYTOPIC_OPTION_TYPE_IMG = 2;

	/**
	 * This stays null until setResult is called; the field is public, so it can also be replaced
	 * directly.
	 */
	public static List<CloudPoiInfo> result;

	public static List<CloudPoiInfo> getResult() {
		return result;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to that list are seen by
	 * getResult.
	 */
	public static void setResult(List<CloudPoiInfo> result) {
		Constants.result = result;
	}

}
