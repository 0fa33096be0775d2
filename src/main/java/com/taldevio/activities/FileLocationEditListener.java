/*
 * Writes the edited text into the "location" column of the "files" table for the file at the
 * list's selected group and child, then refreshes that list row.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.taldevio.lib.ViewIds;

class FileLocationEditListener implements DialogInterface.OnClickListener {
	final FilesList list;
	final View view;
	
	FileLocationEditListener(FilesList list, View view) {
		this.list = list;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final FilesList.FolderGroup f;
		// groupPos and childPos are looked up at click time; an out-of-range folder or absent file
		// leaves the database untouched.
		try {
			f = list.folders.get(list.groupPos);
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		final FilesList.FileEntry fe = f.getFile(list.childPos);
		if (fe == null) {
			return;
		}
		TextView textView = (TextView)view.findViewById(ViewIds.editable_text);
		list.app.database.updateStringField("files", "fileId", fe.fileId, "location", textView.getText().toString()); // permanently in database
		list.refreshGroupChild(list.groupPos, list.childPos);					
	}
}
