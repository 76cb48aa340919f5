/*
 * Maps a filter number to its name string and its icon drawable through two parallel arrays, both
 * read with that same number as the index. COUNT is taken from the name array and bounds the
 * numbers used elsewhere; for example, the preview's swipe wraps round the list modulo COUNT.
 */
package net.prisario.camera.model.filter;

import camera.pixel.paulolwcam.R;

/**
 * 滤镜列表：名称和图标，下标即滤镜编号
 */
public class FilterList {
    // Filter 0 is the plain picture and filter 1 the beauty filter; res/values/filters.xml holds
    // their colour values in the same order.
    private static final int[] NAMES = {R.string.filter_original, R.string.filter_beauty,
            R.string.filter_warm, R.string.filter_cool, R.string.filter_vivid, R.string.filter_fade,
            R.string.filter_mono, R.string.filter_sepia, R.string.filter_vintage,
            R.string.filter_sunset, R.string.filter_ocean, R.string.filter_forest,
            R.string.filter_rose, R.string.filter_gold, R.string.filter_noir,
            R.string.filter_pastel, R.string.filter_lomo, R.string.filter_dusk,
            R.string.filter_mint, R.string.filter_berry, R.string.filter_amber,
            R.string.filter_frost, R.string.filter_retro, R.string.filter_punch,
            R.string.filter_film};
    /**
     * Must keep the same order and length as NAMES, because one index reads both arrays.
     */
    private static final int[] ICONS = {R.drawable.filter_original, R.drawable.filter_beauty,
            R.drawable.filter_warm, R.drawable.filter_cool, R.drawable.filter_vivid,
            R.drawable.filter_fade, R.drawable.filter_mono, R.drawable.filter_sepia,
            R.drawable.filter_vintage, R.drawable.filter_sunset, R.drawable.filter_ocean,
            R.drawable.filter_forest, R.drawable.filter_rose, R.drawable.filter_gold,
            R.drawable.filter_noir, R.drawable.filter_pastel, R.drawable.filter_lomo,
            R.drawable.filter_dusk, R.drawable.filter_mint, R.drawable.filter_berry,
            R.drawable.filter_amber, R.drawable.filter_frost, R.drawable.filter_retro,
            R.drawable.filter_punch, R.drawable.filter_film};
    /**
     * 25 names, so valid filter numbers run from 0 to 24.
     */
    public static final int COUNT = NAMES.length;

    /**
     * There is no bounds check: a number outside 0 to COUNT - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getNameRes(int filter) {
        return NAMES[filter];
    }

    public static int getIconRes(int filter) {
        return ICONS[filter];
    }
}
