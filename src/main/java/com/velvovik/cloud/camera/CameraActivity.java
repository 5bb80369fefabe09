/*
 * Runs a full-screen still-camera screen: it opens a device camera on a worker thread while the
 * layout is built, shows the live preview on a SurfaceView, and takes pictures after an optional
 * autofocus pass. onCreate builds the views, onResume creates the FocusManager and starts the
 * preview, and surfaceChanged attaches the surface and then either posts FIRST_TIME_INIT or
 * reattaches listeners through resumeCamera. onPause stops the preview and releases the camera.
 * Every parameter change goes through updateParameters, which reloads Camera.Parameters, applies
 * flash, sizes and white balance, and writes them back in one call. focusState, cameraState and
 * previewing are shared with the callback objects, and finish hands collected upload URIs back to
 * the caller.
 */
package com.velvovik.cloud.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.util.DebugLog;
import com.velvovik.yunku.cywp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CameraActivity extends Activity implements Camera.PreviewCallback,
        SurfaceHolder.Callback, View.OnClickListener, ShutterButtonListener
{

    public static boolean paused = false;
    /**
     * Set true in onPause and false in onResume; startPreview, surfaceChanged and both shutter
     * handlers do nothing while it is set.
     */
    boolean inPause;

    private static final String TAG = "CameraActivity";

    /**
     * The only camera state defined here; isIdle compares cameraState against it and startPreview
     * restores it after a successful start.
     */
    private static final int CAMERA_IDLE = 1;

    /**
     * Focus state values held in focusState; FOCUSING_SNAP_ON_FINISH marks a shutter press that
     * arrived mid-focus, so cancelAutoFocus leaves that state alone and the capture is still
     * pending.
     */
    static final int FOCUS_IDLE = 0;
    static final int FOCUSING = 1;
    static final int FOCUSING_SNAP_ON_FINISH = 2;
    static final int FOCUS_SUCCESS = 3;
    static final int FOCUS_FAIL = 4;

    /**
     * Flash choices as stored by CameraSettings.getFlashMode; applyFlashMode maps them to
     * Camera.Parameters strings and updateFlashIcons maps them to icons.
     */
    private static final int FLASH_MODE_AUTO = 0;
    private static final int FLASH_MODE_ON = 1;
    private static final int FLASH_MODE_OFF = 2;

    /**
     * Bit flags merged into pendingUpdateFlags; updateParameters(-1) has every bit set, so both
     * the frame-rate and zoom steps run.
     */
    private static final int UPDATE_PARAM_PREFERENCE = 1;
    private static final int UPDATE_PARAM_ZOOM = 2;

    /**
     * What-codes for uiHandler: FIRST_TIME_INIT is posted while initialized is false,
     * CLEAR_SCREEN_DELAY is queued 60 s after each interaction, SET_CAMERA_PARAMETERS_WHEN_IDLE
     * retries a deferred requestUpdate, and CHECK_DISPLAY_ROTATION is sent on every click and
     * removed in onDestroy.
     */
    static final int FIRST_TIME_INIT = 2;
    static final int CLEAR_SCREEN_DELAY = 4;
    static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;
    static final int CHECK_DISPLAY_ROTATION = 6;

    /**
     * switchCamera clears it again, so initCamera repeats its one-time setup for the newly
     * selected camera.
     */
    private boolean initialized; // Set once initCamera() has run.
    /**
     * These support flags are recomputed from the fresh parameters on every updateParameters call.
     */
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    /**
     * True only when the back camera is selected and the system reports the camera-flash feature;
     * it controls whether the flash button is visible.
     */
    private boolean flashSupported;
    private boolean continuousFocusSupported;

    private int mountId;                 //传回的挂载id
    private int orgId;                   //传回的组织id

    private OrientationEventListener orientationListener;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    long autoFocusStartTime;
    long lastShutterTime;
    long lastTouchTime;
    long lastZoomTime;
    long lastFocusTime;
    long lastCaptureTime;
    long lastInteractionTime;
    Uri lastImageUri;

    private ImageView thumbnailView;

    ImageSaver imageSaver;

    private FocusRectangle focusRectangle;

    private ShutterButton shutterButton;
    ImageView flashModeButton;
    private ImageView touchButton;
    private ImageView switchButton;
    /**
     * Top-left corner of the focus rectangle in surface pixels; updateFocusRect centres it, and
     * setFocusArea moves it to a touch point.
     */
    private int focusRectLeft;
    private int focusRectTop;
    private int previewWidth, previewHeight;
    /**
     * Cached preview surface size; both stay 0 until updateFocusRect has measured the view, and
     * setFocusArea returns early while the height is 0.
     */
    private int surfaceHeight;
    private int surfaceWidth;
    TextView zoomIndexView;

    FlashModePopup flashModePopup;

    private List<Camera.Size> pictureSizes;
    List<String> pictureSizeEntries;
    List<String> whiteBalanceModes;

    /**
     * URIs to report back; finish attaches them to the result only when the list is non-empty.
     */
    ArrayList<Uri> uploadUris;

    public long focusStartMs, captureStartMs, shutterDelayMs, previewStartMs, zoomStartMs;

    /**
     * Update bits requested while the camera was busy; requestUpdate clears it once they are
     * applied or dropped.
     */
    private int pendingUpdateFlags;

    ToneGenerator toneGenerator;

    ContentResolver contentResolver;

    Camera camera;

    private SurfaceView previewView;
    private SurfaceHolder previewHolder;
    /**
     * Working copy of the camera parameters; updateParameters reloads it from the camera before
     * editing, so edits that have not been committed are lost on the next reload.
     */
    Camera.Parameters cameraParams;
    /**
     * zoomValue is reset to 0 on every resume, and applyZoom writes it only when zoom is
     * supported.
     */
    int zoomValue, maxZoom;
    List<Integer> zoomRatios;
    int pendingZoom;
    /**
     * Focus mode read back from the parameters after each preview start; a null value is replaced
     * by auto, so the equals checks on it are safe.
     */
    private String focusMode;

    int cameraState = CAMERA_IDLE;
    FocusManager focusManager = null;
    /**
     * Checked after the camera-open thread has joined; while it is true, onResume skips starting
     * the preview.
     */
    boolean storageError = false;

    int focusState = FOCUS_IDLE;
    private final CameraErrorCallback errorCallback = new CameraErrorCallback();


    int autoFocusRetries = 0;
    private final ZoomChangeHandler zoomListener = new ZoomChangeHandler(this);
    /**
     * Declared as Object so ContinuousFocusCallback is only built when the continuous-focus flag
     * is on; updateAutoFocusMoveCallback casts it back, and it is only called under that flag.
     */
    private final Object focusMoveCallback = FeatureFlags.continuousFocus ? new ContinuousFocusCallback(this) : null;
    /**
     * True only between a successful camera.startPreview and stopPreview or releaseCamera.
     */
    boolean previewing = false;
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String uploadFullPath = "";
    int orientation = 0;

    private AutoFocusCallback autoFocusCallback = new AutoFocusCallback(this);
    final RawPictureCallback rawCallback = new RawPictureCallback(this);
    final JpegPictureCallback jpegCallback = new JpegPictureCallback(this);
    final ShutterCallback shutterCallback = new ShutterCallback(this);
    final Handler uiHandler = new UiHandler(this);

    /**
     * Turns a CameraException from opening the camera into an alert; the RuntimeExceptions thrown
     * when attaching or starting the preview fails are not caught here.
     */
    final void startPreviewOrShowError()
    {
        try
        {
            startPreview();
        }
        catch (CameraException e)
        {
            showCameraError();
        }
    }

    /**
     * Recentres the focus rectangle only when the preview view size differs from the cached size.
     * Example: a 1080×1440 view with a 200×200 rectangle gives left (1080−200)/2 = 440 and top
     * (1440−200)/2 = 620; a position set by a touch survives as long as the size stays the same.
     */
    private void updateFocusRect()
    {
        SurfaceView view = (SurfaceView) findViewById(R.id.camera_preview);

        final int w = view.getWidth();
        final int h = view.getHeight();

        Resources res = getResources();

        // Comparing with the cached size also records it, and setFocusArea relies on that record
        // for its coordinate mapping.
        if (surfaceWidth != w || surfaceHeight != h)
        {
            focusRectLeft =  (w - res.getDimensionPixelSize(R.dimen.focus_rect_width)) / 2;
            focusRectTop = (h - res.getDimensionPixelSize(R.dimen.focus_rect_height)) / 2;

            surfaceWidth = w;
            surfaceHeight = h;
        }
    }

    /**
     * Reports more than one camera; on Froyo it always answers false, so switching is refused
     * there.
     */
    private boolean hasMultipleCameras()
    {
        // Camera.getNumberOfCameras() is not available on Froyo.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO)
        {
            return Camera.getNumberOfCameras() > 1;
        }
        else
        {
            return false;
        }
    }

    /**
     * Flips the stored camera id between front and back, then tears down and restarts the preview
     * so the new id is opened; a stored id that is neither value is left unchanged.
     */
    private void switchCamera()
    {
        if (!hasMultipleCameras())
        {
            Toast.makeText(this, R.string.unsupport_function, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (CameraSettings.getCameraId(this))
        {
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                CameraSettings.setCameraId(this, Camera.CameraInfo.CAMERA_FACING_BACK);
                break;
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                CameraSettings.setCameraId(this, Camera.CameraInfo.CAMERA_FACING_FRONT);
                break;
        }

        // initCamera only does work while this is false, so the queued FIRST_TIME_INIT redoes
        // zoom, flash and listener setup for the new camera.
        initialized = false;

        uiHandler.sendEmptyMessage(FIRST_TIME_INIT);

        stopPreview();
        // releaseCamera nulls the camera reference; without that, openCamera inside startPreview
        // would keep the old device open.
        releaseCamera();

        startPreviewOrShowError();

        Log.i("CameraActivity", CameraSettings.getCameraId(this) + "");

    }

    /**
     * Writes the inverted setting, then reads it back to choose the toast and the button icon.
     */
    private void toggleTouchCapture()
    {
        CameraSettings.setTouchCapture(this, !CameraSettings.isTouchCapture(this));
        if (CameraSettings.isTouchCapture(this))
        {
            Toast.makeText(this, R.string.on_touch_take_pic, Toast.LENGTH_SHORT).show();
            touchButton.setImageResource(R.drawable.ic_camera_touch_btn_enable);

        }
        else
        {
            Toast.makeText(this, R.string.off_touch_take_pic, Toast.LENGTH_SHORT).show();
            touchButton.setImageResource(R.drawable.ic_camera_touch_btn_unable);
        }
    }

    /**
     * Only edits cameraParams; the flash mode takes effect when updateParameters commits with
     * setParameters.
     */
    private void applyFlashMode()
    {
        switch(CameraSettings.getFlashMode(this))
        {
            case FLASH_MODE_AUTO:
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case FLASH_MODE_ON:
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
            case FLASH_MODE_OFF:
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
        }
    }

    private void applyZoom()
    {
        if(cameraParams.isZoomSupported())
        {
            cameraParams.setZoom(zoomValue);
        }
    }

    /**
     * Picks the highest supported preview rate, so [15, 24, 30] gives 30; a null list leaves the
     * rate unchanged.
     */
    private void applyPreviewFrameRate() {
        List<Integer> listFrameRates = cameraParams.getSupportedPreviewFrameRates();
        if (listFrameRates != null) {
            int max = Collections.max(listFrameRates);
            cameraParams.setPreviewFrameRate(max);
        }
    }

    private void updateFlashButtonVisibility()
    {
        flashModeButton.setVisibility(flashSupported ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs only when zoom is supported: it refreshes the parameters, caches the maximum zoom and
     * the ratio table, creates the pinch and gesture detectors and registers the zoom listener.
     * Without zoom the detectors stay null and dispatchTouchEvent skips gesture handling.
     */
    private void initZoomSupport()
    {
        if(cameraParams.isZoomSupported())
        {
            cameraParams = camera.getParameters();
            maxZoom = cameraParams.getMaxZoom();
            zoomRatios = cameraParams.getZoomRatios();

            scaleDetector = new ScaleGestureDetector(this,
                new ScaleListener(this));

            gestureDetector = new GestureDetector(this,
                    new GestureListener(this));
            camera.setZoomChangeListener(this.zoomListener);
        }
    }

    /**
     * Registers the move callback only in continuous-picture mode and clears it for any other
     * mode, so focus-move events arrive only when the hardware focuses on its own.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateAutoFocusMoveCallback()
    {
        if (cameraParams.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            camera.setAutoFocusMoveCallback((ContinuousFocusCallback) focusMoveCallback);
        else
            camera.setAutoFocusMoveCallback(null);
    }

    /**
     * Idle means no camera operation and no focus in progress; requestUpdate and canAutoFocus both
     * depend on it.
     */
    private boolean isIdle()
    {
        return (cameraState == CAMERA_IDLE) && (focusState == FOCUS_IDLE);
    }

    private boolean canAutoFocus()
    {
        return isIdle() && previewing;
    }

    private void removeCheckMessage()
    {
        uiHandler.removeMessages(CHECK_DISPLAY_ROTATION);
    }

    /**
     * Chooses a preview size whose aspect ratio is within 0.05 of targetRatio and whose height is
     * closest to the shorter display side, with ties going to the earlier size. Example: target
     * 1.333 and a 1080×1920 display give 1080; 1440×1080 (diff 0) beats 1280×960 (diff 120) and
     * 1920×1080 is skipped for its ratio. If no size matches the ratio, the ratio is ignored; a
     * null list returns null and the caller keeps the current preview size.
     */
    private Camera.Size chooseOptimalSize(final List<Camera.Size> list, double targetRatio) {

        final double ASPECT_TOLERANCE = 0.05;
        //if list is null, then do nothing
        Camera.Size bestSize = null;
        double minDiff = Double.MAX_VALUE;
        if (list == null) return bestSize;

        Display display = getWindowManager().getDefaultDisplay();
        int ls = Math.min(display.getHeight(), display.getWidth());

        // Falls back to the window manager's display height when the display reports a
        // non-positive size.
        if(ls<=0){
            ls = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }

        double minSizeDiff = Double.MAX_VALUE;

        for(Camera.Size size : list)
        {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - ls) < minSizeDiff)
            {
                bestSize = size;
                minSizeDiff = Math.abs(size.height - ls);
            }
        }

        // This second pass runs only when no size was within the ratio tolerance, so a valid size
        // is still picked over none.
        if (bestSize == null) {
            Log.v(TAG, "No preview size match the aspect ratio");
            for(Camera.Size size : list)
            {
                if (Math.abs(size.height - ls) < minDiff) {
                    bestSize = size;
                    minDiff = Math.abs(size.height - ls);
                }
            }
        }

        return bestSize;
    }

    /**
     * Formats the capture time with a pattern taken from a string resource, using the default
     * locale.
     */
    String formatImageName(long time)
    {
        final Date date = new Date(time);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.image_file_name_format));
        return dateFormat.format(date);
    }

    /**
     * Inflates the layout and both control panels while CameraOpenTask opens the camera on another
     * thread, then joins that thread so the camera is open, or storageError is set, before
     * onCreate carries on. An interrupted join is ignored and the error check is skipped.
     */
    private void initViews()
    {

        setContentView(R.layout.velvovik_camera);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        previewView = (SurfaceView) findViewById(R.id.camera_preview);
        Thread openCameraThread = new Thread(new CameraOpenTask(this));
        openCameraThread.start();

        previewHolder = previewView.getHolder();
        // Push-buffer surfaces are needed for camera preview on old Android releases; newer
        // releases ignore this type.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // surfaceChanged and surfaceDestroyed drive the preview from here on.
        previewHolder.addCallback(this);

        imageCaptureIntent = isImageCaptureIntent();

        LayoutInflater layoutInf = getLayoutInflater();

        View rightControlView = layoutInf.inflate(R.layout.camera_control_right, (ViewGroup) findViewById(R.id.camera));
        rightControlView.findViewById(R.id.param_set_btn).setOnClickListener(this);
        zoomIndexView = (TextView)findViewById(R.id.zoom_index);
        thumbnailView = (RotateImageView)findViewById(R.id.img_view);
        focusRectangle = (FocusRectangle)findViewById(R.id.focus_rectangle);
        shutterButton = (ShutterButton)findViewById(R.id.take_pic_imgbtn);
        shutterButton.setOnShutterButtonListener(this);

        thumbnailView.setOnClickListener(this);

        View leftControlView = layoutInf.inflate(R.layout.camera_control_left, (ViewGroup) findViewById(R.id.frame));

        touchButton = (RotateImageView) leftControlView.findViewById(R.id.camera_touch_btn);
        switchButton = (RotateImageView) leftControlView.findViewById(R.id.camera_switch_btn);
        flashModeButton = (RotateImageView) leftControlView.findViewById(R.id.camera_flash_mode_btn);

        flashModeButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        flashModePopup = new FlashModePopup(this, this);
        flashModePopup.setOnDismissListener(new DismissListener(this));

        try
        {
            openCameraThread.join();
            if (storageError)
            {
                showCameraError();
            }
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * Maps a touch point to the camera's −1000..1000 area coordinates, keeping the rectangle
     * inside the surface. Example: surface 1000×800, rectangle 200×200 and touch (100, 400) give
     * left 0 and top 300, which become Rect(−1000, −250, −600, 250), each area with weight 1.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void setFocusArea(int x, int y)
    {
        if (surfaceHeight == 0 || surfaceHeight == 0) return;

        Resources resources = getResources();

        int focusRectWidth = resources.getDimensionPixelSize(R.dimen.focus_rect_width);
        int focusRectHeight = resources.getDimensionPixelSize(R.dimen.focus_rect_height);
        int left = CameraUtils.clamp(x - focusRectWidth / 2, 0, surfaceWidth - focusRectWidth);
        int top = CameraUtils.clamp(y - focusRectHeight / 2, 0, surfaceHeight - focusRectHeight);
        int right = left + focusRectWidth;
        int bottom = top + focusRectHeight;
        // Integer arithmetic maps 0 to −1000 and the full surface width or height to +1000.
        Rect areaRect = new Rect(left * 2000 / surfaceWidth - 1000,
                top * 2000 / surfaceHeight - 1000,
                right * 2000 / surfaceWidth - 1000,
                bottom * 2000 / surfaceHeight - 1000);

        if (meteringAreaSupported)
        {
            final Camera.Area areaMetering = new Camera.Area(areaRect, 1);
            List<Camera.Area> meteringAreaList = new ArrayList<Camera.Area>();
            meteringAreaList.add(areaMetering);
            cameraParams.setMeteringAreas(meteringAreaList);
        }

        if (focusAreaSupported)
        {
            final Camera.Area areaFocus = new Camera.Area(areaRect, 1);
            List<Camera.Area> focusAreaList = new ArrayList<Camera.Area>();
            focusAreaList.add(areaFocus);
            cameraParams.setFocusAreas(focusAreaList);
        }

        // A rejected parameter set is ignored; the on-screen rectangle below still moves.
        try
        {
            camera.setParameters(cameraParams);
        }
        catch (RuntimeException e) {
        }

        focusRectLeft = left;
        focusRectTop = top;
        focusRectangle.setPosition(focusRectLeft, focusRectTop, focusAreaSupported);

    }

    /**
     * On failure the camera is released before an unchecked exception is thrown, so a later
     * startPreview reopens it from scratch.
     */
    private void setPreviewDisplay(SurfaceHolder holder)
    {
        try
        {
            camera.setPreviewDisplay(holder);
        }
        catch (Throwable e)
        {
            releaseCamera();
            throw new RuntimeException("setPreviewDisplay failed", e);
        }
    }

    /**
     * Half-press starts autofocus and release cancels it; nothing happens in infinity focus mode.
     */
    private void onFocusHalfPress(boolean pressed)
    {
        // Auto focus is not used in infinity focus mode.
        if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY))
        {
            if (pressed)
            {
                startAutoFocus();
            }
            else
            {
                cancelAutoFocus();
            }
        }
    }

    /**
     * Decodes the JPEG at 1/16 scale per side for a thumbnail, so a 4000×3000 shot becomes roughly
     * 250×188, then rotates it to the capture orientation before handing it to the saver.
     */
    final void saveJpeg(byte[] jpegData, int orientation, Uri uri)
    {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        bitmap = CameraUtils.rotateBitmap(bitmap, orientation);

        imageSaver.setThumbnail(uri, bitmap);
    }

    /**
     * Syncs both the flash icon and the touch-capture icon with the stored settings; an unknown
     * flash value leaves the flash icon unchanged.
     */
    void updateFlashIcons()
    {
        switch(CameraSettings.getFlashMode(this))
        {

            case FLASH_MODE_ON:
                flashModeButton.setImageResource(R.drawable.ic_camera_flash_on);
                break;
            case FLASH_MODE_AUTO:
                flashModeButton.setImageResource(R.drawable.ic_camera_flash_auto);
                break;
            case FLASH_MODE_OFF:
                flashModeButton.setImageResource(R.drawable.ic_camera_flash_off);
        }

        if (CameraSettings.isTouchCapture(this))
            touchButton.setImageResource(R.drawable.ic_camera_touch_btn_enable);
        else
            touchButton.setImageResource(R.drawable.ic_camera_touch_btn_unable);
    }

    /**
     * Turns every control icon to the device orientation; the popup is turned only when it exists.
     */
    final void rotateViews(int orientation)
    {
        ((RotateImageView)findViewById(R.id.img_view)).setDegree(orientation);
        ((RotateImageView)findViewById(R.id.param_set_btn)).setDegree(orientation);
        ((RotateImageView)findViewById(R.id.camera_flash_mode_btn)).setDegree(orientation);
        ((RotateImageView)findViewById(R.id.camera_touch_btn)).setDegree(orientation);
        ((RotateImageView)findViewById(R.id.camera_switch_btn)).setDegree(orientation);
        if(flashModePopup != null)
            flashModePopup.setRotation(orientation);
    }

    /**
     * Registers IdleTask on the calling thread's message queue, so it must be called from the main
     * thread for the task to run there.
     */
    private void addIdleTask()
    {
        getMainLooper();
        Looper.myQueue().addIdleHandler(new IdleTask(this));
    }

    // Applies the parameters now if the camera is idle, otherwise retries later.
    final void requestUpdate(int flags)
    {
        // Flags are ORed in, so requests made while busy merge into a single later update.
        pendingUpdateFlags |= flags;
        if (camera == null)
        {
            // With no open camera the request is dropped, not queued.
            pendingUpdateFlags = 0;
        }
        else if (isIdle())
        {
            updateParameters(pendingUpdateFlags);
            pendingUpdateFlags = 0;
        }
        else if (!uiHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE))
        {
            // Only one retry is queued at a time; it comes back after 1000 ms and re-enters this
            // method.
            uiHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
        }
    }

    /**
     * Does nothing while paused or finishing. Order matters: open the camera, stop any running
     * preview, attach the surface, apply all parameters, read the focus mode and set callbacks,
     * then start. A failed start releases the camera and rethrows it unchecked.
     */
    final void startPreview() throws CameraException
    {
        if (inPause || isFinishing())
            return;
        openCamera();

        if (previewing)
        {
            stopPreview();
        }

        setPreviewDisplay(previewHolder);
        // −1 sets every flag bit, so a fresh start applies frame rate and zoom as well.
        updateParameters(-1);

        focusMode = cameraParams.getFocusMode();
        if (focusMode == null) focusMode = Camera.Parameters.FOCUS_MODE_AUTO;

        if (continuousFocusSupported && FeatureFlags.continuousFocus)
        {
            Log.i(TAG, "isContinueFocusSupport");
            updateAutoFocusMoveCallback();
        }
        camera.setErrorCallback(errorCallback);

        try
        {
            Log.i(TAG, "startPreview");
            camera.startPreview();
        }
        catch (Throwable e)
        {
            releaseCamera();
            throw new RuntimeException("startPreview failed", e);
        }
        // Set only after startPreview succeeded, then the focus retry count and camera state are
        // reset for the new session.
        previewing = true;
        autoFocusRetries = 0;
        cameraState = CAMERA_IDLE;
    }

    /**
     * Reloads the parameters, applies only the flagged optional steps, then always refreshes
     * flash, the focus and metering support flags, picture size, matching preview size, focus-mode
     * support, size list and white balance, and commits everything with one setParameters call.
     */
    final void updateParameters(int flags)
    {
        cameraParams = camera.getParameters();

        if ((flags & UPDATE_PARAM_PREFERENCE) != 0)
        {
            applyPreviewFrameRate();
        }

        if ((flags & UPDATE_PARAM_ZOOM) != 0)
        {
            applyZoom();
        }


        flashSupported = hasFlashSupport();
        if (flashSupported)
            applyFlashMode();

        focusAreaSupported = CameraUtils.isFocusAreaSupported(cameraParams);
        meteringAreaSupported = CameraUtils.isMeteringAreaSupported(cameraParams);

        String pictureSizeKey = CameraSettings.getPictureSizeKey(this);

        if (pictureSizeKey == null)
            CameraSettings.applyDefaultPictureSize(this, cameraParams);
        else
            CameraSettings.applyPictureSize(pictureSizeKey, cameraParams.getSupportedPictureSizes(), cameraParams);

        Camera.Size size = cameraParams.getPictureSize();
        PreviewFrameLayout frameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
        // The frame takes the picture's aspect ratio, so 4000×3000 gives 1.333, and the preview
        // size below is then chosen against that same ratio.
        frameLayout.setAspectRatio((double) size.width / size.height);

        List<Camera.Size> list = cameraParams.getSupportedPreviewSizes();
        // Set a preview size that is closest to the viewfinder height and has
        // the right aspect ratio.
        Camera.Size optimalSize = chooseOptimalSize(list, (double) size.width / size.height);
        if (optimalSize != null)
        {
            cameraParams.setPreviewSize(optimalSize.width, optimalSize.height);
            previewWidth = optimalSize.width;
            previewHeight = optimalSize.height;
            DebugLog.logTrace(TAG, previewWidth + ":" + previewHeight);
        }
        // Guards against devices that report no focus-mode list; continuousFocusSupported then
        // keeps its previous value.
        if(cameraParams.getSupportedFocusModes()!=null)
            continuousFocusSupported = cameraParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        pictureSizes = cameraParams.getSupportedPictureSizes();
        pictureSizeEntries = CameraSettings.buildPictureSizeEntries(pictureSizes, this);

        String whiteBalance = CameraSettings.getWhiteBalanceKey(this);
        // White balance is applied and its mode list cached only when the stored key is supported;
        // otherwise whiteBalanceModes keeps its earlier value, and null hides the menu row.
        if (CameraUtils.isWhiteBalanceSupported(whiteBalance, cameraParams.getSupportedWhiteBalance()))
        {
            cameraParams.setWhiteBalance(whiteBalance);
            whiteBalanceModes = cameraParams.getSupportedWhiteBalance();
        }

        camera.setParameters(cameraParams);
    }

    private void stopPreview()
    {
        // Safe to call repeatedly; it only stops a preview that is actually running.
        if (camera != null && previewing)
        {
            camera.stopPreview();
            Log.i(TAG, "stopPreview");
            previewing = false;
        }
    }

    /**
     * Releases through the shared holder and drops the zoom listener; resumeCamera registers that
     * listener again.
     */
    private void releaseCamera()
    {
        if (camera != null)
        {
            CameraHolder.getInstance().release();
            camera.setZoomChangeListener(null);
            camera = null;
            previewing = false;
        }
    }

    /**
     * Does nothing when a camera is already open; otherwise it opens the id stored in
     * CameraSettings.
     */
    void openCamera() throws CameraException
    {
        if (camera == null)
        {
            camera = CameraHolder.getInstance().open(CameraSettings.getCameraId(this));
        }
    }

    /**
     * True when started for ACTION_IMAGE_CAPTURE; that skips the thumbnail refresh on resume and
     * the storage save on pause.
     */
    boolean imageCaptureIntent;
    private boolean isImageCaptureIntent()
    {
        String action = getIntent().getAction();
        return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action));
    }

    private void allowScreenOff()
    {
        // Drops the pending timeout before clearing the flag so a later CLEAR_SCREEN_DELAY does
        // not act on a stale timer.
        uiHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each interaction restarts a 60-second keep-screen-on window.
     */
    private void keepScreenOn()
    {
        uiHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uiHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, 60000L);
    }

    /**
     * Opens the last saved image through a chooser; without a saved URI it does nothing, and a
     * missing viewer shows a toast.
     */
    private void openImage()
    {
        if (lastImageUri != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setDataAndType(lastImageUri, "image/*");

            try
            {
                startActivity(Intent.createChooser(intent, getText(R.string.title_open_image)));
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(this, R.string.no_way_to_open_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One-time setup after the camera is open: image saver and last URI, orientation listener,
     * focus indicator, brightness, shutter tone, zoom and flash controls. An existing listener and
     * tone generator are released first, so a rerun after switchCamera does not leave two active.
     * It needs camera and cameraParams to be set.
     */
    final void initCamera()
    {
        if (!initialized)
        {
            contentResolver = getContentResolver();
            imageSaver = new ImageSaver(getResources(), thumbnailView, contentResolver);
            imageSaver.setStorage(ImageManager.getDefaultStorage());
            lastImageUri = imageSaver.getLastUri();

            if (orientationListener != null)
            {
                orientationListener.disable();
            }
            orientationListener = new OrientationListener(this, this);
            orientationListener.enable();

            updateFocusIndicator();

            applyScreenBrightness();
            if (toneGenerator != null)
            {
                toneGenerator.release();
            }
            initToneGenerator();
            initZoomSupport();
            updateFlashButtonVisibility();
            updateFlashIcons();

            initialized = true;

            // The idle task is queued last, after every field above is set.
            addIdleTask();
        }
    }

    /**
     * Needs initCamera to have run, for the orientation listener, and an open camera; it re-adds
     * the zoom listener that releaseCamera removed.
     */
    private void resumeCamera()
    {
        orientationListener.enable();

        camera.setZoomChangeListener(zoomListener);

        if (!imageCaptureIntent)
        {
            refreshThumbnail();
        }
    }

    /**
     * A failed constructor leaves toneGenerator null, and the callers here check for null.
     */
    private void initToneGenerator()
    {
        try
        {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
        catch (Throwable e)
        {
            toneGenerator = null;
        }

    }

    /**
     * Shows the focus state on the rectangle; a pending snap counts as still focusing, and any
     * state not listed clears it.
     */
    final void updateFocusIndicator()
    {
        if (focusAreaSupported)
        {
            updateFocusRect();
        }

        if (focusRectangle != null)
        {
            focusRectangle.setPosition(focusRectLeft, focusRectTop, focusAreaSupported);

            if (focusState == FOCUSING || focusState == FOCUSING_SNAP_ON_FINISH)
            {
                focusRectangle.showFocusing();
            }
            else if (focusState == FOCUS_SUCCESS)
            {
                focusRectangle.showSuccess();
            }
            else if (focusState == FOCUS_FAIL)
            {
                focusRectangle.showFail();
            }
            else
            {
                focusRectangle.clear();
            }
        }
    }

    /**
     * Applies only under automatic brightness, where it fixes this window at 0.7 of full
     * brightness.
     */
    private void applyScreenBrightness()
    {
        Window window = getWindow();
        int mode = Settings.System.getInt(
                getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = 0.7f;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Asks for one image from external storage and shows its thumbnail, or clears the thumbnail
     * when none exist; the list is closed afterwards.
     */
    private void updateThumbnail()
    {
        final ImageList allImages = ImageManager.queryImages(contentResolver, getStorageType(), 1, 1, ImageManager.sortOrder);
        int count = allImages.getCount();
        if (count > 0)
        {
            final ImageItem image = allImages.getImageAt(count - 1);
            final Uri uri = image.getUri();
            imageSaver.setThumbnail(uri, image.getThumbnail());
        }
        else
        {
            imageSaver.setThumbnail(null, null);
        }
        allImages.close();
    }

    void refreshThumbnail()
    {
        updateThumbnail();
        imageSaver.reload();
    }

    private static StorageType getStorageType()
    {
        return StorageType.EXTERNAL;
    }

    /**
     * Ignored unless the camera is idle and previewing; the result arrives in AutoFocusCallback.
     */
    void startAutoFocus()
    {
        if (canAutoFocus())
        {
            autoFocusStartTime = System.currentTimeMillis();
            focusState = FOCUSING;
            updateFocusIndicator();
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * Cancels hardware focus only when a focus run was started or finished; a pending snap keeps
     * its state so the picture is still taken when focus completes.
     */
    void cancelAutoFocus()
    {
        if ((focusState == FOCUSING || focusState == FOCUS_SUCCESS || focusState == FOCUS_FAIL)
                && camera != null)
        {
            camera.cancelAutoFocus();
        }

        if (focusState != FOCUSING_SNAP_ON_FINISH)
        {
            resetFocus();
        }
    }

    final void resetFocus()
    {
        focusState = FOCUS_IDLE;
        updateFocusIndicator();
    }

    /**
     * In infinity mode, or once focus has succeeded or failed, the picture is taken now through
     * focusManager; while focusing, the state becomes FOCUSING_SNAP_ON_FINISH so the focus
     * callback takes it instead.
     */
    final void takePictureWhenFocused()
    {
        if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                && focusState != FOCUS_SUCCESS && focusState != FOCUS_FAIL)
        {
            if (focusState == FOCUSING)
            {
                focusState = FOCUSING_SNAP_ON_FINISH;
            }
            else if (focusState == FOCUS_IDLE)
            {
            }
        }
        else
        {
            focusManager.onTakePicture();
        }
    }


    /**
     * Shows a root settings dialog and prepares two list dialogs, for picture quality and white
     * balance, that the row listeners open. The white-balance row is hidden when no mode list was
     * cached, and the quality list uses the size entries from the last updateParameters.
     */
    private void showSettingsMenu()
    {
        View settingRootView = LayoutInflater.from(this).inflate(R.layout.camera_setting_menu, null);
        TextView sizeTv = (TextView) settingRootView.findViewById(R.id.setting_size_tv);
        sizeTv.setText(CameraSettings.getPictureSizeKey(this));
        TextView whiteBalanceTv = (TextView) settingRootView.findViewById(R.id.setting_whitebalance_tv);
        whiteBalanceTv.setText(CameraUtils.getEntryName(this, "pref_camera_whitebalance_entry", CameraSettings.getWhiteBalanceKey(this)));
        final AlertDialog settingRootDlg = new AlertDialog.Builder(this).setView(settingRootView).create();
        settingRootDlg.show();

        View pictureView = LayoutInflater.from(this).inflate(R.layout.camera_setting_list_view, null);
        TextView titleTv = (TextView) pictureView.findViewById(R.id.setting_title_tv);
        titleTv.setText(R.string.camera_photo_quality);

        View whiteBalanceDlgView = LayoutInflater.from(this).inflate(R.layout.camera_setting_list_view, null);
        final AlertDialog whiteBalanceDlg = new AlertDialog.Builder(this).setView(whiteBalanceDlgView).create();
        TextView whileBalanceTitleTv = (TextView) whiteBalanceDlgView.findViewById(R.id.setting_title_tv);
        whileBalanceTitleTv.setText(R.string.camera_whitebalance);

        if (whiteBalanceModes != null)
        {
            ListView whitebalanceListView = (ListView) whiteBalanceDlgView.findViewById(R.id.setting_list);
            whitebalanceListView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, CameraUtils.getEntries(
                    this, whiteBalanceModes, "pref_camera_whitebalance_entry")));

            settingRootView.findViewById(R.id.settting_item_whitebalance_ll).setOnClickListener(
                    new WhiteBalanceClickListener(this, settingRootDlg, whiteBalanceDlg));

            ListView whitebalanceDlgListView = (ListView) whiteBalanceDlgView.findViewById(R.id.setting_list);
            whitebalanceDlgListView.setOnItemClickListener(new WhiteBalanceItemListener(this, whiteBalanceDlg));
        }
        else
        {
            settingRootView.findViewById(R.id.settting_item_whitebalance_ll).setVisibility(View.GONE);
        }

        final AlertDialog pictureQualityDlg = new AlertDialog.Builder(this).setView(pictureView).create();
        ListView pictureDlgSizeListView = (ListView) pictureView.findViewById(R.id.setting_list);
        pictureDlgSizeListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, pictureSizeEntries));
        pictureDlgSizeListView.setOnItemClickListener(new QualityItemListener(this, pictureQualityDlg));
        settingRootView.findViewById(R.id.settting_item_quality_ll).setOnClickListener(
                new QualityClickListener(this, settingRootDlg, pictureQualityDlg));
    }

    /**
     * Reports flash only for the back camera, by scanning the system feature list for the
     * camera-flash feature.
     */
    private boolean hasFlashSupport()
    {
        boolean flashSupported = false;

        PackageManager pm = getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();

        final int currentCameraId = CameraSettings.getCameraId(this);
        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
        {
            for(FeatureInfo info : features)
            {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name))
                {
                    flashSupported = true;
                }
            }
        }

        return flashSupported;
    }

    private void showCameraError()
    {
        Resources ress = getResources();
        CameraUtils.showAlert(this, ress.getString(R.string.storage_camera_error_title), ress.getString(R.string.cannot_connect_camera));
    }

    /**
     * Takes the ratio in hundredths and truncates to one decimal: 250 gives "2.5x" and 133 gives
     * "1.3x".
     */
    public String formatZoomText(int zoomRatio)
    {
        int tenths = zoomRatio / 10;
        return tenths / 10 + "." + tenths % 10 + "x";
    }

    @Override
    public void onShutterClick(ShutterButton button)
    {
        // Presses while paused are ignored, so no capture is attempted against a released camera.
        if(!inPause)
        {
            switch(button.getId())
            {
                case R.id.take_pic_imgbtn:
                    takePictureWhenFocused();
                    break;
            }
        }
    }

    @Override
    public void onShutterHalfPress(ShutterButton button, boolean pressed)
    {
        if(!inPause)
        {
            switch(button.getId())
            {
                case R.id.take_pic_imgbtn:
                    onFocusHalfPress(pressed);
                    break;
            }
        }
    }

    /**
     * Child views get the event first; anything they leave is passed to the pinch detector, and
     * the gesture detector sees it only when the pinch detector returns true. With no detectors,
     * because zoom is unsupported, the event is reported as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(super.dispatchTouchEvent(ev))
        {
            return true;
        }
        else
        {
            if(null == this.scaleDetector || this.gestureDetector == null)
            {
                return true;
            }
            return this.scaleDetector.onTouchEvent(ev) && this.gestureDetector.onTouchEvent(ev);
        }
    }

    /**
     * Attaches the upload list, mount id and path only when there are uploads; otherwise the
     * RESULT_CANCELED set in onCreate remains.
     */
    @Override
    public void finish()
    {
        if (uploadUris != null && uploadUris.size() > 0)
        {
            Intent resultData = new Intent();
            resultData.putExtra("upload_list", uploadUris);
            resultData.putExtra("mount_id", mountId);
            resultData.putExtra("upload_fullpath", uploadFullPath);
            setResult(RESULT_OK, resultData);
        }
        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        // Posted for every click before the button is handled.
        uiHandler.sendEmptyMessage(CHECK_DISPLAY_ROTATION);

        switch(v.getId())
        {
            case R.id.camera_switch_btn:
                switchCamera();
                break;
            case R.id.camera_touch_btn:
                toggleTouchCapture();
                break;
            case R.id.camera_flash_mode_btn:
                // The popup is recreated on demand when it is missing.
                if (flashModePopup != null)
                {
                    flashModePopup.show();
                }
                else
                {
                    flashModePopup = new FlashModePopup(this, this);
                    flashModePopup.show();
                }
                break;

            case R.id.img_view:
                openImage();
                break;
            case R.id.param_set_btn:
                showSettingsMenu();
                break;
            default:
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Reads the upload path and ids, with missing ints defaulting to 0, builds the views and makes
     * cancel the default result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        this.uploadFullPath = intent.getStringExtra("upload_fullpath");
        this.mountId = intent.getIntExtra("mount_id", 0);
        this.orgId = intent.getIntExtra("org_id", 0);

        initViews();

        setResult(RESULT_CANCELED);

    }

    @Override
    protected void onDestroy()
    {
        removeCheckMessage();
        super.onDestroy();
    }

    /**
     * The camera key starts focus and requests a capture; when focus could start, the state is
     * FOCUSING, so the capture is deferred until focus completes. The key is still passed on to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(event.getKeyCode() == KeyEvent.KEYCODE_CAMERA)
        {
            onFocusHalfPress(true);
            takePictureWhenFocused();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops and releases the camera first, then lets the screen turn off, stops orientation
     * tracking and saves storage state once initialized, and frees the tone generator and focus
     * manager.
     */
    @Override
    protected void onPause()
    {
        inPause = true;

        stopPreview();
        releaseCamera();

        allowScreenOff();
        if (initialized)
        {
            orientationListener.disable();
            if (!imageCaptureIntent)
            {
                imageSaver.saveStorage(ImageManager.getDefaultStorage());
            }
        }
        if (toneGenerator != null)
        {
            toneGenerator.release();
            toneGenerator = null;
        }


        // onResume creates a new FocusManager each time, so it is released and nulled here.
        focusManager.release();
        focusManager = null;

        uiHandler.removeMessages(3);
        uiHandler.removeMessages(FIRST_TIME_INIT);

        super.onPause();

        GKApplication.getInstance().activityPaused();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
    }

    /**
     * Resets zoom and creates the focus manager before the preview starts, then finishes setup
     * only when a surface holder is present, either by queuing first-time init or by reattaching
     * listeners.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        inPause = false;

        lastInteractionTime = 0;
        zoomValue = 0;
        focusManager = new FocusManager(this);

        if (!previewing && !storageError)
        {
            try
            {
                startPreview();

            }
            catch (CameraException ex)
            {
                showCameraError();
                return;
            }
        }


        if (previewHolder != null)
        {
            if (!initialized)
            {
                uiHandler.sendEmptyMessage(FIRST_TIME_INIT);
            }
            else
            {
                resumeCamera();
            }
        }

        GKApplication.getInstance().activityResumed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();

        // Every touch or key interaction extends the keep-screen-on window.
        keepScreenOn();
    }

    /**
     * Keeps the new holder; if a preview is already running on a newly created surface it only
     * re-attaches the display, otherwise it restarts the preview. Then it queues first-time init
     * or resumes. It does nothing without an open camera, or while paused or finishing.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int pixelformat, int w, int h)
    {
        if(surfaceHolder.getSurface() == null)
        {
            Log.d("CameraActivity", "holder.getSurface() == null");
            return;
        }
        else
        {
            previewHolder = surfaceHolder;
            if (camera == null || inPause || isFinishing())
                return;
            if (previewing && surfaceHolder.isCreating())
            {
                setPreviewDisplay(surfaceHolder);
            }
            else
            {
                startPreviewOrShowError();
            }

            if (!initialized)
            {
                uiHandler.sendEmptyMessage(FIRST_TIME_INIT);
            }
            else
            {
                resumeCamera();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
    }

    /**
     * Stops the preview and drops the holder; the camera stays open until onPause releases it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        stopPreview();
        previewHolder = null;
    }


}
