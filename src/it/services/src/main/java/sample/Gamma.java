/*
 * Empty public class with no members and no implemented interfaces.
 */
package sample;

public class Gamma {
}
