/*
 * Tests ColorUtils under Robolectric against a Material light theme. Theme attributes either
 * resolve to the theme's color or fall back. Lightness and alpha blending are checked on fixed
 * colors. MediaFormat keys are written only when they hold a usable value.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.MediaFormat;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    /**
     * The Material light theme sets colorPrimary to the library's default primary color, which the
     * first test reads directly to compare with.
     */
    private final ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light);

    @Test
    public void themeColorsResolveOrFallBack() {
        int primary = themed.getColor(com.google.android.material.R.color.design_default_color_primary);
        assertEquals(primary, ColorUtils.resolveColorAttr(themed, com.google.android.material.R.attr.colorPrimary, Color.RED));
        // No theme sets layout_behavior, so resolving it takes the fallback, and the required
        // lookup below throws.
        assertEquals(Color.RED, ColorUtils.resolveColorAttr(themed, com.google.android.material.R.attr.layout_behavior, Color.RED));
        assertEquals(primary, ColorUtils.getThemeColor(new View(themed), com.google.android.material.R.attr.colorPrimary));
        // The message starts with the view's class name, in the form AttrResolver.resolveRequired
        // builds.
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> ColorUtils.getThemeColor(new View(themed), com.google.android.material.R.attr.layout_behavior))
                .getMessage().startsWith("android.view.View requires a value"));
    }

    @Test
    public void lightnessAndLayering() {
        // Pure white and yellow count as light and pure blue does not; the blend check below
        // expects each channel's 255 × 0.5 = 127.5 to end as 127.
        assertTrue(ColorUtils.isLightColor(Color.WHITE));
        assertTrue(ColorUtils.isLightColor(Color.YELLOW));
        assertFalse(ColorUtils.isLightColor(Color.BLUE));
        // Transparent has zero in every channel, the same RGB as black, so it counts as dark.
        assertFalse(ColorUtils.isLightColor(Color.TRANSPARENT));
        // half of the black drawn over white
        assertEquals(Color.rgb(127, 127, 127), ColorUtils.multiplyAlpha(Color.WHITE, Color.BLACK, 0.5f));
    }

    @Test
    public void formatKeysAreSetOnlyWhenKnown() {
        MediaFormat format = MediaFormat.createAudioFormat("audio/opus", 48000, 2);
        // A value of -1 means unset, so no key is written; 64000 is written as given.
        ColorUtils.setIntegerIfSet(format, MediaFormat.KEY_MAX_INPUT_SIZE, -1);
        ColorUtils.setIntegerIfSet(format, MediaFormat.KEY_BIT_RATE, 64000);
        // The buffers go under csd-0 and csd-1 in list order, each wrapping its array.
        ColorUtils.setCsdBuffers(format, Arrays.asList(new byte[]{1, 2}, new byte[]{3}));

        assertFalse(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE));
        assertEquals(64000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(ByteBuffer.wrap(new byte[]{1, 2}), format.getByteBuffer("csd-0"));
        assertEquals(ByteBuffer.wrap(new byte[]{3}), format.getByteBuffer("csd-1"));
    }
}
