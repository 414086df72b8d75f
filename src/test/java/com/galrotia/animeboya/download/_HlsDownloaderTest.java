package com.galrotia.animeboya.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class _HlsDownloaderTest {

    @Test
    public void thePlaylistYieldsItsSegmentNamesInOrderAndSkipsTheTags() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ABCache.init(app);
        ABCache.getInstance().saveString("pickedDir", "content://com.android.externalstorage.documents/tree/primary%3A");
        // an empty file path keeps the downloader in the picked directory itself
        Download download = new Download("https://cdn.test/hls/ep.m3u8", "", "ep.ts", DownloadType.SEGMENTED);
        _HlsDownloader downloader = new _HlsDownloader(download, "https://embed.test/ep", null, app);

        String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                + "#EXTINF:10.0,\nseg-0.ts\n#EXTINF:9.5,\nseg-1.ts\n#EXT-X-ENDLIST\n";
        assertEquals(Arrays.asList("seg-0.ts", "seg-1.ts"), downloader.analysisIndex(playlist));
    }
}
