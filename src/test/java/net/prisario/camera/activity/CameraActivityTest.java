/*
 * Runs CameraActivity under Robolectric with DeviceCamera as the Camera shadow, then checks it
 * through clicks, drags, sensor events and lifecycle calls on the controller. setUp registers both
 * cameras and an accelerometer, builds a four-colour 80x60 JPEG for every picture, and starts the
 * activity. tearDown destroys it and zeroes the static screenRotation. Screen time moves only
 * through later(), which idles the main looper's clock. Real time passes only through
 * Thread.sleep, which is used to get past the two-second shutter guard and inside awaitPhoto's
 * polling. FilterSettings and RatioSettings hold their state in statics, so tests read them
 * directly.
 */
package net.prisario.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import camera.pixel.paulolwcam.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import net.prisario.camera.StartApp;
import net.prisario.camera.model.filter.FilterList;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.effect.FilterSettings;
import net.prisario.effect.RatioSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.DeviceCamera.class)
public class CameraActivityTest {

    /**
     * The device's camera: takes the test's JPEG and zooms 0..30. ShadowCamera writes the display
     * orientation into the camera's CameraInfo; a device's sensor orientation never changes.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Static and set in setUp before any camera opens, so each takePicture, whichever Camera
         * instance it comes from, hands back these same bytes.
         */
        static byte[] jpeg;
        /**
         * The last Camera that open returned, so tests check preview, release and zoom on the
         * camera the activity holds now; after a switch or a resume it points at the new one.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int id) {
            // The assignment expression stores and returns the same Camera, so the activity gets
            // exactly the object that opened names.
            return opened = ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Calls the JPEG callback at once, on the caller's thread and with a null Camera; the
            // shutter and raw callbacks are never called.
            jpegCallback.onPictureTaken(jpeg, null);
        }

        /**
         * An empty body, so the orientations set by StartApp.addCameras (back 90, front 270) are
         * what later CameraInfo reads return.
         */
        @Implementation
        protected void setDisplayOrientation(int degrees) {
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            // Each call marks zoom as supported with a maximum of 30, so the activity sees a zoom
            // range and tests can read getZoom back.
            Camera.Parameters params = super.getParameters();
            params.set("zoom-supported", "true");
            params.set("max-zoom", 30);
            return params;
        }
    }

    /**
     * Drives pause, stop and destroy, and tearDown destroys through it; start() replaces both this
     * field and activity.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Cameras, the sensor and the JPEG must all exist before start(), because the activity is
        // set up inside it.
        StartApp.addCameras();
        // Gives the sensor manager an accelerometer, which accelerometerSetsScreenRotation then
        // feeds through its listeners.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // A 80x60 picture as the sensor sees it: red, green / blue, white quarters.
        int[] pixels = new int[80 * 60];
        // Row-major with 80 per row: column i % 80, row i / 80. For example, i = 2439 is column
        // 39, row 30, which is bottom left and so blue.
        for (int i = 0; i < pixels.length; i++) {
            boolean right = i % 80 >= 40;
            boolean bottom = i / 80 >= 30;
            pixels[i] = bottom ? (right ? Color.WHITE : Color.BLUE) : (right ? Color.GREEN : Color.RED);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy even at quality 100, so colours in the photos are checked with ranges
        // (isRed) rather than exact values.
        Bitmap.createBitmap(pixels, 80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        DeviceCamera.jpeg = out.toByteArray();
        start();
    }

    @After
    public void tearDown() {
        // Resets the static effect settings, as leaving the app does.
        controller.destroy();
        // Tests write this static directly, so it is zeroed here or the next test would start
        // turned.
        CameraActivity.screenRotation = 0;
    }

    private void start() {
        // setup() takes the activity through create, start and resume; later(0) then runs whatever
        // was posted and is already due.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        later(0);
    }

    /**
     * Moves the main looper's clock on by millis and runs each task due by then; 0 runs only tasks
     * already due. Real time does not pass.
     */
    private void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        // performClick runs the listener directly; later(0) then runs whatever the click posted.
        activity.findViewById(id).performClick();
        later(0);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private int icon(int id) {
        // The resource id the button's current drawable was created from, as Robolectric records
        // it, so icons are compared by id.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent shoot() throws InterruptedException {
        click(R.id.ivShutter);
        return awaitPhoto();
    }

    /** Waits for the photo screen; null when none opens. */
    private Intent awaitPhoto() throws InterruptedException {
        // Polls in real time for up to 300 rounds of 10 ms (about 3 s), idling the looper each
        // round. peek leaves the intent in place.
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            later(0);
        }
        // get removes the started intent, so the next awaitPhoto sees only later starts; it gives
        // null if nothing started within the wait.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Bitmap shownPhoto(Intent intent) {
        // Opens ShowImgActivity with the same intent and reads the bitmap it displays in iv_photo.
        Activity shown = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
        return ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        View preview = view(R.id.glsurfaceview_camera);
        long t = SystemClock.uptimeMillis();
        // Down, a single move and up all carry the same time t, so the touch handling sees only
        // the two end points, one step apart.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
        later(0);
    }

    private View tabView(int position) {
        TabLayout tabs = view(R.id.tab_filter_list);
        // The TabLayout's first child is the strip that holds one view per tab, so
        // getChildAt(position) is that tab's view.
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
    }

    private static boolean isRed(int color) {
        // Blue is not checked; the bounds allow for JPEG and scaling shifts.
        return Color.red(color) > 200 && Color.green(color) < 60;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // A stride equal to the width gives a row-major array, the layout that applyEffects takes.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void opensWithFrontCameraPreviewAndTabs() {
        // A fresh start opens camera 1, the front one in addCameras, and starts its preview.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        TabLayout tabs = view(R.id.tab_filter_list);
        // Exactly 25 tabs: index 24 exists and 25 does not.
        assertNotNull(tabs.getTabAt(24));
        assertNull(tabs.getTabAt(25));
        // adv_num shows "0", the count from the app wall.
        assertEquals("0", ((TextView) view(R.id.adv_num)).getText().toString());
    }

    @Test
    public void shutterSavesAndShowsPhotoOnceIn2Seconds() throws Exception {
        Intent intent = shoot();
        assertEquals(ShowImgActivity.class.getName(), intent.getComponent().getClassName());
        String path = intent.getStringExtra("filePath");
        assertTrue(path.contains("Pictures/Camera/IMG_"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        Bitmap saved = BitmapFactory.decodeFile(path);
        Bitmap shown = shownPhoto(intent);
        // 60x80 upright, cut to the screen's 320:470.
        assertEquals(54, shown.getWidth());
        assertEquals(80, shown.getHeight());
        assertEquals(54, saved.getWidth());
        // The second press comes within the guard, so no photo screen opens and awaitPhoto gives
        // null after its wait.
        assertNull(shoot());
        // The shutter guard counts in real time.
        Thread.sleep(2000);
        assertNotNull(shoot());
    }

    // The photo carries what is in force.
    @Test
    public void photoCarriesFilterVignetteAndBlur() throws Exception {
        // A shot taken before any effect is set, used as the base.
        int[] plain = pixels(shownPhoto(shoot()));
        click(R.id.iv_vignette);
        click(R.id.iv_lens_blur);
        click(R.id.high);
        // Tab 6 is the filter that FilterSettingsTest treats as mono.
        tabView(6).performClick();
        // Clears the two-second shutter guard.
        Thread.sleep(2000);
        int[] photo = pixels(shownPhoto(shoot()));
        // The same effects applied to the base at 54x80 must give the same pixels, so the effects
        // run on the cut picture.
        FilterSettings.applyEffects(plain, 54, 80);
        assertArrayEquals(plain, photo);
    }

    @Test
    public void selfTimerCyclesCountsDownAndShoots() throws Exception {
        click(R.id.iv_delay);
        // The first press of the delay button chooses the two-second timer.
        assertEquals(R.drawable.icon_timer2, icon(R.id.iv_delay));
        click(R.id.ivShutter);
        TextView count = view(R.id.tv_counting_down);
        assertEquals("2", count.getText().toString());
        // A press while the countdown runs only shows the count_down toast.
        click(R.id.ivShutter);
        assertEquals(activity.getString(R.string.count_down), ShadowToast.getTextOfLatestToast());
        later(1000);
        assertEquals("1", count.getText().toString());
        // One second in, the count reads "1" and no photo screen has opened yet.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        later(1000);
        assertNotNull(awaitPhoto());
        assertEquals(View.GONE, count.getVisibility());
        // Further presses go through 5, 10 and then off (icon_timer), so the timer cycles off, 2,
        // 5, 10.
        int[] icons = {R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer};
        for (int expected : icons) {
            click(R.id.iv_delay);
            assertEquals(expected, icon(R.id.iv_delay));
        }
    }

    @Test
    public void leavingCancelsCountdown() throws Exception {
        click(R.id.iv_delay);
        click(R.id.ivShutter);
        // Leaving during the countdown; three seconds of looper time later, no photo screen has
        // opened.
        controller.pause().stop();
        later(3000);
        assertNull(awaitPhoto());
    }

    @Test
    public void switchedCameraIsOpenedAgainAtNextStart() {
        click(R.id.switch_camera);
        // The switch opens camera 0, starts its preview, and stores isFront as false in
        // "front_rear".
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertFalse(activity.getSharedPreferences("front_rear", Context.MODE_PRIVATE).getBoolean("isFront", true));
        controller.pause().stop().destroy();
        // A fresh start after destroy opens camera 0 again, so the choice outlasts the activity.
        start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void filterBarSlidesAndTabAppliesFilter() {
        View tabs = view(R.id.tab_filter_list);
        click(R.id.btn_camera_filter);
        later(200);
        // Within 200 ms the tab bar has slid up by more than its own height.
        assertTrue(tabs.getTranslationY() < -tabs.getHeight());
        tabView(3).performClick();
        assertEquals(3, FilterSettings.getFilter());
        assertTrue(tabView(3).isSelected());
        click(R.id.btn_camera_filter);
        later(200);
        // A second press slides the bar back to 0.
        assertEquals(0, tabs.getTranslationY(), 0);
    }

    @Test
    public void randomFilterShowsEachFilterOncePerRound() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            click(R.id.iv_random_filter_btn);
            seen.add(FilterSettings.getFilter());
        }
        // 25 distinct results from 25 presses means no filter, 0 included, repeats within one
        // round.
        assertEquals(25, seen.size());
        TextView name = view(R.id.filter_text);
        assertEquals(activity.getString(FilterList.getNameRes(FilterSettings.getFilter())), name.getText().toString());
        later(2000);
        // The filter name is shown after each press and is gone after two seconds.
        assertEquals(View.GONE, name.getVisibility());
    }

    @Test
    public void swipeSwitchesFilterAndWraps() {
        click(R.id.btn_camera_filter);
        later(200);
        // A right-to-left drag moves to the next filter (0 to 1) and slides the open bar back
        // down.
        drag(300, 200, 100, 200);
        later(200);
        assertEquals(1, FilterSettings.getFilter());
        assertEquals(0, view(R.id.tab_filter_list).getTranslationY(), 0);
        drag(100, 200, 300, 200);
        drag(100, 200, 300, 200);
        // Two left-to-right drags go 1, 0, then wrap to the last filter, 24.
        assertEquals(24, FilterSettings.getFilter());
    }

    @Test
    public void vignetteTogglesWithIconAndName() {
        click(R.id.iv_vignette);
        assertTrue(FilterSettings.isVignetteOn());
        assertEquals(R.drawable.icon_vignette_on, icon(R.id.iv_vignette));
        // Turning the vignette on shows its name in filter_text.
        assertEquals("Vignette", ((TextView) view(R.id.filter_text)).getText().toString());
        click(R.id.iv_vignette);
        assertFalse(FilterSettings.isVignetteOn());
        assertEquals(R.drawable.icon_vignette, icon(R.id.iv_vignette));
    }

    @Test
    public void lensBlurChoicesSetLevelAndTurnOff() {
        View choices = view(R.id.lens_blur_layout);
        click(R.id.iv_lens_blur);
        // The first press only shows the choices (alpha 1); blur stays off until a level is
        // picked.
        assertEquals(1, choices.getAlpha(), 0);
        assertFalse(FilterSettings.isLensBlurOn());
        click(R.id.low);
        float low = FilterSettings.getBlurRadius();
        assertEquals(R.drawable.icon_lensblur_on, icon(R.id.iv_lens_blur));
        click(R.id.iv_lens_blur);
        click(R.id.high);
        // After another press of the icon, high gives a larger radius than low, and low's radius
        // is above 0.
        assertTrue(FilterSettings.getBlurRadius() > low && low > 0);
        click(R.id.iv_lens_blur);
        assertFalse(FilterSettings.isLensBlurOn());
        // The next press of the icon turns blur off and brings back the plain icon.
        assertEquals(R.drawable.icon_lensblur, icon(R.id.iv_lens_blur));
    }

    // Covers of bottomGap / 2 = 23 and sideGap / 2 = 75 on a 320x470 screen.
    @Test
    public void ratioCyclesCoversAndCutsPhoto() throws Exception {
        View top = view(R.id.top_view_cover);
        int[] icons = {R.drawable.icon_rate_rect, R.drawable.icon_rate_squre, R.drawable.icon_rate_full};
        // For the square, 470 − 320 = 150 leaves 75 above and below a 320x320 area. Full has no
        // covers.
        int[] covers = {23, 75, 0};
        for (int i = 0; i < 3; i++) {
            click(R.id.iv_show_rate);
            // Gives the cover animation time to finish before the heights are read.
            later(400);
            // Three presses bring the static ratio back to FULL; tearDown does not reset it.
            assertEquals((i + 1) % 3, RatioSettings.ratio);
            assertEquals(icons[i], icon(R.id.iv_show_rate));
            assertEquals(covers[i], top.getHeight());
            assertEquals(covers[i], view(R.id.bottom_view_cover).getHeight());
            if (i == 1) {
                Bitmap photo = shownPhoto(shoot());
                // Shot at square, the photo comes out with equal width and height.
                assertEquals(photo.getWidth(), photo.getHeight());
            }
        }
    }

    // The bar sits mid-range at resume; each 60 px up is one step in.
    @Test
    public void verticalDragZoomsAndBarFades() {
        View bar = view(R.id.vsb);
        // 15 is the midpoint of the 0..30 range that DeviceCamera reports.
        assertEquals(15, DeviceCamera.opened.getParameters().getZoom());
        // 80 px up counts as one whole 60 px step, so zoom goes from 15 to 16 and the bar follows.
        drag(100, 300, 100, 220);
        assertEquals(16, DeviceCamera.opened.getParameters().getZoom());
        assertEquals(16, ((VerticalSeekBar) bar).getProgress());
        assertEquals(1, bar.getAlpha(), 0);
        later(3100);
        // Shown at full alpha after the drag, the bar has faded to 0 by 3.1 s.
        assertEquals(0, bar.getAlpha(), 0);
    }

    @Test
    public void galleryIsAskedFor() {
        click(R.id.btn_camera_album);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The album button asks for a gallery app by category, not for a named activity.
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    @Test
    public void appWallShows() {
        click(R.id.btn_appwall);
        // The app wall shows its dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backClosesFilterBarThenFinishes() {
        click(R.id.btn_camera_filter);
        later(200);
        activity.onBackPressed();
        later(200);
        assertEquals(0, view(R.id.tab_filter_list).getTranslationY(), 0);
        // The first back press only closes the filter bar; the second one finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // The angle is 0 upright and grows clockwise; lying flat keeps the last value.
    @Test
    public void accelerometerSetsScreenRotation() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // x at −9.8 gives 90, y at −9.8 gives 180, x at +9.8 gives 270, y at +9.8 gives 0; with
        // gravity on z, 90 stays.
        float[][] readings = {{-9.8f, 1, 0}, {1, -9.8f, 0}, {9.8f, 1, 0}, {1, 9.8f, 0}, {-9.8f, 1, 0}, {0, 1, 9.8f}};
        int[] rotations = {90, 180, 270, 0, 90, 90};
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(readings[i]).build());
            later(0);
            assertEquals(rotations[i], CameraActivity.screenRotation);
        }
    }

    // Photos come out upright; the front camera's are mirrored like its preview.
    @Test
    public void photoIsTurnedUprightAndMirroredForFront() throws Exception {
        // Front at 270 and upright: red comes to the bottom right.
        Bitmap photo = shownPhoto(shoot());
        // In the 54x80 photo, (50, 75) is the bottom right.
        assertTrue(isRed(photo.getPixel(50, 75)));
        // The phone turned clockwise: a landscape photo, red bottom left.
        CameraActivity.screenRotation = 90;
        // Each extra shot in this test first waits out the shutter guard.
        Thread.sleep(2000);
        photo = shownPhoto(shoot());
        // Turned, the photo is landscape with a height of 60.
        assertEquals(60, photo.getHeight());
        assertTrue(isRed(photo.getPixel(3, 55)));
        // Back at 90, not mirrored: red top right.
        CameraActivity.screenRotation = 0;
        // Switching to the back camera, whose CameraInfo orientation is 90.
        click(R.id.switch_camera);
        Thread.sleep(2000);
        photo = shownPhoto(shoot());
        assertTrue(isRed(photo.getPixel(50, 5)));
    }

    @Test
    public void beautyFilterIsRestoredAtNextStart() {
        // Waits two seconds of looper time before the tab is picked.
        later(2000);
        tabView(1).performClick();
        controller.pause().stop().destroy();
        // Destroying resets the static filter to 0.
        assertEquals(0, FilterSettings.getFilter());
        start();
        later(2000);
        // Two seconds after a new start, filter 1 is back and its tab is selected, so the choice
        // is kept across destroy.
        assertEquals(1, FilterSettings.getFilter());
        assertTrue(tabView(1).isSelected());
    }

    @Test
    public void pauseReleasesCameraAndResumeReopens() {
        Camera first = DeviceCamera.opened;
        controller.pause();
        // Pausing releases the camera.
        assertTrue(shadowOf(DeviceCamera.opened).isReleased());
        controller.resume();
        // Resuming opens a new Camera, again the front one (id 1), and starts its preview.
        assertTrue(DeviceCamera.opened != first);
        assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
