/*
 * Lets the user pick one of the device cameras while a square live preview shows the current
 * choice. onCreate counts the cameras and goes straight to Voyager when there is at most one;
 * otherwise it builds the preview view, and the per-camera option views are added when the window
 * first gains focus. The camera is opened in onStart and released in onStop. The preview starts
 * only once the camera is open and the preview surface is ready, whichever happens last.
 * saveSelection writes the choice to shared preferences and mirrors it on the DRApp.
 */
package com.taldevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.camera.CameraPreviewView;
import app.camera.CameraSettings;
import app.camera.PreviewSurfaceListener;
import app.util.AppUtil;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.DrawableIds;
import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class CameraSelection extends Activity implements PreviewSurfaceListener
{
    private DRApp app;
    /**
     * Side of the square preview in pixels: half the screen width in portrait, half the height in
     * landscape. It also sets the height budget for the option views.
     */
    private int previewSize;

    /**
     * Index of the camera being previewed and highlighted, restored in onCreate from instance
     * state or the camera_id preference.
     */
    int cameraId;
    View selectedView;
    private Button continueButton;
    private LinearLayout frontLayout;
    private LinearLayout backLayout;
    private int frontCount = 0;
    private int backCount = 0;
    private int savedCameraId = 0;
    private List<Integer> backCameraIds;
    private List<Integer> frontCameraIds;

    private CameraPreviewView preview;
    private Camera camera;

    private SharedPreferences prefs;
    /**
     * The preview starts only when both this flag is set and the camera is open. previewStarted
     * prevents a second start, and layoutDone ensures the option views are built only once.
     */
    private boolean surfaceReady = false;
    private boolean previewStarted = false;
    private boolean layoutDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtil.logPlain("camsel onCreate");
        app = (DRApp)getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        countCameras();

        // With zero or one camera there is nothing to choose. Index 0 is saved, marked as the back
        // camera unless the single camera faces front, and Voyager replaces this screen. With no
        // camera at all, back camera 0 is saved.
        if(backCount+frontCount<=1)
        {
            if(frontCount==1)
                saveSelection(false, 0);
            else
                saveSelection(true, 0);
            startActivity(new Intent(this, Voyager.class));
            finish();
            return;
        }


        if (savedInstanceState!=null)
            savedCameraId = savedInstanceState.getInt("camera_id");
        // The instance state takes priority over a stored "camera_id" preference. The preference
        // only applies when there is no instance state.
        cameraId = savedInstanceState!=null ? savedCameraId : prefs.getInt("camera_id", savedCameraId);

        setContentView(R.layout.camera_selection);

        FrameLayout previewArea = (FrameLayout)findViewById(ViewIds.preview);
        // Must run before the preview is added, because previewSize is used as its width and
        // height.
        computePreviewSize();

        preview = new CameraPreviewView(this);
        preview.setupListener();
        previewArea.addView(preview, previewSize, previewSize);
        preview.setSurfaceListener(this);

        backLayout = (LinearLayout)findViewById(ViewIds.back_layout);
        frontLayout = (LinearLayout)findViewById(ViewIds.front_layout);
        if(backCount==0)
            backLayout.setVisibility(View.GONE);
        if(frontCount==0)
            frontLayout.setVisibility(View.GONE);
        // Filled by layoutCameraViews, in camera index order, with the indices placed in each row.
        backCameraIds = new ArrayList<Integer>();
        frontCameraIds = new ArrayList<Integer>();


        continueButton = (Button)findViewById(ViewIds.btn_continue);
        continueButton.setOnClickListener(new CameraSelectConfirmListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        AppUtil.logPlain("camsel onSaveInstanceState: "+cameraId);
        outState.putInt("camera_id", cameraId);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AppUtil.logPlain("camsel onStart");
        // Reopens the camera every time the activity becomes visible, because onStop released it.
        initCamera();
    }

    /**
     * Releases any open camera first so only one is held, then opens cameraId. The preview starts
     * here only if the surface already exists; otherwise onSurfaceReady starts it. The flag is
     * reset so the new camera gets its own start.
     */
    final void initCamera()
    {
        AppUtil.logPlain("camsel initialize camera "+cameraId);
        previewStarted = false;
        releaseCamera();
        if(openCamera(cameraId) && surfaceReady)
        {
            AppUtil.logPlain("camsel startCameraPreview after open camera");
            startPreview();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AppUtil.logPlain("camsel onStop");
        releaseCamera();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        AppUtil.logPlain("camsel onWindowFocusChanged: "+hasFocus);
        // Deferred to first focus because layoutCameraViews reads the continue button's measured
        // size, which is not yet known in onCreate.
        if(hasFocus && !layoutDone)
        {
            layoutCameraViews();
            layoutDone = true;
        }
    }

    @Override
    public void onSurfaceReady(SurfaceTexture texture)
    {
        // A null texture is only logged; surfaceReady stays false, so no preview starts.
        if(texture==null)
            AppUtil.logPlain("camsel onSurfaceCreated null");
        else
        {
            AppUtil.logPlain("camsel onSurfaceCreated "+texture.toString());
            surfaceReady = true;
            // If the camera is not open yet, initCamera starts the preview once it is.
            if(camera!=null)
            {
                AppUtil.logPlain("camsel startCameraPreview after onSurfaceCreated");
                startPreview();
            }
        }
    }

    private void startPreview()
    {
        if(previewStarted)
        {
            AppUtil.logPlain("camsel preview already started");
            return;
        }

        // Rotates the preview to match the current display for this camera index.
        CameraSettings.setCameraDisplayOrientation(this, cameraId, camera);
        // Set before the attempts, so any later call returns early.
        previewStarted = true;
        // Makes up to three attempts, waiting 500 ms and then 700 ms between them on the calling
        // thread. After the third failure it releases the camera and shows an error toast.
        try
        {
            AppUtil.logPlain("camsel starting preview");
            camera.setPreviewTexture(preview.getSurfaceTexture());
            camera.startPreview();
        }
        catch(Exception e)
        {
            AppUtil.logPlain("camsel waiting for preview...");
            try
            {
                Thread.sleep(500);
            }
            catch(InterruptedException ie) {}
            try
            {
                camera.setPreviewTexture(preview.getSurfaceTexture());
                camera.startPreview();
            }
            catch(Exception e2)
            {
                AppUtil.logPlain("camsel still waiting...");
                try
                {
                    Thread.sleep(700);
                }
                catch(InterruptedException ie) {}
                try
                {
                    camera.setPreviewTexture(preview.getSurfaceTexture());
                    camera.startPreview();
                }
                catch(Exception e3)
                {
                    AppUtil.logPlain("camsel camera preview error: "+e3.getMessage());
                    e3.printStackTrace();
                    releaseCamera();
                    Toast.makeText(CameraSelection.this, StringResources.Camera_err, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Stops the preview and releases the camera, logging runtime errors instead of throwing them.
     * release sits in finally, so it is attempted even if stopPreview fails. camera is nulled
     * either way, so a repeat call does nothing.
     */
    final void releaseCamera()
    {
        if(camera!=null)
        {
            try
            {
                AppUtil.logPlain("camsel reset preview");
                camera.setPreviewCallback(null);
                AppUtil.logPlain("camsel stop preview");
                camera.stopPreview();
            }
            catch(RuntimeException e)
            {
                AppUtil.logPlain("camsel stopPreview failed: "+e.getMessage());
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    AppUtil.logPlain("camsel release");
                    camera.release();
                }
                catch(RuntimeException e)
                {
                    AppUtil.logPlain("camsel release failed: "+e.getMessage());
                    e.printStackTrace();
                }
            }
            camera = null;
        }
    }

    /**
     * Calls Camera.open up to three times, pausing 700 ms after each failure. Returns true as soon
     * as one open succeeds and false only after the third RuntimeException.
     */
    private boolean openCamera(int i)
    {
        AppUtil.logPlain("camsel openCamera "+i);
        try
        {
            camera = Camera.open(i);
        }
        catch(RuntimeException e)
        {
            AppUtil.logPlain("camsel waiting for camera open... ");
            try
            {
                Thread.sleep(700);
            }
            catch(InterruptedException ie) {}
            try
            {
                camera = Camera.open(i);
            }
            catch(RuntimeException ex)
            {
                AppUtil.logPlain("camsel still waiting... ");
                try
                {
                    Thread.sleep(700);
                }
                catch(InterruptedException ie) {}
                try
                {
                    camera = Camera.open(i);
                }
                catch(RuntimeException rex)
                {
                    AppUtil.logPlain("camsel camera open failed: "+rex.getMessage());
                    rex.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    private void computePreviewSize()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: a 1080 px wide portrait screen gives ceil(1080*50/100) = 540.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
            previewSize = (int)Math.ceil(displaymetrics.widthPixels*50D/100D);
        else
            previewSize = (int)Math.ceil(displaymetrics.heightPixels*50D/100D);
    }

    /**
     * Any camera not facing back is counted as front.
     */
    private void countCameras()
    {
        int cameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for(int i=0;i<cameras;i++)
        {
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                backCount++;
                continue;
            }
            frontCount++;
        }

        AppUtil.logPlain("camsel front cameras: "+frontCount+"; back cameras: "+backCount);
    }

    private void layoutCameraViews()
    {
        // Space for each row of options: the preview size minus the button height in landscape, or
        // minus half the button width in portrait.
        int bottomHeight = previewSize-continueButton.getHeight();
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
            bottomHeight = previewSize - (int)Math.floor(continueButton.getWidth()/2D);
        // Each option is a third of that space by default, shrunk when a row would overflow.
        // Example: bottomHeight 440 gives 146; with four back cameras, 4*146 = 584 > 440, so
        // cameraSize = floor(440/4) = 110. The front check runs last, so if both rows overflow,
        // the front row's size applies to both.
        int defaultSize = (int)Math.floor((double)bottomHeight / 3D);
        int cameraSize = defaultSize;
        if(backCount*defaultSize>bottomHeight)
            cameraSize = (int)Math.floor((double)bottomHeight / (double)backCount);
        if(frontCount*defaultSize>bottomHeight)
            cameraSize = (int)Math.floor((double)bottomHeight / (double)frontCount);

        int cameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for(int i=0;i<cameras;i++)
        {
            // Each camera gets a clickable view bound to its index. The view matching cameraId is
            // kept in selectedView and gets the _sel background.
            View view = new View(this);
            if(i==cameraId)
                selectedView = view;
            view.setOnClickListener(new CameraOptionClickListener(this, i));
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                if(i==cameraId)
                    view.setBackgroundResource(DrawableIds.bckgr_cam_back_sel);
                else
                    view.setBackgroundResource(DrawableIds.bckgr_cam_back);
                backLayout.addView(view, cameraSize, cameraSize);
                backCameraIds.add(i);
            } else
            {
                if(i==cameraId)
                    view.setBackgroundResource(DrawableIds.bckgr_cam_front_sel);
                else
                    view.setBackgroundResource(DrawableIds.bckgr_cam_front);
                frontLayout.addView(view, cameraSize, cameraSize);
                frontCameraIds.add(i);
            }
        }
    }

    /**
     * Stores the choice under camera_back and camera_id, which onCreate reads on a later launch,
     * and copies it to the DRApp fields. The cameraId parameter shadows the field and leaves it
     * unchanged.
     */
    final void saveSelection(boolean useBackCamera, int cameraId)
    {
        AppUtil.logPlain("camsel saveSelection: "+useBackCamera+", "+cameraId);
        prefs.edit().putBoolean("camera_back", useBackCamera).apply();
        prefs.edit().putInt("camera_id", cameraId).apply();
        app.backCamera = useBackCamera;
        app.cameraId = cameraId;
    }
}
