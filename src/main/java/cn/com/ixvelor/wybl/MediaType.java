package cn.com.ixvelor.wybl;

/**
 * 事件附件类型
 */
public enum MediaType {

	/**
	 * 文字
	 */
	TEXT, 
	/**
	 * 图片
	 */
	PIC, 
	/**
	 * 音频
	 */
	VOICE, 
	/**
	 * 视频
	 */
	VIDEO;
	
}
