package net.prisario.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.prisario.camera.model.filter.FilterList;
import net.prisario.effect.FilterSettings;

/**
 * 相机预览，左右滑动切换滤镜
 */
public class SwitchGLSurfaceView extends GLSurfaceView {
    public interface OnSwitchListener {
        void onSwitch();
    }

    private OnSwitchListener switchListener;
    private float downX;
    private float downY;

    public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchFilter(OnSwitchListener listener) {
        switchListener = listener;
    }

    /**
     * The activity's touch listener consumes every touch, so the swipe is watched here, before
     * it, and every event is still handed on for the zoom drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float minSwipe = 50 * getResources().getDisplayMetrics().density;
                // A mostly horizontal swipe: to the left is the next filter, to the right the
                // previous one, wrapping round the list.
                if (Math.abs(dx) > minSwipe && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    int step = dx < 0 ? 1 : FilterList.COUNT - 1;
                    FilterSettings.setFilter((FilterSettings.getFilter() + step) % FilterList.COUNT);
                    requestRender();
                    if (switchListener != null) switchListener.onSwitch();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
