/*
 * Runnable with an empty run, plus a static nested no-op Runnable.
 */
package sample;

public class Beta implements Runnable {
    static class Nested implements Runnable {
        public void run() {
        }
    }

    public void run() {
    }
}
