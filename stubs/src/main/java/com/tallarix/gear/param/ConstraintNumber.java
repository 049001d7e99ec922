/* Stand-in for the host program's number constraint. */
package com.tallarix.gear.param;

public abstract class ConstraintNumber implements Constraint {}
