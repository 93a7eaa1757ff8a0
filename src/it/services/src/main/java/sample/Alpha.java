/*
 * Runnable whose run creates and immediately runs an anonymous no-op Runnable.
 */
package sample;

public class Alpha implements Runnable {
    public void run() {
        new Runnable() {
            public void run() {
            }
        }.run();
    }
}
