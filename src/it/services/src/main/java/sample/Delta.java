/*
 * Declares an abstract Runnable class and a package-private interface extending Runnable.
 */
package sample;

public abstract class Delta implements Runnable {
}

interface Task extends Runnable {
}
