/*
 * A callback with one method for each of the three preview ratios.
 */
package net.prisario.effect;

/**
 * 比例切换后的回调
 */
public interface RatioCallback {
    void onSquare();

    void onRect();

    void onFull();
}
