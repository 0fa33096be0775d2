/*
 * Runs when the camera switch is confirmed. It releases the selection screen's camera, then saves
 * the chosen camera id with a flag that is true for a back-facing camera. Last, it starts Voyager
 * and finishes the selection activity.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;

class CameraSwitchListener implements DialogInterface.OnClickListener {
	final CameraSelectConfirmListener owner;
	
	CameraSwitchListener(CameraSelectConfirmListener o)
	{
		owner = o;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.selection.releaseCamera();
		
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(owner.selection.cameraId, cameraInfo);
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			owner.selection.saveSelection(true, owner.selection.cameraId);
		else
			owner.selection.saveSelection(false, owner.selection.cameraId);
		
		owner.selection.startActivity(new Intent(owner.selection, Voyager.class));
		owner.selection.finish();
		
	}
}
