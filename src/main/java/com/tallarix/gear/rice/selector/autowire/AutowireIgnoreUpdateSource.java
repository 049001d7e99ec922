/*
 * Returns one static, shared instance of this class as an IUpdateSource from every getIgnoreSource
 * call.
 */
package com.tallarix.gear.rice.selector.autowire;

import com.tallarix.gear.param.IUpdateSource;

public class AutowireIgnoreUpdateSource implements IUpdateSource {

    private static IUpdateSource nullSource = new AutowireIgnoreUpdateSource();
    
    public static IUpdateSource getIgnoreSource() {
        return nullSource;
    }
}
