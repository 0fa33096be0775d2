/*
 * Deletes the entries directly inside one folder on a background thread, then notifies an optional
 * listener on the UI thread; the folder path is the first execute argument, and a subfolder is
 * only removed if it is already empty, because File.delete does not recurse.
 */
package com.taldevio.asynctasks;

import android.os.AsyncTask;

import com.taldevio.util.Helper;

import java.io.File;

public class CleanFolderAsync extends AsyncTask<String, Void, Void> {
	
	public interface OnCleanFolderListener {
		public void onCleanFolderFinished();
	}
	
	private OnCleanFolderListener mOnCleanFolderListener;
	
	@Override
	protected Void doInBackground(String... params) {
		String path = params[0];
		Helper.writeDebug("cleanFolder: " + path);
	
		File dir = new File( path );
		// A path that is missing or is a plain file deletes nothing, but the listener is still
		// called afterwards.
		if ( dir.isDirectory() ) {
			String[] children = dir.list();
			for ( int i = 0; i < children.length; i++ ) {
			    new File(path + "/" + children[i]).delete();
			}
			// This counts the entries listed, not the deletes that succeeded.
			Helper.writeDebug("cleanFolder deleted: " + children.length);
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The listener is read once here, so it must be set before execute for the caller to hear
		// about completion.
		if (mOnCleanFolderListener != null) {
			mOnCleanFolderListener.onCleanFolderFinished();
		}
	}

	public void setOnCleanFolderListener(
			OnCleanFolderListener onCleanFolderListener) {
		this.mOnCleanFolderListener = onCleanFolderListener;
	}
}
