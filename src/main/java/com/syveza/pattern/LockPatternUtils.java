package com.syveza.pattern;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Keeps the gesture password. Only a SHA-1 of the drawn cells is stored, in a file of the app's
 * private files directory; an empty or missing file means no password.
 */
public class LockPatternUtils {
	private static final String LOCK_PATTERN_FILE = "gesture.key";
	private final File mPatternFile;

	public LockPatternUtils(Context context) {
		mPatternFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
	}

	public boolean savedPatternExists() {
		return mPatternFile.length() > 0;
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mPatternFile);
			out.write(patternToHash(pattern));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** @return true when the pattern is the saved one */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		if (!savedPatternExists()) {
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(mPatternFile);
			byte[] stored = new byte[(int) mPatternFile.length()];
			int read = 0;
			while (read < stored.length) {
				int n = in.read(stored, read, stored.length - read);
				if (n < 0)
					break;
				read += n;
			}
			return read == stored.length && Arrays.equals(stored, patternToHash(pattern));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
	}

	/** Removes the saved password. */
	public void clearLock() {
		mPatternFile.delete();
	}

	/** SHA-1 of the cells in order, each cell as the byte row * 3 + column. */
	private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] cells = new byte[pattern.size()];
		for (int i = 0; i < cells.length; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			cells[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(cells);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
