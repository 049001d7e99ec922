/* Stand-in for the host program's param constraint. */
package com.tallarix.gear.param;

public interface Constraint {}
