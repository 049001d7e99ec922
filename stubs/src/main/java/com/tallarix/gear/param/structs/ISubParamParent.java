/* Stand-in for the host program: one row of a struct-array param. */
package com.tallarix.gear.param.structs;

public interface ISubParamParent {
    ISubParam getSubParam(String name);
}
