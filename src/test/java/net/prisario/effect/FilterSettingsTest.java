/*
 * Checks FilterSettings.applyEffects directly on 200x200 row-major ARGB arrays: filter 0 changes
 * nothing, filter 6 gives grey, filter 1 lifts a mid grey, the vignette darkens with distance from
 * the centre, and lens blur keeps the centre sharp while spreading a corner dot further at level
 * 1. FilterSettings keeps its state in statics, so setUp and tearDown both call the same
 * selectFilter to start and leave each test from one state.
 */
package net.prisario.effect;

import android.graphics.Color;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterSettingsTest {
    private static final int SIZE = 200;

    @Before
    public void setUp() {
        FilterSettings.selectFilter(RuntimeEnvironment.getApplication(), 0, false, false);
    }

    @After
    public void tearDown() {
        FilterSettings.selectFilter(RuntimeEnvironment.getApplication(), 0, false, false);
    }

    private static int[] filled(int color) {
        int[] pixels = new int[SIZE * SIZE];
        Arrays.fill(pixels, color);
        return pixels;
    }

    private static int at(int[] pixels, int x, int y) {
        // Row-major index: (x, y) is y * SIZE + x.
        return pixels[y * SIZE + x];
    }

    @Test
    public void plainFilterLeavesPixelsAndFiltersChangeColour() {
        int[] photo = filled(Color.rgb(200, 60, 30));
        int[] plain = photo.clone();
        FilterSettings.applyEffects(photo, SIZE, SIZE);
        // With the base state, applyEffects leaves every pixel as it was.
        assertArrayEquals(plain, photo);
        // Mono takes the colour out; beauty brightens.
        FilterSettings.setFilter(6);
        FilterSettings.applyEffects(photo, SIZE, SIZE);
        int grey = at(photo, 0, 0);
        // Filter 6 makes red, green and blue equal.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        int[] mid = filled(Color.rgb(100, 100, 100));
        FilterSettings.setFilter(1);
        FilterSettings.applyEffects(mid, SIZE, SIZE);
        // Filter 1 lifts green above the original 100.
        assertTrue(Color.green(at(mid, 0, 0)) > 100);
    }

    @Test
    public void vignetteDarkensTowardsTheCorners() {
        int[] photo = filled(Color.rgb(200, 200, 200));
        FilterSettings.setVignette(true);
        FilterSettings.applyEffects(photo, SIZE, SIZE);
        int centre = Color.red(at(photo, SIZE / 2, SIZE / 2));
        int side = Color.red(at(photo, 0, SIZE / 2));
        int corner = Color.red(at(photo, 0, 0));
        // The centre stays at 199 or more out of 200, the middle of the left edge is darker, and
        // the corner is darker still and below 100.
        assertTrue(centre >= 199 && side < centre && corner < side && corner < 100);
    }

    // A white dot on black: sharp at the centre, spread near a corner, further at level 1.
    @Test
    public void lensBlurSpreadsTowardsTheEdgesMoreAtHighLevel() {
        int[] spread = new int[2];
        for (int level = 0; level < 2; level++) {
            int[] photo = filled(Color.BLACK);
            // Two white dots: the centre (100, 100) and one near the corner at (10, 10).
            photo[SIZE / 2 * SIZE + SIZE / 2] = Color.WHITE;
            photo[10 * SIZE + 10] = Color.WHITE;
            FilterSettings.setLensBlur(true);
            FilterSettings.setLensBlurLevel(level);
            FilterSettings.applyEffects(photo, SIZE, SIZE);
            assertEquals(Color.WHITE, at(photo, SIZE / 2, SIZE / 2));
            // At the centre the dot stays pure white and its right neighbour stays black.
            assertEquals(Color.BLACK, at(photo, SIZE / 2 + 1, SIZE / 2));
            assertTrue(Color.red(at(photo, 10, 10)) < 255);
            // Keeps the farthest x from 11 to 29 on row 10 with any red, minus 10; for example,
            // red reaching x = 14 gives 4. The largest possible value is 19.
            for (int x = 11; x < 30; x++) if (Color.red(at(photo, x, 10)) > 0) spread[level] = x - 10;
        }
        assertTrue(spread[1] > spread[0] && spread[0] > 0);
    }
}
