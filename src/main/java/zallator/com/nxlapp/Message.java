/*
 * Plain holder pairing a string tag with a payload object, both set to empty defaults.
 */
package zallator.com.nxlapp;

class Message {
    String what = "";
    Object obj = null;
}
