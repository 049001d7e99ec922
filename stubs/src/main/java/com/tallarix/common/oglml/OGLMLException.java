/* Stand-in for the host program: a panel markup element that cannot be handled. */
package com.tallarix.common.oglml;

public class OGLMLException extends Exception {
    public OGLMLException(String message) { super(message); }
}
