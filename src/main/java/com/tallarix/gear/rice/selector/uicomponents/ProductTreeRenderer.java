package com.tallarix.gear.rice.selector.uicomponents;

import com.tallarix.gear.uitools.EntryField;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Shows, read-only, a string that names an object of the product tree.
 */
public class ProductTreeRenderer extends EntryField<String> {

    private final JLabel label = new JLabel();

    /**
     * This is the read-only counterpart of EntryFieldProductTree: a label, with no tree and no
     * text field.
     */
    public ProductTreeRenderer(String value) {
        super.setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
        setValue(value);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        label.setText(value);
    }
}
