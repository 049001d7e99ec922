/* Stand-in for the host program: a param view that cannot be made. */
package com.tallarix.gear.dashlight;

public class ParamViewException extends Exception {
    public ParamViewException(String message) { super(message); }
}
