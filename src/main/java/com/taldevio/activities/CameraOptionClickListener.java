/*
 * Handles a tap on one camera option of a CameraSelection screen. It gives the previously selected
 * option's view its plain back- or front-facing background, gives the tapped view the selected
 * variant, stores the view and camera id on the shared selection, then calls initCamera.
 */
package com.taldevio.activities;

import android.hardware.Camera;
import android.view.View;

import com.taldevio.lib.DrawableIds;

import app.util.AppUtil;

class CameraOptionClickListener implements View.OnClickListener {
	final int cameraId;
	final CameraSelection selection;
	
	CameraOptionClickListener(CameraSelection s, int id)
	{
		selection=s;
		cameraId=id;
	}
	
	@Override
	public void onClick(View view) {
		AppUtil.log("camsel clicked on camera "+cameraId);
       
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// selection.cameraId still holds the previous choice here, so the old view gets its
		// unselected background.
		Camera.getCameraInfo(selection.cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
        	selection.selectedView.setBackgroundResource(DrawableIds.bckgr_cam_back);
        else
        	selection.selectedView.setBackgroundResource(DrawableIds.bckgr_cam_front);
 
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            	view.setBackgroundResource(DrawableIds.bckgr_cam_back_sel);
        else
        	view.setBackgroundResource(DrawableIds.bckgr_cam_front_sel);
          
        // The next tap reads these two fields to restore this option's plain background.
        selection.selectedView = view;
        selection.cameraId = cameraId;
        
        selection.initCamera();
	}
}
