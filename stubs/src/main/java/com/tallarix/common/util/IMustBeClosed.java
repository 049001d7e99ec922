/* Stand-in for the host program: something that must be closed after use. */
package com.tallarix.common.util;

public interface IMustBeClosed {
    void close();
}
