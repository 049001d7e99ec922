/* Stand-in for the host program's int choice constraint. */
package com.tallarix.gear.param;

import com.tallarix.common.util.NamedChoice;

public class ConstraintIntChoice extends ConstraintNumber {
    private final NamedChoice[] choices;

    public ConstraintIntChoice(NamedChoice[] choices) { this.choices = choices; }

    public int getChoiceCount() { return choices.length; }
    public NamedChoice[] getChoices() { return choices; }
}
