/* Stand-in for the host program: a value that a param cannot take. */
package com.tallarix.gear.param;

public class ParameterEncodingException extends Exception {
    public ParameterEncodingException(String message) { super(message); }
}
