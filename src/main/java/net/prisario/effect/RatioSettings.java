package net.prisario.effect;

/**
 * 屏幕比例：0 全屏，1 4:3，2 正方形
 */
public class RatioSettings {
    public static final int FULL = 0;
    public static final int RECT = 1;
    public static final int SQUARE = 2;
    public static int ratio = FULL;

    // Full -> 4:3 -> square -> full, the order the cover animations start from.
    public static void nextRatio(RatioCallback callback) {
        ratio = (ratio + 1) % 3;
        if (ratio == RECT) callback.onRect();
        else if (ratio == SQUARE) callback.onSquare();
        else callback.onFull();
    }
}
