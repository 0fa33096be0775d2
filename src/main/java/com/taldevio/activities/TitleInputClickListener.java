package com.taldevio.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;

/**
 * "New folder" in the folder picker: asks for the name; OK makes the new folder below the one
 * being browsed the card path.
 */
class TitleInputClickListener implements DialogInterface.OnClickListener {
	final Preferences preferences;

	TitleInputClickListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		View view = LayoutInflater.from(preferences).inflate(R.layout.dialog_textedit, null);
		EditText edit = (EditText) view.findViewById(ViewIds.editable_text);
		new AlertDialog.Builder(preferences).setView(view)
				.setTitle(StringResources.Folder_new)
				.setCancelable(true)
				.setPositiveButton(StringResources.OK, new CustomPathDialogListener(this, edit))
				.setNegativeButton(StringResources.Cancel, null)
				.show();
	}
}
