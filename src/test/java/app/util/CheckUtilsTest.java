/*
 * Calls each CheckUtils helper once with an input whose result is known: an argument check that
 * throws its message on false and passes on true, the wrapping of a cause in a Failure, a long's
 * hash, and which HTTP methods may carry a body.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import result.Failure;

public class CheckUtilsTest {

    @Test
    public void checksHashesAndMethodsGiveTheirDocumentedResults() {
        assertEquals("no page", assertThrows(IllegalArgumentException.class, () -> CheckUtils.checkArgument(false, "no page")).getMessage());
        CheckUtils.checkArgument(true, "unused");

        IllegalStateException cause = new IllegalStateException("offline");
        assertSame(cause, ((Failure) CheckUtils.failure(cause)).exception);

        // The expected value is Long.hashCode, which XORs the high 32 bits into the low 32.
        assertEquals(Long.hashCode(0x1234_5678_9ABC_DEF0L), CheckUtils.hashLong(0x1234_5678_9ABC_DEF0L));
        assertFalse(CheckUtils.methodAllowsBody("GET"));
        assertFalse(CheckUtils.methodAllowsBody("HEAD"));
        assertTrue(CheckUtils.methodAllowsBody("POST"));
    }
}
