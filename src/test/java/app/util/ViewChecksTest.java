/*
 * Tests ViewChecks under Robolectric: the thread and argument checks, the corner treatment picked
 * for a given int, and how a shaped background takes an overlay opacity and the summed elevation
 * of the view's parents.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

import appearance.AppearanceModel;
import shape.ShapedDrawable;

@RunWith(RobolectricTestRunner.class)
public class ViewChecksTest {

    @Test
    public void checksThrowOnTheMainThreadAndOnBadValues() throws Exception {
        // Robolectric runs the test on the main thread, so the check throws here and passes on a
        // common-pool thread; get() would surface any failure from there.
        assertThrows(IllegalStateException.class, () -> ViewChecks.checkMainThread("not on main"));
        CompletableFuture.runAsync(() -> ViewChecks.checkMainThread("not on main")).get();

        // Values above the range become its top, and values below become its bottom.
        assertEquals(10, ViewChecks.clamp(15, 1, 10));
        assertEquals(1, ViewChecks.clamp(-3, 1, 10));
        assertEquals("empty name", assertThrows(IllegalArgumentException.class,
                () -> ViewChecks.checkNotEmptyWithMessage("", "empty name")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> ViewChecks.checkNotNull(null));
        assertTrue(ViewChecks.createCornerTreatment(1) instanceof CutCornerTreatment);
        assertTrue(ViewChecks.createCornerTreatment(7) instanceof RoundedCornerTreatment);
    }

    @Test
    public void theBackgroundFollowsItsOpacityAndTheElevationOfItsParents() {
        FrameLayout outer = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout inner = new FrameLayout(RuntimeEnvironment.getApplication());
        View card = new View(RuntimeEnvironment.getApplication());
        outer.addView(inner);
        inner.addView(card);
        // Elevations of 4 and 6 on the two ancestors sum to the parentOffset of 10 checked below.
        outer.setElevation(4f);
        inner.setElevation(6f);
        Shape shape = new Shape();
        shape.state.appearance = new AppearanceModel();
        shape.state.appearance.enabled = true;
        card.setBackground(shape);

        // The three calls below must yield only two refreshes, so one of them is expected not to
        // redraw: the second call, which leaves the opacity at 0.5.
        ViewChecks.setOverlayOpacity(card, 0.5f);
        ViewChecks.setOverlayOpacity(card, 0.5f);
        ViewChecks.updateParentOffset(card, shape);

        assertEquals(0.5f, shape.state.opacity, 0f);
        assertEquals(10f, shape.state.parentOffset, 0f);
        assertEquals(2, shape.refreshed);
    }

    /**
     * Counts refresh calls and still calls through, so the drawable invalidates; the other
     * overrides are the abstract Drawable members, left empty because nothing is drawn.
     */
    private static class Shape extends ShapedDrawable {
        int refreshed;

        @Override
        public void refresh() {
            refreshed++;
            super.refresh();
        }

        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
