/*
 * Checks three MediaUtils helpers under Robolectric: the codec-specific data built from an Opus
 * header, a permission check that also honours app ops, and the alignment of animators in a set.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Test
    public void opusHeaderGivesThePreSkipAndSeekPrerollInNanoseconds() {
        byte[] header = new byte[19];
        header[10] = 0x38; // pre-skip 312 samples, little-endian
        header[11] = 0x01;
        List<byte[]> csd = MediaUtils.buildCodecSpecificData(header);

        // The header itself is the first buffer, not a copy of it.
        assertSame(header, csd.get(0));
        // Opus runs at 48 kHz, so 312 samples are 312 / 48000 s = 6.5 ms, stored as 6,500,000 ns
        // in a native-order long.
        assertEquals(6_500_000L, ByteBuffer.wrap(csd.get(1)).order(ByteOrder.nativeOrder()).getLong());
        // The third buffer holds the seek preroll, 80,000,000 ns or 80 ms.
        assertEquals(80_000_000L, ByteBuffer.wrap(csd.get(2)).order(ByteOrder.nativeOrder()).getLong());
    }

    @Test
    public void permissionCheckTellsGrantedDeniedAndAppOpDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // The results follow PermissionChecker's codes: -1 denied, 0 granted, and -2 when the
        // permission is granted but its app op is set to ignored.
        assertEquals(-1, MediaUtils.checkPermissionGranted(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(0, MediaUtils.checkPermissionGranted(app, Manifest.permission.CAMERA));
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, MediaUtils.checkPermissionGranted(app, Manifest.permission.CAMERA));
    }

    @Test
    public void animatorsPlayTogetherForTheLongestOfThem() {
        ValueAnimator late = ValueAnimator.ofInt(0, 1).setDuration(100);
        late.setStartDelay(250);
        // The first animator ends at 250 + 100 = 350 ms, after the second's 300 ms, so the set
        // must cover 350 ms.
        List<Animator> animators = new ArrayList<>(Arrays.asList(late, ValueAnimator.ofInt(0, 1).setDuration(300)));
        AnimatorSet set = new AnimatorSet();
        MediaUtils.playTogetherAligned(set, animators);

        // Aligning adds a third child, first in the list, that lasts the full 350 ms; the set's
        // total duration matches it.
        assertEquals(3, set.getChildAnimations().size());
        assertEquals(350, set.getChildAnimations().get(0).getDuration());
        assertEquals(350, set.getTotalDuration());
    }
}
