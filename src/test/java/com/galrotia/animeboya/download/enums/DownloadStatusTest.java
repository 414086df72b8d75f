/*
 * Checks that every DownloadStatus survives getStatusInt then getByCode unchanged, and that
 * getByCode reads a code no status maps to as PENDING.
 */
package com.galrotia.animeboya.download.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DownloadStatusTest {

    @Test
    public void everyStatusReadsBackFromTheCodeItIsStoredAs() {
        for (DownloadStatus status : DownloadStatus.values())
            assertEquals(status, DownloadStatus.getByCode(DownloadStatus.getStatusInt(status)));
    }

    @Test
    public void anUnknownCodeReadsAsPending() {
        assertEquals(DownloadStatus.PENDING, DownloadStatus.getByCode(42));
    }
}
