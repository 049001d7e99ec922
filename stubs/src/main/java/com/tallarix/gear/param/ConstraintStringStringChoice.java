/* Stand-in for the host program's string choice constraint; the flag says whether values outside
   the choices are allowed. */
package com.tallarix.gear.param;

import com.tallarix.common.util.NamedChoice;

public class ConstraintStringStringChoice implements Constraint {
    private final NamedChoice[] choices;
    private final boolean allowOther;

    public ConstraintStringStringChoice(NamedChoice[] choices, boolean allowOther) {
        this.choices = choices;
        this.allowOther = allowOther;
    }

    public NamedChoice[] getChoices() { return choices; }
    public boolean isAllowOther() { return allowOther; }
}
