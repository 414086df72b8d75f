/*
 * Runs the update checker's desktop main and compares its printed output with the manifest JSON
 * plus an update flag. run swaps System.out for a buffer, calls main, joins each non-daemon thread
 * main started, and restores System.out before returning the text.
 */
package com.galrotia.updatechecker;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import standin.sites.Sites;

/** The desktop main as `./run com.galrotia.updatechecker.Main` runs it: the sites, then main(). */
public class MainTest {

    @Before
    public void theManifestOffersVersion49() throws Exception {
        // These properties are cleared before the sites start so values set elsewhere in this JVM
        // do not change what is served.
        System.clearProperty("standin.update.code");
        System.clearProperty("standin.update.immediate");
        System.clearProperty("standin.update.down");
        Sites.start();
    }

    @Test
    public void printsTheManifestWithTheUpdateFlagForBuild43() throws Exception {
        // Expected output is the manifest as served with "update":true appended, since the method
        // name puts this build at 43, below the offered code 49.
        assertEquals("{\"code\":49,\"ver\":\"1.052\",\"downloadLink\":\"https://raw.githubusercontent.com/example-dev/AnimeBoya/master/release/AnimeBoya-1.052.apk\","
                + "\"whatsNew\":[\"Faster home screen\",\"Pick the source from the support tab\",\"Fixes for downloads\"],"
                + "\"immediateUpdate\":false,\"update\":true}\n", run(Main::main));
    }

    /** A desktop program's main method. */
    public interface MainMethod {
        void main(String[] args) throws Exception;
    }

    /** Runs main and waits for the threads it started, giving what they printed. */
    public static String run(MainMethod main) throws Exception {
        // Threads alive before main are recorded so that only threads main started are joined.
        // Daemon threads are skipped, and each join waits at most 20 seconds.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush means text printed by other threads reaches the buffer without an explicit
        // flush. The finally restores the real stream even when main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            main.main(new String[0]);
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (!before.contains(thread) && !thread.isDaemon()) thread.join(20_000);
        } finally {
            System.setOut(out);
        }
        // Platform line separators become "\n" so the expected string matches on any system.
        return printed.toString("UTF-8").replace(System.lineSeparator(), "\n");
    }
}
