/*
 * A surface view that stores its holder in the shared app object. Each time its surface is
 * created, it releases the camera and then starts what the app state calls for: a photo capture, a
 * video capture when rescue is enabled, or a plain camera initialisation.
 */
package app.camera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.util.AppUtil;
import com.taldevio.lib.DRApp;

public class OverlayView extends SurfaceView implements
SurfaceHolder.Callback
{
	Context context = null;
	DRApp app;
	
	public OverlayView(
		final Context context,
		final DRApp app)
	{
		super(context);
		this.context = context;
		this.app = app;
	}

	public void setupOverlay ()
	{
		AppUtil.log ("overlay setup");
		app.previewHolder = getHolder();
		app.previewHolder.setType (SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		app.previewHolder.addCallback (this);
	}

	@Override
	public void surfaceChanged(
		SurfaceHolder holder,
		int format,
		int width,
		int height)
	{
		
	}
	
	@Override
	public void surfaceCreated(
		SurfaceHolder holder)
	{
		AppUtil.log ("overlay surfaceCreated");
		app.previewHolder = holder;
		app.runState.releaseCamera ();
		// cameraActive ends false in every case here except a photo capture that restarts
		// successfully.
		if (app.cameraActive)
		{
			if (app.runState.photoCapturing)
			{
				if (app.runState.startPhotoCapture ())
				{
					app.setPhotoOn (true);
					if (app.backgroundService != null)
						app.backgroundService.updatePhotoIcon (true);
				}
				else
				{
					app.setPhotoOn (false);
					if (app.backgroundService != null)
						app.backgroundService.updatePhotoIcon (false);
					app.cameraActive = false;
				}
			}
			else
			{
				if (app.runState.rescueEnabled)
					app.runState.startVideoCapture (1);
				app.cameraActive = false;
			}
		}
		else
		{
			if (app.runState.rescueEnabled)
				app.runState.startVideoCapture (2);
			else
				app.runState.initializeCamera (false);
		}
	}
	
	@Override
	public void surfaceDestroyed(
		SurfaceHolder holder)
	{
		AppUtil.log ("overlay surfaceDestroyed");
	}

}
