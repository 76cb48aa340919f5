/*
 * Runs one camera through the old Camera API and shows its preview through OpenGL ES 2.0. The
 * camera fills a SurfaceTexture, each new frame requests a render, and onDrawFrame draws that
 * frame cut to the view's shape with FilterSettings' filter, vignette and lens blur. openCamera
 * and onSurfaceCreated both lead to attachTexture on the main thread, so camera and texture are
 * linked whichever is ready second. takePicture turns, mirrors, cuts and filters the JPEG on a
 * worker thread, saves it, and hands it back on the main thread. startPreview and pause undo each
 * other; release also frees the texture.
 */
package net.prisario.core.camera;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.effect.FilterSettings;
import net.prisario.effect.RatioSettings;

/**
 * 摄像头和OpenGL预览：打开、预览、缩放、拍照
 */
public class cameraController implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Receives the finished photo on the main thread, after saving to the picture path has been
     * tried.
     */
    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    /**
     * Draws a quad over the whole view. uScale below 1 on an axis narrows the sampled range about
     * the frame's middle; for example, uScale.x of 0.5 samples only x from 0.25 to 0.75.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec2 aPosition;\n"
            + "uniform vec2 uScale;\n"
            + "varying vec2 vPos;\n"
            + "varying vec2 vCoord;\n"
            + "void main() {\n"
            + "    vPos = aPosition * 0.5 + 0.5;\n"
            // The view shows the middle of the frame, cut to the view's shape.
            + "    vCoord = (vPos - 0.5) * uScale + 0.5;\n"
            + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "}\n";
    // The formulas and numbers of FilterSettings.applyEffects, which does the same to a photo.
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform vec2 uUnit;\n" // one width of the view, in texture units on each axis
            + "uniform float uValues[6];\n"
            + "uniform float uVignette;\n"
            + "uniform float uBlur;\n"
            + "varying vec2 vPos;\n"
            + "varying vec2 vCoord;\n"
            + "void main() {\n"
            + "    vec2 p = vPos * 2.0 - 1.0;\n"
            + "    float d = sqrt(dot(p, p) / 2.0);\n"
            + "    float step = uBlur * clamp((d - " + FilterSettings.BLUR_START + ") / (1.0 - "
            + FilterSettings.BLUR_START + "), 0.0, 1.0);\n"
            + "    vec3 c = vec3(0.0);\n"
            + "    for (int j = -1; j <= 1; j++) {\n"
            + "        for (int k = -1; k <= 1; k++) {\n"
            + "            vec2 at = vCoord + vec2(float(k), float(j)) * uUnit * step;\n"
            + "            c += texture2D(uTexture, (uTexMatrix * vec4(at, 0.0, 1.0)).xy).rgb;\n"
            + "        }\n"
            + "    }\n"
            + "    c /= 9.0;\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(luma), c, uValues[0]);\n"
            + "    c = ((c - 0.5) * uValues[1] + 0.5 + uValues[2]) * vec3(uValues[3], uValues[4], uValues[5]);\n"
            + "    c *= 1.0 - uVignette * d * d;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n"
            + "}\n";
    /**
     * The four clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left,
     * top-right), so two triangles cover the whole viewport.
     */
    private static final float[] QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};

    private Activity activity;
    private SwitchGLSurfaceView glView;
    private int previewWidth;
    private int previewHeight;
    /**
     * The cover sizes in pixels: makePhoto takes bottomGap off previewHeight for RECT and sideGap
     * for SQUARE.
     */
    private int sideGap;
    private int bottomGap;
    /**
     * Used to hop back to the main thread from the GL thread and from the photo worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Camera camera;
    private int cameraId;
    /**
     * Tracks whether the preview is running, so stop and resumePreview never repeat a call; it is
     * cleared when a picture is taken, since that stops the preview.
     */
    private boolean previewing;
    /**
     * Copied once in each takePicture, so a later change does not move a shot already in progress.
     */
    private String picturePath;
    // The camera's frame once turned upright, read by the GL thread.
    private volatile int frameWidth = 1;
    private volatile int frameHeight = 1;

    // Set on the GL thread.
    private volatile SurfaceTexture surfaceTexture;
    /**
     * The external OES texture that the SurfaceTexture fills; used only on the GL thread.
     */
    private int textureId;
    private int program;
    /**
     * Starts at 1 so that the aspect ratios in onDrawFrame have no zero divisor before
     * onSurfaceChanged runs.
     */
    private int viewWidth = 1;
    private int viewHeight = 1;
    /**
     * Filled on every frame by getTransformMatrix; it maps the quad's texture coordinates into the
     * camera buffer's layout.
     */
    private float[] texMatrix = new float[16];
    /**
     * A direct, native-order buffer, as glVertexAttribPointer needs for client-side vertex data.
     */
    private FloatBuffer quad;

    public cameraController(Activity activity, SwitchGLSurfaceView glView, int previewWidth, int previewHeight,
                            int sideGap, int bottomGap, SharedPreferences prefs) {
        this.activity = activity;
        this.glView = glView;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.sideGap = sideGap;
        this.bottomGap = bottomGap;
        // GLSurfaceView needs the client version set before setRenderer and the render mode set
        // after it.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        // Frames are drawn only on requestRender, which onFrameAvailable and the filter swipe
        // trigger.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        findCameraIds();
        // The key and default CameraActivity uses for its frontCamera flag.
        int id = prefs.getBoolean("isFront", true) ? CameraIds.frontId : CameraIds.backId;
        // Falls back to camera 0 when the preferred facing is absent; for example, a device with
        // no front camera opens its first camera.
        openCamera(id != -1 ? id : 0);
    }

    /**
     * Keeps the first camera of each facing, and counts every camera that is not front-facing as a
     * back camera. Both ids are reset to -1 first, so a repeat call starts fresh.
     */
    private static void findCameraIds() {
        CameraIds.backId = -1;
        CameraIds.frontId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (CameraIds.frontId == -1) CameraIds.frontId = i;
            } else if (CameraIds.backId == -1) {
                CameraIds.backId = i;
            }
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Checks only that the id lies within the count of cameras, not that the camera can be opened.
     */
    public boolean isCameraAvailable(int id) {
        return id >= 0 && id < getCameraCount();
    }

    /**
     * Releases any current camera first, so switching never holds two open. If Camera.open throws,
     * the exception reaches the caller with camera left null and cameraId already set, so a later
     * startPreview retries that id.
     */
    public void openCamera(int id) {
        releaseCamera();
        cameraId = id;
        camera = Camera.open(id);
        Camera.Parameters params = camera.getParameters();
        // Sizes are ranked by pixel count, so the preview's shape can differ from the view's;
        // onDrawFrame crops the difference.
        Camera.Size preview = largest(params.getSupportedPreviewSizes());
        params.setPreviewSize(preview.width, preview.height);
        Camera.Size picture = largest(params.getSupportedPictureSizes());
        params.setPictureSize(picture.width, picture.height);
        camera.setParameters(params);
        // Camera sizes are landscape; the portrait preview shows them turned.
        frameWidth = preview.height;
        frameHeight = preview.width;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // Portrait: the front camera's preview is mirrored, so its turn is taken the other way.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front sensor at 270 gives 90, while a back sensor at 90 keeps 90.
            camera.setDisplayOrientation((360 - info.orientation) % 360);
        } else {
            camera.setDisplayOrientation(info.orientation);
        }
        // Links the camera now if onSurfaceCreated has already made the texture; otherwise the
        // attachTexture posted from there does it.
        attachTexture();
        camera.startPreview();
        previewing = true;
    }

    /**
     * Ties keep the earlier size; an empty list throws at get(0).
     */
    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (size.width * size.height > best.width * best.height) best = size;
        }
        return best;
    }

    /**
     * Reached from openCamera and from the post in onSurfaceCreated, so it returns quietly while
     * either half is still missing. An IOException is only logged.
     */
    private void attachTexture() {
        if (camera == null || surfaceTexture == null) return;
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e("cameraController", "preview texture not set", e);
        }
    }

    /**
     * Returns 0 when the camera does not support zoom; it needs an open camera.
     */
    public int getMaxZoom() {
        Camera.Parameters params = camera.getParameters();
        return params.isZoomSupported() ? params.getMaxZoom() : 0;
    }

    // This camera API zooms from 0 up.
    public int getMinZoom() {
        return 0;
    }

    /**
     * Clamps to the range 0 to max, so a value past either end sets the nearest limit; for
     * example, 40 with a max of 30 sets 30.
     */
    public void setZoom(int zoom) {
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) return;
        params.setZoom(Math.max(0, Math.min(zoom, params.getMaxZoom())));
        camera.setParameters(params);
    }

    public void requestRender() {
        glView.requestRender();
    }

    /**
     * Opens the camera again if pause released it; called on every resume, so a second call
     * changes nothing.
     */
    public void startPreview() {
        if (camera == null) openCamera(cameraId);
        resumePreview();
        // Restarts the GL thread; if the context was lost during pause, onSurfaceCreated runs
        // again and re-links a new texture.
        glView.onResume();
    }

    private void resumePreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Stops the preview, releases the camera and then pauses the GL thread; startPreview reopens
     * the camera, restarts the preview and resumes the GL thread.
     */
    public void pause() {
        stop();
        releaseCamera();
        glView.onPause();
    }

    /**
     * Keeps the camera open, unlike pause.
     */
    public void stop() {
        if (camera != null && previewing) camera.stopPreview();
        previewing = false;
    }

    /**
     * Unlike pause, also frees the SurfaceTexture; onDrawFrame then finds it null and draws
     * nothing.
     */
    public void release() {
        releaseCamera();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * A null path makes takePicture skip saving, and the callback still gets the photo.
     */
    public void setPicturePath(String path) {
        picturePath = path;
    }

    /**
     * The JPEG is turned upright, cut and given the effects off the main thread; the callback
     * gets the photo on the main thread, once the preview runs again.
     */
    public void takePicture(final PictureCallback callback, final boolean front) {
        // For example, orientation 90 with screenRotation 90 gives 180 for the back camera, and
        // orientation 270 with screenRotation 90 gives 180 for the front camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // As Camera.Parameters.setRotation's documentation computes it.
        final int rotation = front ? (info.orientation - CameraActivity.screenRotation + 360) % 360
                : (info.orientation + CameraActivity.screenRotation) % 360;
        final String path = picturePath;
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera c) {
                // Taking the picture stopped the preview.
                previewing = false;
                // The decoding and per-pixel loops run on a new thread, off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap photo = makePhoto(data, rotation, front);
                        savePhoto(photo, path);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resumePreview();
                                callback.onPictureTaken(photo);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Turns, mirrors and cuts on the pixel array rather than through Matrix, so the same code runs
     * on a device and under Robolectric's legacy graphics.
     */
    private Bitmap makePhoto(byte[] data, int rotation, boolean mirror) {
        // The whole JPEG is copied into an int array and the decoded bitmap is recycled, so only
        // the arrays hold the picture while it is cut.
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        source.recycle();
        // The size once turned upright.
        int uw = rotation % 180 == 0 ? w : h;
        int uh = rotation % 180 == 0 ? h : w;
        // The band the covers leave for the ratio, previewWidth wide, cut from the middle.
        int bandHeight = previewHeight;
        if (RatioSettings.ratio == RatioSettings.RECT) bandHeight = previewHeight - bottomGap;
        else if (RatioSettings.ratio == RatioSettings.SQUARE) bandHeight = previewHeight - sideGap;
        int cw = uw;
        int ch = uh;
        // Keeps the band's shape. For example, with an upright 3000x4000 picture and a 1080x1080
        // band, 3000*1080 is not greater than 4000*1080, so ch = 3000*1080/1080 = 3000 and a
        // 3000x3000 square is cut. The products are taken as long, so they cannot overflow int.
        if ((long) uw * bandHeight > (long) uh * previewWidth) cw = (int) ((long) uh * previewWidth / bandHeight);
        else ch = (int) ((long) uw * bandHeight / previewWidth);
        // The cut is centred; an odd leftover leaves one pixel more on the right or at the bottom.
        int left = (uw - cw) / 2;
        int top = (uh - ch) / 2;
        int[] out = new int[cw * ch];
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                // For the front camera, x is read from the right edge of the upright picture,
                // which flips it left to right.
                int ux = mirror ? uw - 1 - left - x : left + x;
                int uy = top + y;
                // Where the upright pixel lies in the picture, which is turned by rotation clockwise.
                int sx = ux;
                int sy = uy;
                // For example, with rotation 90 and a 4000x3000 source (3000x4000 upright), the
                // upright top-left pixel (0,0) reads source (0,2999), the source's bottom-left
                // corner.
                if (rotation == 90) {
                    sx = uy;
                    sy = h - 1 - ux;
                } else if (rotation == 180) {
                    sx = w - 1 - ux;
                    sy = h - 1 - uy;
                } else if (rotation == 270) {
                    sx = w - 1 - uy;
                    sy = ux;
                }
                out[y * cw + x] = pixels[sy * w + sx];
            }
        }
        // The effects run on the cut, upright pixels, so the vignette and blur centre on the photo
        // as framed.
        FilterSettings.applyEffects(out, cw, ch);
        return Bitmap.createBitmap(out, cw, ch, Bitmap.Config.ARGB_8888);
    }

    /**
     * Runs on the worker thread at fixed JPEG quality 95; a failed write is only logged, and the
     * callback still gets the photo.
     */
    private void savePhoto(Bitmap photo, String path) {
        if (path == null) return;
        try {
            FileOutputStream out = new FileOutputStream(path);
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            // The gallery lists the photo once the media scanner has seen it.
            MediaScannerConnection.scanFile(activity, new String[]{path}, new String[]{"image/jpeg"}, null);
        } catch (IOException e) {
            Log.e("cameraController", "photo not saved", e);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures take only linear or nearest filtering and clamp-to-edge wrapping;
        // clamping also keeps blur samples past the frame's edge at the edge colour.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A context lost on pause takes its texture along, so a new one replaces the old.
        if (surfaceTexture != null) surfaceTexture.release();
        SurfaceTexture texture = new SurfaceTexture(textureId);
        // Each new camera frame calls onFrameAvailable, which requests a render.
        texture.setOnFrameAvailableListener(this);
        // Published only after the listener is set, because the main thread reads it in
        // attachTexture.
        surfaceTexture = texture;
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // Four bytes per float.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        // The camera belongs to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                attachTexture();
            }
        });
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * The view's size in pixels sets the aspect ratio for the centre cut in onDrawFrame.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // release() may have dropped the texture on the main thread.
        SurfaceTexture texture = surfaceTexture;
        if (texture == null) return;
        // Latches the newest camera frame into the texture; this has to happen on the GL thread,
        // which owns that texture.
        texture.updateTexImage();
        texture.getTransformMatrix(texMatrix);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Centre cut: the frame's longer side is shrunk to the view's shape, not stretched.
        float frameAspect = (float) frameWidth / frameHeight;
        float viewAspect = (float) viewWidth / viewHeight;
        float scaleX = frameAspect > viewAspect ? viewAspect / frameAspect : 1;
        // For example, a 1080x1920 frame (aspect 0.5625) in a 1080x1440 view (0.75) is narrower
        // than the view, so scaleX is 1 and scaleY is 0.5625 / 0.75 = 0.75, keeping the middle
        // three quarters of the frame's height.
        float scaleY = frameAspect > viewAspect ? 1 : frameAspect / viewAspect;
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scaleX, scaleY);
        // uUnit is one view width in texture units: scaleX across, and scaleY times the view's
        // aspect down. That keeps the blur grid square on screen and its step a share of the
        // view's width, as BLUR_RADIUS is defined.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uUnit"), scaleX, scaleY * viewAspect);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        // The current filter is read on every frame, so a setFilter call shows at the next render.
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "uValues"), 6, FilterSettings.getFilterValues(), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uVignette"),
                FilterSettings.isVignetteOn() ? FilterSettings.VIGNETTE_STRENGTH : 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uBlur"), FilterSettings.getBlurRadius());
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        // The four-vertex strip makes two triangles that fill the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Called whenever the camera delivers a frame; requestRender then schedules onDrawFrame on the
     * GL thread.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        glView.requestRender();
    }
}
