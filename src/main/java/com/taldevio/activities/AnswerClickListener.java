package com.taldevio.activities;

import android.content.Intent;
import android.view.View;

/**
 * The question button beside the overlay order: opens DisplayMsg with the "ovrl_answer" message.
 */
class AnswerClickListener implements View.OnClickListener {
	final FileInfo fileInfo;

	AnswerClickListener(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fileInfo, DisplayMsg.class);
		intent.putExtra("id", "ovrl_answer");
		fileInfo.startActivity(intent);
	}
}
