/*
 * Checks Download.getProgress for both kinds of download: a segmented one reports blocks done and
 * a direct one reports bytes done, each as a whole percent.
 */
package com.galrotia.animeboya.download.models;

import static org.junit.Assert.assertEquals;

import com.galrotia.animeboya.download.enums.DownloadType;

import org.junit.Test;

public class DownloadTest {

    @Test
    public void segmentedProgressIsThePercentOfBlocksDone() {
        Download download = new Download("https://cdn.test/ep.m3u8", "AnimeBoya Downloads/Show", "ep.ts", DownloadType.SEGMENTED);
        download.setBlocks(8);
        download.setCurrentBlock(3);
        // 3 of 8 blocks is 37.5 percent, and expecting 37 pins truncation rather than rounding.
        assertEquals(37, download.getProgress());
    }

    @Test
    public void segmentedProgressIsZeroWhileTheBlockCountIsNotKnown() {
        Download download = new Download("https://cdn.test/ep.m3u8", "AnimeBoya Downloads/Show", "ep.ts", DownloadType.SEGMENTED);
        // setBlocks is never called, so the block count is unknown and the expected progress is 0.
        assertEquals(0, download.getProgress());
    }

    @Test
    public void directProgressIsThePercentOfBytesDone() {
        // Built without a type, unlike the segmented cases, and its progress is read from byte
        // lengths.
        Download download = new Download("https://cdn.test/ep.mp4", "/sdcard/AnimeBoya Downloads/Show", "ep.mp4");
        download.setFileLength(2048);
        download.setDownloadedLength(512);
        // 512 of 2048 bytes is exactly 25 percent.
        assertEquals(25, download.getProgress());
    }
}
