/*
 * The main camera screen: it builds a live camera preview through cameraController and lays the
 * shutter, filter, zoom, timer, vignette, lens-blur, ratio and gallery controls over it. Touches
 * and clicks change static effect state in FilterSettings and RatioSettings, then call
 * controller.requestRender so the preview redraws with the new state. A shot goes through
 * takePicture, which passes the captured bitmap to ShowImgActivity. The lifecycle methods open and
 * release the camera and the accelerometer listener, stop any pending countdown, and reset the
 * static effect state when the activity is destroyed.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import camera.pixel.paulolwcam.R;

import com.prisario.ads.AdManager;
import com.prisario.appwall.AppCountWatcher;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.camera.App;
import net.prisario.camera.model.filter.FilterList;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.core.camera.BitmapHolder;
import net.prisario.core.camera.CameraIds;
import net.prisario.core.camera.cameraController;
import net.prisario.core.storage.PictureFiles;
import net.prisario.effect.FilterSettings;
import net.prisario.effect.RatioCallback;
import net.prisario.effect.RatioSettings;

/**
 * 主要的拍照主界面
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Last device rotation snapped to 0, 90, 180 or 270 by orientationHandler; it is static, so it
     * outlives this instance.
     */
    public static int screenRotation;
    /**
     * Zoom bar position copied in onStop; it is static and survives the activity being recreated.
     */
    public static int savedProgress;
    // 前置摄像头&&后置摄像头的id
    private int frontCameraId = -1;
    private int rearCameraId = -1;
    /**
     * Raw screen coordinates of the last touch. During a drag touchStartY moves forward after each
     * zoom step, so each further 60 px of drag gives one more step.
     */
    float touchStartX = 0f;
    float touchStartY = 0f;

    private SharedPreferences prefs;
    private ImageButton appWallButton;
    private ImageButton delayButton; // 定时拍照按钮
    private boolean timerEnabled;
    /**
     * Seconds chosen with the timer button (0, 2, 5 or 10). countDownLeft is reset to this after
     * each countdown.
     */
    private int countDownSeconds; // 定时拍照的初始时间
    private int countDownLeft;// 倒计时剩余时间
    /**
     * Counts timer-button taps; only its remainder modulo 4 is used.
     */
    private int timerStep; // 点击定时拍照按钮次数
    private Handler countDownHandler;
    private boolean counting; //是否在计时拍照中
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private VerticalSeekBar zoomSeekBar; // 放大缩小的控件
    private ImageButton vignetteButton;
    private ImageButton lensBlurButton; // 镜头模糊按钮
    private boolean vignetteOn;
    private boolean lensBlurOn; // 镜头模糊
    private boolean smallScreen = false; // 是否为小屏
    private TabLayout filterTabs; // 屏幕底端滤镜选择栏
    private boolean filterTabsVisible;
    private TextView advNumText; // 添加在列表中的应用个数
    private ImageButton rateButton; // 屏幕比例选择按钮
    private RelativeLayout appWallLayout; // appwall的布局
    private cameraController controller;
    private TextView countDownText; // 显示定时拍照的倒计时
    private TextView filterNameText; // 显示滤镜名称
    /**
     * Extra upward travel of the filter tabs: bottom bar height plus 10, measured once the layout
     * has been drawn.
     */
    private int tabOffset;
    private View bottomCover; // 底端的方块
    private View topCover; // 顶端的方块

    private int previewWidth;
    private int previewHeight;
    /**
     * sideGap and bottomGap are the parts of the screen height left over by a square preview and
     * by a 4:3 preview; the ratio animations cover half of each gap at the top and half at the
     * bottom.
     */
    private int sideGap;
    private int bottomGap;

    private int maxZoom; // 当前相机的最大缩放倍率
    private int minZoom; // 当前相机的最小缩放倍率
    /**
     * Mostly a zoom bar position from 0 to maxZoom - minZoom. The drag handler stores the
     * controller zoom value here instead (position minus |minZoom|).
     */
    private int currentProgress;

    private LinearLayout lensBlurLayout;
    private TextView highText;
    private TextView lowText;
    private ProgressBar shutterProgress; // 拍照后保存图片时进度显示
    /**
     * Time in milliseconds of the last accepted shot, used by isShotTooSoon for its two-second
     * gap.
     */
    private long lastShutterTime;
    private AppCountWatcher advLoader;
    /**
     * Filter indices still waiting in the current random round. Each press takes the first one;
     * when the list is empty it is refilled with a fresh shuffle.
     */
    private List<Integer> randomFilterOrder; // 随机滤镜顺序

    /**
     * Tab position equals filter index, so selecting a tab applies that filter without showing its
     * name.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() { // 点击滤镜tab的事件监听
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            applyFilter(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
    // 定时拍照的runnable
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run shows the current number and schedules itself one second later, so a count
            // of N takes a picture about N seconds after the first post. For N = 2 it shows "2",
            // then "1", then hits the else branch and shoots. Resetting countDownLeft lets the
            // same delay run again on the next shutter press.
            if (countDownLeft > 0) {
                counting = true;
                countDownText.setText(String.valueOf(countDownLeft));
                countDownLeft--;
                countDownHandler.postDelayed(countDownRunnable, 1000);
            } else {
                countDownText.setVisibility(View.GONE);
                countDownLeft = countDownSeconds;
                takePicture();
                counting = false;
            }
        }
    };

    Handler beautyResetHandler = new Handler();
    /**
     * Runs 2 s after each onResume. If onDestroy recorded that filter 1 was active, it selects tab
     * 1, tells FilterSettings to select filter 1 and clears the flag, so the restore happens only
     * once.
     */
    Runnable beautyResetRunnable = new Runnable() {
        @Override
        public void run() {
            if (prefs.getBoolean("isBeauty", false)) { //美白--用完即不显示--该事件的控制
                filterTabs.getTabAt(1).select();
                FilterSettings.selectFilter(CameraActivity.this, 1, false, false);
                controller.requestRender();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isBeauty", false);
                editor.apply();
            }
        }
    };

    private Handler filterHintHandler = new Handler();
    /**
     * Hides the filter-name hint. Every place that shows a name posts this with a 2 s delay.
     */
    private Runnable hideFilterNameRunnable = new Runnable() {
        @Override
        public void run() {
            if (filterNameText != null) {
                filterNameText.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Messages with what 888 carry a reading in degrees in arg1, which is snapped to the nearest
     * quarter turn; for example 100 gives 90. A reading on a boundary, such as exactly 45 or 0,
     * matches no branch and leaves screenRotation as it was.
     */
    private Handler orientationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    int orientation = msg.arg1;
                    if (orientation > 45 && orientation < 135)
                        screenRotation = 90;
                    else if (orientation > 135 && orientation < 225)
                        screenRotation = 180;
                    else if (orientation > 225 && orientation < 315)
                        screenRotation = 270;
                    else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45))
                        screenRotation = 0;
                    break;
                default:
                    break;
            }
        }
    };
    private OrientationListener orientationListener;

    /**
     * The random path removes any pending hide before showing the new name, so a hint posted
     * earlier cannot clear this one before its 2 s are up. Selecting the tab runs the tab listener
     * as well, which calls this method again with random false. The filter itself is stored in the
     * static FilterSettings and shown on the next render.
     */
    private void applyFilter(int filterIndex, boolean random) {
        if (random) { // 显示滤镜名称
            filterHintHandler.removeCallbacks(hideFilterNameRunnable);
            String name = getString(FilterList.getNameRes(filterIndex));
            filterNameText.setVisibility(View.VISIBLE);
            filterNameText.setText(name);
            filterHintHandler.postDelayed(hideFilterNameRunnable, 2000);
        }
        if (filterTabs.getTabAt(filterIndex) != null) {
            //filterTab 的选项变为-该值
            filterTabs.getTabAt(filterIndex).select();
        }
        if (controller != null) { //controller 应用滤镜
            FilterSettings.setFilter(filterIndex);
            controller.requestRender();
        }
    }

    /**
     * Does nothing while controller is null or within 2 s of the last accepted shot. If no picture
     * file can be created, a null path goes to the controller and to ShowImgActivity. The bitmap
     * is handed over through BitmapHolder under the key "bitmap", not through the intent, and the
     * save progress spinner is hidden only when the callback arrives.
     */
    private void takePicture() {
        if (controller != null && !isShotTooSoon()) {
            lastShutterTime = System.currentTimeMillis();
            Log.e("!", "\u70b9\u51fb \u5f00\u59cb\u8ba1\u65f6:" + lastShutterTime);
            File pictureFile = PictureFiles.createPictureFile();
            String filePath = null;
            if (pictureFile != null) filePath = pictureFile.getAbsolutePath();
            controller.setPicturePath(filePath);
            final String picturePath = filePath;
            controller.takePicture(new cameraController.PictureCallback() {
                @Override
                public void onPictureTaken(Bitmap bitmap) {
                    BitmapHolder.put("bitmap", bitmap);
                    Intent intent = new Intent(CameraActivity.this, ShowImgActivity.class);
                    intent.putExtra("filePath", picturePath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    shutterProgress.setVisibility(View.GONE);
                }
            }, frontCamera);
        }
    }

    private boolean frontCamera;

    /**
     * Must run after prefs is set, because the controller is built with it. The controller also
     * has to exist before the zoom limits are read from it.
     */
    private void initViews() {
        SwitchGLSurfaceView glView = (SwitchGLSurfaceView) findViewById(R.id.glsurfaceview_camera);
        previewWidth = App.getScreenWidth();
        previewHeight = App.getScreenHeight();
        // Example for a 1080x1920 screen: sideGap = 1920 - 1080 = 840, and bottomGap = 1920 - 360
        // * 4 = 480. Integer division by 3 happens before the multiply by 4.
        sideGap = previewHeight - previewWidth;
        bottomGap = previewHeight - previewWidth / 3 * 4;
        controller = new cameraController(this, glView, previewWidth, previewHeight, sideGap, bottomGap, prefs);
        controller.requestRender();
        controller.startPreview();

        maxZoom = controller.getMaxZoom();
        minZoom = controller.getMinZoom();
        // Zoom 0 sits at bar position |minZoom|, because controller zoom = bar position -
        // |minZoom|.
        currentProgress = Math.abs(minZoom);

        // A filter swipe on the surface closes the tab strip and zoom bar and briefly shows the
        // lens-blur choices again if blur is active.
        glView.setSwitchFilter(new SwitchGLSurfaceView.OnSwitchListener() {
            @Override
            public void onSwitch() {
                hideFilterTabs();
                hideZoomBar();
                if (FilterSettings.isLensBlurOn()) {
                    enableLensBlurControls();
                }
            }
        });

        // Always returns true, so the surface takes the whole gesture. A vertical drag changes
        // zoom one step per 60 px: dragging down lowers it and dragging up raises it, clamped to 0
        // and the bar maximum.
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideFilterTabs();
                        hideZoomBar();
                        if (FilterSettings.isLensBlurOn()) {
                            enableLensBlurControls();
                        }
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideZoomBar();
                        if (FilterSettings.isLensBlurOn()) {
                            enableLensBlurControls();
                        }
                        int progress = zoomSeekBar.getProgress();
                        float rawY = event.getRawY();
                        if (rawY > touchStartY + 60) {
                            Log.i("changle-actionMove", "----");
                            --progress;
                            if (progress < 0) progress = 0;
                            zoomSeekBar.setProgress(progress);
                            // The bar position is turned into a zoom value; with minZoom = 0 and
                            // position 7 the controller gets zoom 7.
                            controller.setZoom(progress - Math.abs(minZoom));
                            currentProgress = progress - Math.abs(minZoom);
                            touchStartY = rawY;
                        }
                        if (rawY + 60 < touchStartY) {
                            Log.i("changle-actionMove", "++++");
                            ++progress;
                            if (progress > zoomSeekBar.getMax())
                                progress = zoomSeekBar.getMax();
                            zoomSeekBar.setProgress(progress);
                            controller.setZoom(progress - Math.abs(minZoom));
                            currentProgress = progress - Math.abs(minZoom);
                            touchStartY = rawY;
                        }
                        break;
                }
                return true;
            }
        });

        // Switch camera setup.
        ImageButton switchCamera = (ImageButton) findViewById(R.id.switch_camera);
        // The switch button only works with more than one camera; otherwise it is removed from the
        // layout.
        if (controller.getCameraCount() > 1) {
            switchCamera.setOnClickListener(this);
        } else {
            switchCamera.setVisibility(View.GONE);
        }
        // Filter selection setup.
        ImageButton filter = (ImageButton) findViewById(R.id.btn_camera_filter);
        filter.setOnClickListener(this);

        // Gallery selection setup.
        ImageButton gallery = (ImageButton) findViewById(R.id.btn_camera_album);
        gallery.setOnClickListener(this);
        // appwall
        appWallButton = (ImageButton) findViewById(R.id.btn_appwall);
        appWallButton.setOnClickListener(this);

        ImageButton btnTake = (ImageButton) findViewById(R.id.ivShutter);
        btnTake.setOnClickListener(this);

        shutterProgress = (ProgressBar) findViewById(R.id.pb_taking_pic);

        zoomSeekBar = (VerticalSeekBar) findViewById(R.id.vsb);
        zoomSeekBar.setClickable(false);
        zoomSeekBar.setFocusable(false);
        delayButton = (ImageButton) findViewById(R.id.iv_delay);
        delayButton.setOnClickListener(this);
        vignetteButton = (ImageButton) findViewById(R.id.iv_vignette);
        vignetteButton.setOnClickListener(this);
        lensBlurButton = (ImageButton) findViewById(R.id.iv_lens_blur);
        lensBlurButton.setOnClickListener(this);
        filterNameText = (TextView) findViewById(R.id.filter_text);
        filterNameText.setVisibility(View.GONE);
        filterTabs = (TabLayout) findViewById(R.id.tab_filter_list);
        // Tab index equals filter index for FilterList and applyFilter.
        for (int i = 0; i < FilterList.COUNT; i++) {
            TabLayout.Tab tab = filterTabs.newTab();
            if (smallScreen) tab.setCustomView(R.layout.item_tab);
            else tab.setCustomView(R.layout.item_tab_xl);
            tab.setText(FilterList.getNameRes(i));
            tab.setIcon(FilterList.getIconRes(i));
            filterTabs.addTab(tab);
        }
        filterTabs.addOnTabSelectedListener(tabSelectedListener);

        // random filter
        ImageButton randomFilterBtn = (ImageButton) findViewById(R.id.iv_random_filter_btn);
        randomFilterBtn.setOnClickListener(this);

        countDownText = (TextView) findViewById(R.id.tv_counting_down);

        rateButton = (ImageButton) findViewById(R.id.iv_show_rate);
        rateButton.setOnClickListener(this);

        bottomCover = findViewById(R.id.bottom_view_cover);
        topCover = findViewById(R.id.top_view_cover);
        final RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        // The height is read in a posted runnable because it is 0 until the layout pass has run.
        // Until then tabOffset stays 0.
        bottomLayout.post(new Runnable() {
            @Override
            public void run() {
                tabOffset = bottomLayout.getHeight() + 10; //tabOffset=底部布局的高度+10
            }
        });

        lensBlurLayout = (LinearLayout) findViewById(R.id.lens_blur_layout);
        // Lens-blur choices start fully transparent; showLensBlurLayout makes them visible.
        lensBlurLayout.setAlpha(0);
        highText = (TextView) findViewById(R.id.high);
        lowText = (TextView) findViewById(R.id.low);
        highText.setOnClickListener(this);
        lowText.setOnClickListener(this);

        appWallLayout = (RelativeLayout) findViewById(R.id.appwall_layout);


        AdManager.getInstance().prepare(this, 0, 3000);
    }

    /**
     * Synchronized check-and-set. It returns true when less than 2000 ms have passed since the
     * last accepted shot; otherwise it records the current time. For example, taps at 0 ms and
     * 1500 ms: the second is rejected.
     */
    private synchronized boolean isShotTooSoon() {
        long currentMillis = System.currentTimeMillis();
        if (currentMillis - lastShutterTime < 2000) {
            return true;
        } else {
            lastShutterTime = currentMillis;
            return false;
        }
    }

    /**
     * Slides the tab strip back to translation 0 over 100 ms. The visible flag is cleared only
     * when the animation ends or is cancelled, so a call during the slide still sees the strip as
     * shown.
     */
    private void hideFilterTabs() {
        if (filterTabsVisible) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabs, "translationY", -filterTabs.getHeight() - tabOffset, 0);
            animator.setDuration(100);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    filterTabsVisible = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterTabsVisible = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    private void showFilterTabs() {
        Log.i("changle", "" + (-filterTabs.getHeight() - tabOffset));
        // Slides the strip up by its own height plus tabOffset, which clears the bottom bar, and
        // sets the visible flag when done.
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterTabs, "translationY", 0, -filterTabs.getHeight() - tabOffset);
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                filterTabsVisible = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterTabsVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Grows both covers from 0 to bottomGap / 2 so a 4:3 area stays uncovered. The bottom cover
     * gets a top margin of previewHeight - height, so it stays pinned to the screen bottom. On
     * 1080x1920 each cover ends at 240 px.
     */
    private void animateToRect() {
        ValueAnimator animator = ValueAnimator.ofInt(0, bottomGap / 2); //int类型
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newV = Integer.parseInt(animation.getAnimatedValue().toString()); //用新值修改相关的view属性实现动画效果
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newV);
                mParams.setMargins(0, previewHeight - newV, 0, 0);
                bottomCover.setLayoutParams(mParams);
            }
        });
        ValueAnimator animator2 = ValueAnimator.ofInt(0, bottomGap / 2);
        animator2.setDuration(300);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newV = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newV);
                topCover.setLayoutParams(mParams);
            }
        });
        animator.start();
        animator2.start();
    }

    /**
     * Grows both covers from the 4:3 height bottomGap / 2 to sideGap / 2, leaving a width-by-width
     * square. On 1080x1920 they go from 240 to 420 px each, and 420 + 1080 + 420 = 1920.
     */
    private void animateToSquare() {
        ValueAnimator animator = ValueAnimator.ofInt(bottomGap / 2, sideGap / 2);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newV = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newV);
                mParams.setMargins(0, previewHeight - newV, 0, 0);
                bottomCover.setLayoutParams(mParams);
            }
        });
        ValueAnimator animator2 = ValueAnimator.ofInt(bottomGap / 2, sideGap / 2);
        animator2.setDuration(300);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newV = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newV);
                topCover.setLayoutParams(mParams);
            }
        });
        animator.start();
        animator2.start();
    }

    private void animateToFull() {
        // Starts from sideGap / 2, the square state it is reached from, and shrinks both covers
        // to 0, uncovering the whole preview.
        ValueAnimator animator = ValueAnimator.ofInt(sideGap / 2, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newV = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newV);
                mParams.setMargins(0, previewHeight - newV, 0, 0);
                bottomCover.setLayoutParams(mParams);
            }
        });
        ValueAnimator animator2 = ValueAnimator.ofInt(sideGap / 2, 0);
        animator2.setDuration(300);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newV = Integer.parseInt(animation.getAnimatedValue().toString());
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newV);
                mParams.setMargins(0, 0, 0, 0);
                topCover.setLayoutParams(mParams);
            }
        });
        animator.start();
        animator2.start();
    }

    /**
     * Calls the bar's own show(true) only when the bar is in use; the bar is GONE when the camera
     * has no zoom.
     */
    private void hideZoomBar() {
        if (zoomSeekBar.getVisibility() != View.GONE)
            zoomSeekBar.show(true);
    }

    /**
     * A maxZoom of 0 means no zoom, and the bar is removed. Otherwise the bar spans maxZoom -
     * minZoom steps. The controller is only told about a non-default position; for example,
     * minZoom 0, maxZoom 30 and currentProgress 15 from onResume give setZoom(15).
     */
    private void setupZoomBar() {
        if (maxZoom != 0) {//如果当前相机支持放大缩小，则显示缩放拖动条，否则隐藏
            zoomSeekBar.setMax(maxZoom - minZoom);//设置拖动条的最大值
            if (currentProgress != Math.abs(minZoom))
                controller.setZoom(currentProgress - Math.abs(minZoom));
            zoomSeekBar.setProgress(currentProgress);//变更当前进度
            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        } else {
            zoomSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Makes both blur levels clickable again and shows the choices with the 2 s auto fade, unless
     * the layout is GONE.
     */
    private void enableLensBlurControls() {
        highText.setEnabled(true);
        lowText.setEnabled(true);
        if (lensBlurLayout.getVisibility() != View.GONE) {
            showLensBlurLayout(true);
        }
    }

    /**
     * 显示镜头模糊选项，show为true时两秒后自动淡出
     */
    public void showLensBlurLayout(boolean show) {
        // A hide posted earlier, or a fade still running, would otherwise make the layout vanish
        // right after it is shown again.
        lensBlurLayout.removeCallbacks(hideLensBlurRunnable); //可能已设置两秒后消失 -- 移除回调消失的延迟
        lensBlurLayout.clearAnimation(); //清除动画
        lensBlurLayout.setAlpha(1);
        if (show) {
            lensBlurLayout.postDelayed(hideLensBlurRunnable, 2000);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide-in used when the screen opened.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Fades the choices out over 1 s and keeps them transparent afterwards with fillAfter. It also
     * disables both texts, so taps on the invisible choices do nothing.
     */
    private Runnable hideLensBlurRunnable = new Runnable() {
        @Override
        public void run() {
            lensBlurLayout.clearAnimation();
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            lensBlurLayout.setAnimation(alphaAnimation);
            alphaAnimation.start();
            highText.setEnabled(false);
            lowText.setEnabled(false);
        }
    };

    /**
     * Shows the choices at full opacity, then posts the fade with no delay, so they start fading
     * right after the current message.
     */
    public void hideLensBlurLayout() {
        lensBlurLayout.removeCallbacks(hideLensBlurRunnable);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1);
        lensBlurLayout.postDelayed(hideLensBlurRunnable, 0);
    }

    /**
     * Returns every filter index from 0 to FilterList.COUNT - 1 exactly once, in random order.
     */
    public List<Integer> shuffleFilterOrder() {
        List<Integer> filterList = new ArrayList<>();
        for (int i = 0; i < FilterList.COUNT; i++)
            filterList.add(i);
        Collections.shuffle(filterList);
        return filterList;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter strip. Otherwise the ad manager's exit hook runs and
        // finishes the activity through the given runnable.
        if (filterTabsVisible) {
            hideFilterTabs();
        } else {
            AdManager.getInstance().showOnExit(this, new Runnable() {
                @Override
                public void run() {
                    CameraActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.switch_camera:
                if (controller != null) {
                    // When frontCamera is true this opens frontCameraId, which defaults to
                    // CameraIds.backId and falls back to id 0 if not available, then clears the
                    // flag. The other branch uses rearCameraId, defaulting to CameraIds.frontId
                    // with fallback 1. The new state is saved so onCreate starts with the same
                    // camera next time.
                    if (frontCamera) {
                        if (frontCameraId == -1) frontCameraId = CameraIds.backId;
                        controller.openCamera(controller.isCameraAvailable(frontCameraId) ? frontCameraId : 0);
                        frontCamera = false;
                    } else {
                        if (rearCameraId == -1) rearCameraId = CameraIds.frontId;
                        controller.openCamera(controller.isCameraAvailable(rearCameraId) ? rearCameraId : 1);
                        frontCamera = true;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isFront", frontCamera);
                    editor.apply();
                }
                // Each camera has its own zoom range, so the limits are read again and the bar is
                // rebuilt with zoom 0 at position |minZoom|.
                maxZoom = controller.getMaxZoom();
                minZoom = controller.getMinZoom();
                currentProgress = Math.abs(minZoom);
                setupZoomBar();
                controller.requestRender();
                break;
            case R.id.btn_camera_filter:
                if (!filterTabsVisible) {
                    showFilterTabs();
                } else {
                    hideFilterTabs();
                }
                break;
            case R.id.btn_camera_album:
                hideFilterTabs();

                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                startActivity(intent);
                break;
            case R.id.btn_appwall:
                AppWall.show(this); // appWall界面
                break;
            case R.id.ivShutter:
                hideFilterTabs();
                // A press during a countdown only shows a toast, so a second countdown cannot
                // start. With a timer set, the countdown runnable starts right away and takes the
                // picture itself; otherwise the spinner shows until the picture callback arrives.
                if (counting) {
                    Toast.makeText(this, getResources().getText(R.string.count_down), Toast.LENGTH_SHORT).show();
                } else {
                    if (timerEnabled) {
                        countDownText.setVisibility(View.VISIBLE);
                        countDownHandler.post(countDownRunnable);
                    } else {
                        shutterProgress.setVisibility(View.VISIBLE);
                        takePicture();
                    }
                }
                break;
            case R.id.iv_vignette:
                // The toggle reads the static FilterSettings state, not the vignetteOn field. Only
                // switching on shows the vignette name for 2 s.
                if (FilterSettings.isVignetteOn()) {
                    vignetteButton.setImageResource(R.drawable.icon_vignette);
                    vignetteOn = false;
                    if (controller != null) {
                        FilterSettings.setVignette(false);
                        controller.requestRender();
                    }
                } else {
                    vignetteButton.setImageResource(R.drawable.icon_vignette_on);
                    vignetteOn = true;
                    if (controller != null) {
                        filterNameText.setVisibility(View.VISIBLE);
                        filterNameText.setText(getResources().getText(R.string.filter_vignette));
                        filterHintHandler.postDelayed(hideFilterNameRunnable, 2000);
                        FilterSettings.setVignette(true);
                        controller.requestRender();
                    }
                }
                break;
            case R.id.iv_lens_blur:
                // Turning blur off resets both level labels to white. Turning it on only shows the
                // level choices; blur is applied once high or low is tapped.
                if (FilterSettings.isLensBlurOn()) {
                    lensBlurButton.setImageResource(R.drawable.icon_lensblur);
                    lensBlurOn = false;
                    if (controller != null) {
                        FilterSettings.setLensBlur(false);
                        controller.requestRender();
                    }
                    highText.setTextColor(Color.parseColor("#ffffff"));
                    lowText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    enableLensBlurControls();
                }
                break;
            case R.id.iv_delay:
                // The handler is created on the first timer tap, and the shutter case only uses it
                // once a timer is set.
                if (countDownHandler == null) {
                    countDownHandler = new Handler();
                }
                timerStep++;
                // Taps cycle 2, 5, 10 and then 0 seconds, starting at 2 on the first tap. If
                // timerStep ever overflowed to a negative number, the remainder would be negative
                // and the default case would turn the timer off.
                switch (timerStep % 4) {
                    case 0:
                        delayButton.setImageResource(R.drawable.icon_timer);
                        countDownLeft = 0;
                        break;
                    case 1:
                        delayButton.setImageResource(R.drawable.icon_timer2);
                        countDownLeft = 2;
                        break;
                    case 2:
                        delayButton.setImageResource(R.drawable.icon_timer5);
                        countDownLeft = 5;
                        break;
                    case 3:
                        delayButton.setImageResource(R.drawable.icon_timer10);
                        countDownLeft = 10;
                        break;
                    default:
                        countDownLeft = 0;
                        break;
                }
                countDownSeconds = countDownLeft;
                timerEnabled = countDownLeft > 0;
                break;
            // High sets blur level 1 and low sets level 0. Each marks the chosen label orange,
            // shows the blur name for 2 s and fades the choices out at once.
            case R.id.high:
                filterNameText.setVisibility(View.VISIBLE);
                filterNameText.setText(getResources().getText(R.string.filter_lens));
                filterHintHandler.postDelayed(hideFilterNameRunnable, 2000);
                highText.setTextColor(Color.parseColor("#fa9c14"));
                lowText.setTextColor(Color.parseColor("#ffffff"));
                hideLensBlurLayout();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                if (controller != null) {
                    FilterSettings.setLensBlur(true);
                    FilterSettings.setLensBlurLevel(1);
                    controller.requestRender();
                }
                break;
            case R.id.low:
                filterNameText.setVisibility(View.VISIBLE);
                filterNameText.setText(getResources().getText(R.string.filter_lens));
                filterHintHandler.postDelayed(hideFilterNameRunnable, 2000);
                highText.setTextColor(Color.parseColor("#ffffff"));
                lowText.setTextColor(Color.parseColor("#fa9c14"));
                hideLensBlurLayout();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                if (controller != null) {
                    FilterSettings.setLensBlur(true);
                    FilterSettings.setLensBlurLevel(0);
                    controller.requestRender();
                }
                break;
            case R.id.iv_show_rate: //点击按钮选择比例
                // RatioSettings decides the next ratio and calls back with it. Each animation
                // starts from the cover height the previous ratio left: 0 for full, bottomGap / 2
                // for 4:3, sideGap / 2 for square.
                RatioSettings.nextRatio(new RatioCallback() {
                    @Override
                    public void onSquare() {
                        rateButton.setImageResource(R.drawable.icon_rate_squre);
                        animateToSquare();
                    }

                    @Override
                    public void onRect() {
                        rateButton.setImageResource(R.drawable.icon_rate_rect);
                        animateToRect();
                    }

                    @Override
                    public void onFull() {
                        rateButton.setImageResource(R.drawable.icon_rate_full);
                        animateToFull();
                    }
                });
                break;
            case R.id.iv_random_filter_btn:
                hideFilterTabs();
                // Takes the first index of the current round and removes it after applying, so all
                // filters are shown once before any repeats.
                if (randomFilterOrder == null || randomFilterOrder.size() <= 0) {
                    randomFilterOrder = shuffleFilterOrder();
                }
                int filterIndex = randomFilterOrder.get(0);
                Log.i("changle-random", "" + filterIndex);
                applyFilter(filterIndex, true);
                randomFilterOrder.remove(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in inches from pixels divided by dots per inch. For example, 1080x1920 at
        // 420 dpi gives about 2.57 x 4.57, a diagonal of about 5.25, so the small layout is used.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)); //勾股定理求对角的大小--判断是否是大屏
        smallScreen = screenInches < 6.5;

        if (smallScreen) setContentView(R.layout.activity_camera);
        else setContentView(R.layout.activity_camera_xl);

        AppWall.init(getApplicationContext(),
                new AppWallConfig().setFlag(false).setMode(0).setSecondaryFlag(false));

        // 应用个数
        advNumText = (TextView) findViewById(R.id.adv_num);
        // Shows the current app count, then keeps it updated through the registered watcher until
        // onDestroy unregisters it.
        advNumText.setText(AppWall.getAppCount(this));

        advLoader = new AppCountWatcher(new AppCountWatcher.Listener() {
            @Override
            public void onCountChanged(String size) {
                advNumText.setText("" + size);
            }
        });
        advLoader.register(this);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // shared preferences
        prefs = getSharedPreferences("front_rear", Context.MODE_PRIVATE); //取出前后置摄像头的设置
        // Starts with the front camera unless a previous switch saved false.
        frontCamera = prefs.getBoolean("isFront", true);
        // init
        FilterSettings.init(this);
        // FilterSettings must be set up before initViews builds the controller and the filter
        // tabs.
        initViews();
        // init sensor manager setup
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //get a reference to a specific type of sensor
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 初始化方向监听器
        // initialise the listener
        orientationListener = new OrientationListener(orientationHandler);
        // Accelerometer readings reach orientationHandler through the listener, at UI rate.
        sensorManager.registerListener(orientationListener,
                orientationSensor, SensorManager.SENSOR_DELAY_UI);
        // 随机滤镜---使用过程
        randomFilterOrder = shuffleFilterOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the watcher, then releases the sensor listener and the camera.
        advLoader.unregister(this);
        if (sensorManager != null) {
            sensorManager.unregisterListener(orientationListener);
        }
        if (controller != null) {
            controller.stop();
            controller.release();
        }
        if (filterTabs != null) {
            filterTabs.removeOnTabSelectedListener(tabSelectedListener);
        }
        // Filter 1 in use at destroy is remembered in prefs; beautyResetRunnable restores it after
        // the next onResume.
        if (FilterSettings.getFilter() == 1) { //将此时是美颜的效果跳入一个监听的标志
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isBeauty", true);
            editor.apply();
        }
        // These settings are static, so they are reset here and the next instance starts with no
        // blur, no vignette, filter 0 and the full ratio.
        FilterSettings.setLensBlur(false); // 设置镜头模糊的初始值
        FilterSettings.setVignette(false);

        FilterSettings.setFilter(0);
        RatioSettings.ratio = RatioSettings.FULL;
        // 重新初始化定时拍照按钮
        delayButton.setImageResource(R.drawable.icon_timer);
        countDownLeft = 0;
        timerEnabled = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.b.b.b_2.a(this);
        // The accelerometer is not needed while the camera is hidden; onResume registers it again.
        sensorManager.unregisterListener(orientationListener);
        if (controller != null)
            controller.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays the app-wall button animation each time the screen returns.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.cl);
        appWallLayout.setAnimation(anim);
        anim.start();
        com.b.b.b_2.b(this);
        // Registers the accelerometer again after onPause removed it.
        sensorManager.registerListener(orientationListener,
                orientationSensor, SensorManager.SENSOR_DELAY_UI);
        if (controller != null) {
            // Puts the zoom bar in the middle of its range before rebuilding it; for minZoom 0 and
            // maxZoom 30 that is position 15.
            currentProgress = (maxZoom - minZoom) / 2;
            controller.startPreview();
            setupZoomBar();
        }
        // Clears a spinner left from a shot taken before leaving the screen.
        shutterProgress.setVisibility(View.GONE);
        beautyResetHandler.postDelayed(beautyResetRunnable, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any running countdown and restores its starting value, so a timer cannot fire
        // while the screen is hidden.
        countDownText.setVisibility(View.GONE);
        counting = false;
        countDownLeft = countDownSeconds;
        if (countDownHandler != null && countDownRunnable != null) {
            countDownHandler.removeCallbacks(countDownRunnable);
        }
        savedProgress = currentProgress;
    }
}
