/*
 * Uploads a report's attachment files over a socket, then registers their details with a web
 * service. isSendSuccess runs the steps in order. sendMedia sends each existing file to a dated
 * path under the event id and tries each file up to three times. sendMdiamsg then builds
 * semicolon-separated type codes and file names from the path list in SocketClient.mess.
 * sendMdiainfo posts these as XML through the saveMsgMedia call. The result is true only when both
 * the upload and the call succeed.
 */
package cn.com.ixvelor.attatchment;

import android.content.Context;
import android.util.Log;

import cn.com.ixvelor.bean.MsgSource;
import cn.com.ixvelor.bean.MsgSourceMedia;
import cn.com.ixvelor.bean.ReturnMessage;
import cn.com.ixvelor.socket.ClientConstant;
import cn.com.ixvelor.socket.SendRequest;
import cn.com.ixvelor.socket.SocketClient;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.XmlUtil;
import cn.com.ixvelor.webservices.webservice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendFile {
	private Context mContext;
	private ArrayList<String> filelist = new ArrayList<String>();
	private ArrayList<String> namelist = new ArrayList<String>();
	private ArrayList<String> server_dirlist = new ArrayList<String>();

	public SendFile(Context mContext) {
		this.mContext = mContext;
	}

	public boolean isSendSuccess(ArrayList<String> fiList, String eventid,
			String casetype) {
		// A null list gives false, and an empty list gives true without any network traffic.
		boolean b = false;
		if (fiList != null)
			if (fiList.size() == 0) {
				b = true;
				return b;
			} else {
				filelist = fiList;
				// Cleared first so that sendMdiamsg sees only the paths from this upload.
				SocketClient.mess = "";
				if (sendMedia(fiList, eventid)) {
					if (sendMdiamsg(eventid, casetype)) {
						b = true;

					}
				}
			}

		return b;
	}

	/**
	 * 发送多媒体文件
	 */


	private boolean sendMedia(List<String> piclist, String eventid) {
		boolean b = false;
		String today = Gongju.getSystemtime();
		// Expects getSystemtime to start with year-month-day; the month and day drop one leading
		// zero, so "03" becomes "3" in the server path year/3/day/eventid/name.
		String[] array = today.split("-");
		namelist.clear();
		server_dirlist.clear();
		try {
			for (int i = 0; i < piclist.size(); i++) {
				String picpath = piclist.get(i);
				File picfile = new File(picpath);
				// Files that do not exist are skipped with no entry in namelist or server_dirlist.
				if (picfile.exists()) {
					namelist.add(picfile.getName());
					if (array[1].startsWith("0"))
						array[1] = array[1].substring(1);
					if (array[2].startsWith("0"))
						array[2] = array[2].substring(1);
					String insqlpath = array[0] + "/" + array[1] + "/"
							+ array[2] + "/" + eventid + "/"
							+ picfile.getName();
					server_dirlist.add(insqlpath);
					String filelength = String.valueOf(picfile.length());
					String reqxml = SendRequest.sendRequest("upload", insqlpath,
							filelength);
					// At most three attempts per file; if all fail, the method returns false at
					// once and later files are not sent.
					int reCount = 3;
					ClientConstant cc = new ClientConstant(mContext);
					do {// 最多重试3次

						b = SocketClient.sendFile(cc.getServerip(), cc.getPort(), picfile,
								reqxml);
						reCount--;
					} while (!b && reCount > 0);
					if (!b)
						return b;
				}

				// A 100 ms pause after every entry, including skipped ones; an interrupt ends the
				// loop and returns the current result.
				Thread.sleep(100);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return b;
	}


	/**
	 * 发送媒体文件信息
	 *
	 * @param eventid
	 * @param casetype
	 * @return
	 */
	private boolean sendMdiamsg(String eventid, String casetype) {
		String type = "";
		String sendfilename = "";
		String sendfilepath = "";
		sendfilepath = SocketClient.mess;
		String[] paths = sendfilepath.split(";");
		for (int i = 0; i < paths.length; i++) {
			// Type codes are 0 for images, 1 for audio and 2 for video; a path with any other
			// extension adds a name but no type code.
			if (paths[i].endsWith(".jpg") || paths[i].endsWith(".png")) {
				type += "0" + ";";
			} else if (paths[i].endsWith(".mp3") || paths[i].endsWith(".wav")
					|| paths[i].endsWith(".amr")) {
				type += "1" + ";";
			} else if (paths[i].endsWith(".3gp") || paths[i].endsWith(".mp4")) {
				type += "2" + ";";
			}
			String[] pathParts = paths[i].split("/");
			// The sent name is the last "/" segment of each path.
			sendfilename += pathParts[pathParts.length - 1] + ";";
		}
		return sendMdiainfo(type, sendfilepath, sendfilename, eventid, casetype);
	}

	/**
	 * 调用接口向服务器上传多媒体信息列表，包括类型，名字，路径
	 */


	private boolean sendMdiainfo(String mediaType, String path, String picname, String eventid,
                                 String casetype) {
		Log.i("--------------",  "--------------");
		boolean b = false;
		String addr = "06";
		Gongju.GetSystime();
		MsgSource ms = new MsgSource();
		ms.setId(eventid);
		// The creation time is in milliseconds since the epoch.
		ms.setCreateTime(System.currentTimeMillis());
		MsgSourceMedia mmedia = new MsgSourceMedia();
		mmedia.setMediaType(mediaType);
		mmedia.setPath(path);
		mmedia.setMediaName(picname);
		mmedia.setMsgSource(ms);
		String xmls = XmlUtil.convertObjectToXml(mmedia);
		Log.i("xmls==============", xmls+"");
		webservice ws = new webservice(mContext);
		String method = "saveMsgMedia";
		boolean wsre;// wsre returned from webservice
		ReturnMessage rm;
		// If the web service call itself fails, the result is false without parsing.
		wsre = ws.callFromwebPic(method, addr, xmls);
		if (wsre) {
			String s = ws.getXmlString();
			try {
				rm = XmlUtil.convertXmlToReturnMessage(s);
				Log.i("message++++++++", rm+"");
				String tempcode = rm.getResultCode();
				// Only a result code of exactly "1" counts as success; a parse exception also
				// gives false.
				if (tempcode != null && tempcode.equals("1")) {
					b = true;
					return b;
				} else {
					return b;
				}
			} catch (Exception e) {
				Log.i("sendMsgMedialist", ws.toString());
				b = false;
				return b;
			}
		} else {
			return b;
		}
	}

}
