package app.camera;

import android.graphics.SurfaceTexture;

/**
 * Called by CameraPreviewView each time its surface texture becomes available.
 */
public interface PreviewSurfaceListener {
   void onSurfaceReady( SurfaceTexture surface );
}
