/*
 * Splits one file into numbered part files of at most BYTES_PER_SPLIT bytes on a background
 * thread, then hands the part count to an optional listener on the UI thread. Execute takes the
 * source path and a destination prefix, and part i is written to the prefix followed by i,
 * starting at 1. A count of 0 tells the listener that an IO error stopped the split.
 */
package com.taldevio.asynctasks;

import android.os.AsyncTask;

import com.taldevio.util.Helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SplitFileAsync extends AsyncTask<String, Void, Long> {

	public interface OnSplitFileListener {
		public void onSplitFileFinished(long totalParts);
	}

	/**
	 * 512 * 1024 = 524288 bytes in each full part.
	 */
	public static final long BYTES_PER_SPLIT = 512l * 1024l;
	private OnSplitFileListener mOnSplitFileListener;

	/**
	 * Copies one chunk of numBytes from the current read position; numBytes must fit in an int,
	 * and nothing is written once the source is at end of file.
	 */
	private void readWrite(RandomAccessFile raf, BufferedOutputStream bw, long numBytes)
			throws IOException {
		byte[] buf = new byte[(int) numBytes];
		int val = raf.read(buf);
		if (val != -1) {
			bw.write(buf);
		}
	}

	@Override
	protected Long doInBackground(String... params) {
		String fromFile = params[0];
		String toName = params[1];

		RandomAccessFile raf = null;
		BufferedOutputStream bw = null;
		long totalParts = 0;
		try {
			raf = new RandomAccessFile(new File(fromFile), "r");
			long sourceSize = raf.length();
			// Example: a 1,200,000-byte file gives 2 full parts (1,048,576 bytes) and 151,424
			// remaining bytes, which later become part 3.
			totalParts = sourceSize / BYTES_PER_SPLIT;
			long remainingBytes = sourceSize % BYTES_PER_SPLIT;
			int maxReadBufferSize = 8 * 1024; // 8KB
			for (int i = 1; i <= totalParts; ++i) {
				String dstFileName = toName + i;
				bw = new BufferedOutputStream(new FileOutputStream(
						new File(dstFileName)));
				// With 512 KB parts and 8 KB reads, this branch is taken: 524288 / 8192 = 64 reads
				// per part and a remainder of 0.
				if (BYTES_PER_SPLIT > maxReadBufferSize) {
					long numReads = BYTES_PER_SPLIT / maxReadBufferSize;
					long numRemainingRead = BYTES_PER_SPLIT % maxReadBufferSize;
					for (int j = 0; j < numReads; ++j) {
						readWrite(raf, bw, maxReadBufferSize);
					}
					if (numRemainingRead > 0) {
						readWrite(raf, bw, numRemainingRead);
					}
				} else {
					readWrite(raf, bw, BYTES_PER_SPLIT);
				}
				bw.close();
			}
			// A trailing partial part takes the next index; a size that is an exact multiple of
			// the part size produces no extra part.
			if (remainingBytes > 0) {
				totalParts++;
				String dstFileName = toName + totalParts;
				bw = new BufferedOutputStream(new FileOutputStream(
						new File(dstFileName)));
				readWrite(raf, bw, remainingBytes);
				bw.close();
			}
			if (raf != null) {
				raf.close();
			}
		} catch (IOException e) {
			Helper.writeDebug("splitting file failed, IO exception: " + e.getMessage());
			// Part files already written stay on disk; only the count returned is reset.
			totalParts = 0;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		
		Helper.writeDebug("splitting finished: " + totalParts);

		return totalParts;
	}

	@Override
	protected void onPostExecute(Long totalParts) {
		super.onPostExecute(totalParts);

		if (mOnSplitFileListener != null) {
			mOnSplitFileListener.onSplitFileFinished(totalParts);
		}
	}

	public void setOnSplitFileListener(OnSplitFileListener onSplitFileListener) {
		this.mOnSplitFileListener = onSplitFileListener;
	}
}
