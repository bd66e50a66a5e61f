/*
 * Runs one file transfer per call over a new TCP socket, sending an XML request line first. For an
 * upload, sendFile waits for a one-byte go-ahead and streams the file. It then collects
 * length-prefixed strings until a closing returnMessage tag appears, and parses them with
 * ResponseHandler; result code 1 means success. For a download, getFile reads an 8-byte length and
 * copies that many bytes into a local file. Both methods catch every exception, print it and
 * return false, and the static mess string is shared by every call.
 */
package cn.com.ixvelor.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SocketClient {
	/**
	 * Only sendFile writes to this, and only by appending: two uploads answered with messages A
	 * and B leave it as "A;B;".
	 */
	public static String mess = "";
	/**
	 * @Description:上传文件到服务器
	 * @param server
	 *            服务器地址
	 * @param port
	 *            端口
	 * @param file
	 *            要上传的文件
	 * @param Xmlcontent
	 *            请求报文
	 * @return 上传是否成功
	 */
	public static boolean sendFile(String server, int port, File file,
			String Xmlcontent) {
		boolean returnresult = false;
		StringBuffer result = new StringBuffer();
		Socket socket = null;
		DataInputStream fis = null;
		try {
			socket = new Socket(server, port);
			// 发送请求报文
			PrintWriter output = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);
			output.println(Xmlcontent);
			output.flush();
			DataInputStream dis = new DataInputStream(new BufferedInputStream(
					socket.getInputStream()));
			// 等待服务器确认后再发送文件内容
			dis.readByte();
			fis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			DataOutputStream ps = new DataOutputStream(socket.getOutputStream());
			int bufferSize = 8192;
			byte[] buf = new byte[bufferSize];
			while (true) {
				int read = 0;
				if (fis != null) {
					read = fis.read(buf);
				}
				if (read == -1) {
					break;
				}
				ps.write(buf, 0, read);
				// Pauses 10 ms per 8192-byte chunk, so a 1 MB file (128 chunks) spends at least
				// 1.28 s sleeping.
				Thread.sleep(10);
			}
			ps.flush();
			fis.close();
			// 读取服务器返回的结果报文
			do {
				// Each readUTF consumes a 2-byte length followed by that many bytes of modified
				// UTF-8, so the reply may arrive in several pieces. The loop ends only once the
				// closing tag appears past index 0.
				result.append(dis.readUTF());
			} while (result.lastIndexOf("</returnMessage>") <= 0);
			ByteArrayInputStream oInputStream = new ByteArrayInputStream(
					result.toString().getBytes("UTF-8"));

			SAXParserFactory f = SAXParserFactory.newInstance();
			try {
				// Asks the parser to reject any DOCTYPE declaration; a factory that does not know
				// this feature throws, and parsing goes on without it.
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// 解析器不支持该特性
			}
			ResponseHandler handler = new ResponseHandler();
			try {
				javax.xml.parsers.SAXParser parser = f.newSAXParser();
				parser.parse(oInputStream, handler);
				String resultCode = handler.getresultCode();
				mess+=handler.getresultMessage()+";";
				if ("1".equals(resultCode)) {
					returnresult = true;
				} else {
					returnresult = false;
				}
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch (SAXException se) {
				se.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeQuietly(fis);
			if (null != socket && socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnresult;
	}
	
	/**
	 * This instance method returns the static buffer, so every instance sees the same text.
	 */
	public String message(){
		return mess;
		
	}

	/**
	 * @Description:从服务器下载文件
	 * @param server
	 *            服务器地址
	 * @param port
	 *            端口
	 * @param Xmlcontent
	 *            请求报文
	 * @param localpath
	 *            本地保存路径
	 * @return 下载是否成功
	 */
	public static boolean getFile(String server, int port, String Xmlcontent,
			String localpath) {
		boolean returnresult = false;
		StringBuffer result = new StringBuffer();
		Socket socket = null;
		DataOutputStream fileOut = null;
		try {
			socket = new Socket(server, port);
			// 发送请求报文
			PrintWriter output = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);
			output.println(Xmlcontent);
			output.flush();

			// 接收服务器返回的文件流，写入本地文件
			String savePath = localpath;
			byte[] buf = new byte[8192];
			int passedlen = 0;
			long len = 0;
			File file = new File(savePath).getAbsoluteFile();
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// An existing file is kept here and then emptied when the FileOutputStream opens it.
			file.createNewFile();
			fileOut = new DataOutputStream(
					new BufferedOutputStream(new BufferedOutputStream(
							new FileOutputStream(file))));
			DataInputStream inputStream = new DataInputStream(
					new BufferedInputStream(socket.getInputStream()));
			// Reads the 8-byte big-endian length that the server sends before the file bytes.
			len = inputStream.readLong();
			System.out.println("文件的长度为:" + len + "\n");
			System.out.println("开始接收文件!" + "\n");
			while (true) {
				int read = 0;
				if (inputStream != null) {
					read = inputStream.read(buf);
				}
				if (read == -1) {
					break;
				}
				passedlen += read;
				fileOut.write(buf, 0, read);
				// Stopping at the announced length avoids blocking on a read the server will not
				// answer. For example, a len of 20000 arrives as 8192, 8192 and 3616 bytes if each
				// read fills the buffer.
				if (passedlen == len) {
					break;
				}
			}
			System.out.println("接收完成，文件存为" + savePath + "\n");
			fileOut.close();
			// Only a file that arrived whole counts; a truncated one is removed.
			returnresult = passedlen == len;
			if (!returnresult) {
				file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fileOut);
			if (null != socket && socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnresult;
	}

	/** Closes a local file stream left open by an exception; closing an already closed one does nothing. */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
