package com.taldevio.activities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lists the sub-folders the in-app folder picker offers: hidden ones are left out.
 */
class FolderFilter implements FilenameFilter {
	final Preferences preferences;

	FolderFilter(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean accept(File dir, String name) {
		return !name.startsWith(".") && new File(dir, name).isDirectory();
	}
}
