/* Stand-in for the host program: the Swing base of a field that shows or edits one value; a new
   value is told as the bound property "value". */
package com.tallarix.gear.uitools;

import javax.swing.JPanel;

public abstract class EntryField<T> extends JPanel {
    private T value;

    public T getValue() { return value; }

    public void setValue(T value) {
        T old = this.value;
        this.value = value;
        firePropertyChange("value", old, value);
    }
}
