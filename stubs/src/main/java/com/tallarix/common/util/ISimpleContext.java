/* Stand-in for the host program: the context an entry field is made in. */
package com.tallarix.common.util;

public interface ISimpleContext {}
