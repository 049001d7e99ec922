/*
 * Creates the UI components for string parameters that hold a product-tree selection, all sharing
 * one ProductTreeManager. getDataView looks up the parameter by object ID and wraps it in a
 * ProductTreeParamView. getEntryField returns either an editable product-tree field, configured
 * from the parameter's own properties, or a plain renderer.
 */
package com.tallarix.gear.rice.selector.uicomponents;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.ISimpleContext;
import com.tallarix.gear.dashlight.DataView;
import com.tallarix.gear.dashlight.ITableDataViewFactory;
import com.tallarix.gear.dashlight.ParamViewException;
import com.tallarix.gear.dashlight.contexts.IParamViewManager;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.IParamSource;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.uitools.EntryField;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;

import java.util.List;
import java.util.Map;

public class ProductTreeViewFactory implements ITableDataViewFactory {

	/**
	 * Set once in the constructor and handed to every view and editor this factory creates.
	 */
	private ProductTreeManager ptm;

	public ProductTreeViewFactory(ProductTreeManager ptm) {
		this.ptm = ptm;
	}

	@Override
	public DataView getDataView(IStyledElementContext context, IParamViewManager dvManager, IParamSource source,
			ObjectID oid, int index, int orientation, int hintOverride, Constraint constraintOverride,
			Map<String, String> configurationOverrides) throws ParamViewException {
		Param<?> param = source.getParam(context, oid);
		// A missing or non-string parameter gives null instead of a view.
		if (param == null || !(param instanceof ParamString))
			return null;
		return new ProductTreeParamView(context, dvManager, param, index, ptm, configurationOverrides, true);
	}

	@Override
	public EntryField<?> getEntryField(ISimpleContext context, Param<?> param, int index, int hintOverride,
			Constraint constraintOverride, Map<String, String> configurationOverrides,
			ViewType vt) throws ParamViewException {
		if (param == null || !(param instanceof ParamString))
			return null;
		if (vt == ViewType.Editor) {
			// parseBoolean yields false when the property is absent or is anything other than
			// "true" (case ignored).
			Boolean devicesOnly = Boolean.parseBoolean(param.getConfigProperty("w.deviceonly"));
			List<String> productList = EntryFieldProductTree
					.parseProductList(param.getConfigProperty("w.productlist"));
			EntryFieldProductTree.AcceptType acceptType = EntryFieldProductTree
					.getAcceptTypeFromConfigOptions(devicesOnly, productList);
			// The value at the given index is converted with toString, so a null value throws
			// NullPointerException.
			return new EntryFieldProductTree(param.getValue(index).toString(), ptm, true, acceptType, productList);
		}
		// Any view type other than Editor shows the value text read-only.
		return new ProductTreeRenderer(param.getValue(index).toString());
	}
}
