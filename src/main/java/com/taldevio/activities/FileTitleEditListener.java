/*
 * Stores the typed text as the "title" of the file selected by the list's group and child
 * positions, updating its "files" table row and refreshing the row shown.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.taldevio.lib.ViewIds;

class FileTitleEditListener implements DialogInterface.OnClickListener {
	final FilesList list;
	final View view;
	
	FileTitleEditListener(FilesList list, View view) {
		this.list = list;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final FilesList.FolderGroup f;
		// The selection is taken from the list at click time; when that folder or file no longer
		// exists the click does nothing.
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
		list.app.database.updateStringField("files", "fileId", fe.fileId, "title", textView.getText().toString()); // permanently in database
		list.refreshGroupChild(list.groupPos, list.childPos);					
	}
}
