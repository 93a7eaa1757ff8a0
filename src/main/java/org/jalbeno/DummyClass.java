/*
 * Entry point that only prints one fixed line to standard output.
 */
package org.jalbeno;

public class DummyClass {
    /**
     * Command-line arguments are ignored.
     */
    public static void main(String args[])
    {
        System.out.println("This does not do anything!");
    }
}
