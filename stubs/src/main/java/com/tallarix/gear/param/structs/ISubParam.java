/* Stand-in for the host program: one field of a struct-array row. */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.Param;

public interface ISubParam {
    Param<?> getParam();
}
