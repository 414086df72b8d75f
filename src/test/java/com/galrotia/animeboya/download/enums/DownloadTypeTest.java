/*
 * Checks DownloadType's fallbacks: getByCode reads an unknown code as DIRECT, and getTypeInt
 * stores a null type under the code that reads back as SEGMENTED.
 */
package com.galrotia.animeboya.download.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DownloadTypeTest {

    @Test
    public void anUnknownCodeReadsAsDirect() {
        assertEquals(DownloadType.DIRECT, DownloadType.getByCode(7));
    }

    @Test
    public void aMissingTypeIsStoredAsSegmented() {
        assertEquals(DownloadType.SEGMENTED, DownloadType.getByCode(DownloadType.getTypeInt(null)));
    }
}
