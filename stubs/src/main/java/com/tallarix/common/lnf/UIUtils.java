/* Stand-in for the host program's look and feel: the touch UI is a setting, the system property
   "tallarix.touchui", off by default. */
package com.tallarix.common.lnf;

public class UIUtils {
    public static boolean isTouchUI() { return Boolean.getBoolean("tallarix.touchui"); }
}
