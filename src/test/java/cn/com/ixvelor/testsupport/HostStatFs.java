/*
 * Robolectric shadow for android.os.StatFs that answers from the host file system under the given
 * path. The constructor and restat() only record the path. Every count is computed on each call by
 * dividing the host's total, usable or free bytes by a fixed 4096-byte block, and the int methods
 * cast down the long ones.
 */
package cn.com.ixvelor.testsupport;

import android.os.StatFs;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host: StatFs reports the real disk under the path, as a device reports its storage card
 * (Robolectric's own shadow reports 0 bytes for every path it was not told about).
 */
@Implements(StatFs.class)
public class HostStatFs {
	private static final int BLOCK = 4096;
	/**
	 * Set by the constructor or by restat(); every count is read from it.
	 */
	private File dir;

	@Implementation
	protected void __constructor__(String path) {
		dir = new File(path);
	}

	@Implementation
	protected void restat(String path) {
		dir = new File(path);
	}

	@Implementation
	protected int getBlockSize() {
		return BLOCK;
	}

	@Implementation
	protected long getBlockSizeLong() {
		return BLOCK;
	}

	@Implementation
	protected int getBlockCount() {
		return (int) getBlockCountLong();
	}

	@Implementation
	protected long getBlockCountLong() {
		// For example, a 256 GiB disk reports 67108864 blocks.
		return dir.getTotalSpace() / BLOCK;
	}

	@Implementation
	protected int getAvailableBlocks() {
		return (int) getAvailableBlocksLong();
	}

	@Implementation
	protected long getAvailableBlocksLong() {
		// Usable space is what this process may write, which can be less than the free space
		// counted below.
		return dir.getUsableSpace() / BLOCK;
	}

	@Implementation
	protected int getFreeBlocks() {
		return (int) getFreeBlocksLong();
	}

	@Implementation
	protected long getFreeBlocksLong() {
		return dir.getFreeSpace() / BLOCK;
	}
}
