package app.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import app.util.AppUtil;

/**
 * Keeps its own reference to the surface texture and forwards availability to a single listener.
 */
public class CameraPreviewView extends TextureView
      implements TextureView.SurfaceTextureListener {
   private SurfaceTexture surface;
   private PreviewSurfaceListener surfaceListener;

   public CameraPreviewView( Context context ) {
      super( context );
   }

   /**
    * Until this is called none of the callbacks below fire.
    */
   public void setupListener() {
      AppUtil.logPlain( "camview setup" );
      setSurfaceTextureListener( this );
   }

   @Override
   public SurfaceTexture getSurfaceTexture() {
      return surface;
   }

   @Override
   public void onSurfaceTextureAvailable( SurfaceTexture surfaceTexture, int width, int height ) {
      AppUtil.logPlain( "camview available" );
      surface = surfaceTexture;
      // A listener set after the texture is available gets no call for it.
      if( surfaceListener != null ) {
         surfaceListener.onSurfaceReady( surfaceTexture );
      }
   }

   @Override
   public void onSurfaceTextureSizeChanged( SurfaceTexture surfaceTexture, int width, int height ) {
      AppUtil.logPlain( "camview changed" );
   }

   @Override
   public boolean onSurfaceTextureDestroyed( SurfaceTexture surfaceTexture ) {
      AppUtil.logPlain( "camview destroyed" );
      // Returning true lets the framework release the texture.
      return true;
   }

   @Override
   public void onSurfaceTextureUpdated( SurfaceTexture surfaceTexture ) {

   }

   public void setSurfaceListener( PreviewSurfaceListener listener ) {
      surfaceListener = listener;
   }
}
