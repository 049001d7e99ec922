/* Stand-in for the host program's string choice constraint. The flag, whether values outside the
   choices are allowed, is not checked here. */
package com.tallarix.gear.param;

import com.tallarix.common.util.NamedChoice;

public class ConstraintStringStringChoice implements Constraint {
    private final NamedChoice[] choices;

    public ConstraintStringStringChoice(NamedChoice[] choices, boolean allowOther) {
        this.choices = choices;
    }

    public NamedChoice[] getChoices() { return choices; }
}
