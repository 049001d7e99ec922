/* Stand-in for the host program's param listener. */
package com.tallarix.gear.param;

public interface ParamListener {
    void paramChanged(Param<?> param);
}
