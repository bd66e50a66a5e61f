/*
 * Chooses a storage root for the app's pic, video, voice, download and html folders, then offers
 * deletion, free-space and file helpers under it. Each constructor call scans the siblings of the
 * external storage directory. It records in the static sdcardpath the first one where every folder
 * exists or can be made, and isExistSDcard, Sdcardisfull and createFileDir read that path. The
 * folder path fields are static too, so a later scan rewrites them for every instance.
 */
package cn.com.ixvelor.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SdcardInfo {
	/**
	 * This stays empty until a scan succeeds, and isExistSDcard reports false while it is empty.
	 */
	private static String sdcardpath = "";
	public static String File_Pic = Environment.getExternalStorageDirectory()
			.getPath() + "/sspai/pic";
	public static String File_Video = Environment
			.getExternalStorageDirectory().getPath() + "/sspai/video";
	public static String File_Voice = Environment
			.getExternalStorageDirectory().getPath() + "/sspai/voice";
	public static String File_Download = Environment
			.getExternalStorageDirectory().getPath() + "/sspai/download";
	public static String File_Html = Environment
			.getExternalStorageDirectory().getPath() + "/sspai/html";
	private File file = null;
	private boolean flag = false;

	public SdcardInfo() {
		createDir();
	}

	/**
	 * @Description:在外部存储的上级目录中查找可用存储并创建应用目录
	 */
	@SuppressLint("NewApi")
	private void createDir() {
		// Each entry in the parent of the external storage directory is a candidate root.
		if (Environment.getExternalStorageDirectory().getParentFile().exists()) {
			File storageParent = new File(
					Environment.getExternalStorageDirectory().getParent());
			File[] storageDirs = storageParent.listFiles();
			if (storageDirs != null) {
				for (File file : storageDirs) {
					if (file.exists() && file.getFreeSpace() > 0) {
						// The four paths are rebased onto each candidate tried, so if none
						// succeeds they point at the last candidate with free space.
						File_Pic = file.getPath() + "/sspai/pic";
						File_Video = file.getPath() + "/sspai/video";
						File_Voice = file.getPath() + "/sspai/voice";
						File_Download = file.getPath() + "/sspai/download";
						// 每个目录都须创建成功
						boolean createFile = true;
						File dir = new File(File_Pic);
						if (!dir.exists()) {
							// If mkdirs fails for any one folder, the whole candidate fails and
							// the scan moves on.
							createFile &= dir.mkdirs();
						}
						dir = new File(File_Video);
						if (!dir.exists()) {
							createFile &= dir.mkdirs();
						}
						dir = new File(File_Voice);
						if (!dir.exists()) {
							createFile &= dir.mkdirs();
						}
						dir = new File(File_Download);
						if (!dir.exists()) {
							createFile &= dir.mkdirs();
						}
						// File_Html keeps its starting value, so this checks the same folder for
						// every candidate.
						dir = new File(File_Html);
						if (!dir.exists()) {
							createFile &= dir.mkdirs();
						}
						if (createFile) {
							sdcardpath = file.getPath();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * @Description:单个文件为单位，循环，删除指定文件夹，不限制层级
	 * @param sPath
	 * @return
	 */
	public boolean DeleteFolder(String sPath) {
		flag = true;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 true
			// A missing path counts as already deleted.
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * @Description:删除指定文件
	 * @param sPath
	 * @return
	 */
	public boolean deleteFile(String sPath) {
		flag = false;
		file = new File(sPath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * @Description:删除目录（文件夹）以及目录下的文件
	 * @param sPath
	 * @return
	 */
	public boolean deleteDirectory(String sPath) {
		// 判断sPath 是否以 / 结尾，如果不是，就自动添加 /
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果对象不存在或不是目录返回false
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		flag = true;
		// 删除目录下所有文件
		File[] files = dirFile.listFiles();
		// Children are deleted depth first. The first failure stops the loop and leaves the
		// remaining entries and this directory in place.
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}

	public String getSdcardpath() {
		return sdcardpath;
	}

	public void setSdcardpath(String sdcardpath) {
		SdcardInfo.sdcardpath = sdcardpath;
	}

	/**
	 * @Description:剩余空间是否不足（不超过10M）
	 * @return
	 */
	public boolean Sdcardisfull() {
		// The limit is inclusive: 10.0 MB free counts as full, while 10.5 MB does not.
		if (spareCard() <= 10) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @Description:是否有可用的SD卡
	 * @return
	 */
	public boolean isExistSDcard() {
		boolean rt = false;
		if (!sdcardpath.equals("")) {
			rt = true;
			Log.i("SDcardpath is@@@@@@@@", sdcardpath);
		}
		return rt;
	}

	/**
	 * @Description:取得SD卡剩余空间，单位：M
	 * @return
	 */
	private double spareCard() {
		StatFs statfs = new StatFs(sdcardpath);
		long nBlockSize = statfs.getBlockSize();

		long nTotalBlocks = statfs.getBlockCount();

		// 注意获取本地剩余空间时这里要用getAvailableBlocks()这个方法
		long SDFreeSize = statfs.getAvailableBlocks();

		long nSDTotalSize = 0;
		nSDTotalSize = nTotalBlocks * nBlockSize;

		// Free space is available blocks times block size, in MB; for example, 5120 blocks of 4096
		// bytes give 20.0.
		double spareCard = ((double) SDFreeSize * nBlockSize)
				/ (1024 * 1024);
		return spareCard;
	}

	/**
	 * @Description:创建文件下的文件夹
	 * @param appname
	 * @param filetype
	 * @return
	 */
	public String createFileDir(String appname, String filetype) {
		String filedir = filename();
		// This gives sdcardpath/appname/filetype/ followed by a 14-digit timestamp to the second,
		// so two calls in the same second share one folder. The mkdirs result is not checked.
		String picString = sdcardpath + File.separator + appname
				+ File.separator + filetype + File.separator + filedir;
		try {
			File flFile = new File(picString);
			if (!flFile.exists()) {
				flFile.mkdirs();
			}
		} catch (Exception e) {
			picString = "";
		}
		return picString;
	}

	/**
	 * @Description:当前时间编码
	 * @return
	 */
	public String filename() {
		// 获取当前时间
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = c.getTime();
		String systime = df.format(date);
		return systime;
	}

	/**
	 * @Description:保存bitmap文件
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// 如果文件夹不存在就创建
		File dirFile = new File(File_Pic);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// No separator is added, so fileName must start with one; a.jpg would become the file
		// pica.jpg beside the pic folder.
		File myCaptureFile = new File(File_Pic + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws.
			bos.close();
		}
	}

}
