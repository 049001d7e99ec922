/*
 * Shows one string param at a given index through an EntryFieldProductTree and keeps the two in
 * step. The constructor reads two config keys, override map first, then the param's own config.
 * From them it builds the field's accept type and product list, and it starts the field at the
 * param's current value. Edits flow from the field's "value" property to requestChange, which
 * sends them to the param only when they are non-null and differ. Changes flow the other way
 * through a listener on the param owner, which updates the field only when the text differs.
 */
package com.tallarix.gear.rice.selector.uicomponents;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.gear.dashlight.DataView;
import com.tallarix.gear.dashlight.contexts.IParamViewManager;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The view of one string param at one index as an {@link EntryFieldProductTree}: it follows the
 * param's value, and a picked value is sent as a change request on the param.
 */
public class ProductTreeParamView extends DataView {

    private final Param<?> param;
    private final int index;
    private final EntryFieldProductTree field;

    /**
     * The listener is registered on the param owner for all its params, so changes to sibling
     * params reach it too; the p == param check limits updates to this param.
     */
    private final ParamListener listener = new ParamListener() {
        @Override
        public void paramChanged(Param<?> p) {
            // Objects.toString turns a null param value into "", the same text the constructor
            // starts with, so a null param and an empty field count as equal and cause no
            // setValue.
            String value = Objects.toString(param.getValue(index), "");
            if (p == param && !value.equals(field.getValue())) {
                field.setValue(value);
            }
        }
    };

    public ProductTreeParamView(IStyledElementContext context, IParamViewManager dvManager, Param<?> param, int index,
            ProductTreeManager ptm, Map<String, String> configurationOverrides, boolean editable) {
        this.param = param;
        this.index = index;
        // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
        // a missing "w.deviceonly" allows any object type.
        boolean devicesOnly = Boolean.parseBoolean(getConfig(configurationOverrides, "w.deviceonly"));
        // A null or blank list gives an empty list, which drops the product filter: devicesOnly
        // true with "a, b" gives ListedProductDevices over [a, b], but with no list gives Devices.
        List<String> productList = EntryFieldProductTree.parseProductList(getConfig(configurationOverrides, "w.productlist"));
        field = new EntryFieldProductTree(Objects.toString(param.getValue(index), ""), ptm, editable,
                EntryFieldProductTree.getAcceptTypeFromConfigOptions(devicesOnly, productList), productList);
        // Added after the field is built, so the constructor's own setValue of the starting value
        // sends no change request.
        field.addPropertyChangeListener("value", e -> requestChange(e.getNewValue()));
        param.getParamOwner().addAllParamChangeListener(listener);
        setLayout(new BorderLayout());
        add(field, BorderLayout.CENTER);
    }

    /** An override of the view's configuration wins over the param's own config property. */
    private String getConfig(Map<String, String> configurationOverrides, String key) {
        // containsKey is checked rather than a null get, so an override mapped to null still wins
        // and yields null.
        if (configurationOverrides != null && configurationOverrides.containsKey(key)) {
            return configurationOverrides.get(key);
        }
        return param.getConfigProperty(key);
    }

    private void requestChange(Object value) {
        // For example, picking the identifier the param already holds at this index is skipped,
        // and a null new value is never sent.
        if (value != null && !value.equals(param.getValue(index))) {
            try {
                param.requestChange(value, index);
            } catch (ParameterEncodingException e) {
                // An encoding failure is printed and not rethrown, so the field's property change
                // listener returns normally.
                e.printStackTrace();
            }
        }
    }
}
