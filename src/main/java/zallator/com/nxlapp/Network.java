/*
 * Declares a public class with no fields or methods.
 */
package zallator.com.nxlapp;

public class Network {
}
