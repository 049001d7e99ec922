/* Stand-in for the host program: a factory of views and entry fields for params. */
package com.tallarix.gear.dashlight;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.ISimpleContext;
import com.tallarix.gear.dashlight.contexts.IParamViewManager;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.IParamSource;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.uitools.EntryField;

import java.util.Map;

public interface ITableDataViewFactory {
    enum ViewType { Editor, Renderer }

    DataView getDataView(IStyledElementContext context, IParamViewManager dvManager, IParamSource source,
            ObjectID oid, int index, int orientation, int hintOverride, Constraint constraintOverride,
            Map<String, String> configurationOverrides) throws ParamViewException;

    EntryField<?> getEntryField(ISimpleContext context, Param<?> param, int index, int hintOverride,
            Constraint constraintOverride, Map<String, String> configurationOverrides, ViewType vt)
            throws ParamViewException;
}
