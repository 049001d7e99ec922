/* Stand-in for the host program: who made a param update. */
package com.tallarix.gear.param;

public interface IUpdateSource {}
