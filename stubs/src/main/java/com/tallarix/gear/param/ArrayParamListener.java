/* Stand-in for the host program's param listener told of the changed index. */
package com.tallarix.gear.param;

public interface ArrayParamListener extends ParamListener {
    void paramChanged(Param<?> param, int index);
}
