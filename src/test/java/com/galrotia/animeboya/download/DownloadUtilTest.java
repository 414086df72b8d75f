package com.galrotia.animeboya.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadUtilTest {

    @Test
    public void theNameIsTheLastPathSegmentDecodedAndWithoutTheQuery() {
        assertEquals("Episode 1.mp4", DownloadUtil.getNameFromUrl("https://cdn.test/v/Episode%201.mp4?token=a.b", true));
    }

    @Test
    public void withoutExtensionTheNameEndsBeforeItsLastDot() {
        assertEquals("app.v2", DownloadUtil.getNameFromUrl("https://cdn.test/files/app.v2.apk", false));
    }

    @Test
    public void sizesBelowOneKilobyteAreShownInBytes() {
        assertEquals("1023 B", DownloadUtil.getSize(1023));
    }

    @Test
    public void largerSizesUseTheLargestUnitWithOneDecimal() {
        assertEquals("1.5 KB", DownloadUtil.getSize(1536));
        assertEquals("12.3 MB", DownloadUtil.getSize(12_900_000));
    }

    @Test
    public void aSizeNotKnownYetIsShownAsUnknown() {
        assertEquals("Unknown", DownloadUtil.getSize(-1));
    }
}
