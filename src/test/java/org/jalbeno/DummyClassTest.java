/*
 * Checks that DummyClass.main, given two arguments, prints exactly one fixed line to standard
 * output.
 */
package org.jalbeno;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DummyClassTest {
    @Test
    public void mainIgnoresItsArgumentsAndPrintsOneLine() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured in memory, and the finally block restores the real System.out even if
        // main throws.
        System.setOut(new PrintStream(out, true));
        try {
            DummyClass.main(new String[] {"a", "b"});
        } finally {
            System.setOut(stdout);
        }
        assertEquals("This does not do anything!" + System.lineSeparator(), out.toString());
    }
}
