/* Stand-in for the host program: an external object that cannot be served. */
package com.tallarix.gear.device;

public class ExternalObjectException extends Exception {
    public ExternalObjectException(String message) { super(message); }
}
