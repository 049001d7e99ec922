/* Stand-in for the host program: the manager of a panel's param views. */
package com.tallarix.gear.dashlight.contexts;

public interface IParamViewManager {}
