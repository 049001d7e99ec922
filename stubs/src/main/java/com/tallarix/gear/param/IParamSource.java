/* Stand-in for the host program's param source of a view. */
package com.tallarix.gear.param;

import com.tallarix.common.oglml.context.IStyledElementContext;

public interface IParamSource {
    Param<?> getParam(IStyledElementContext context, ObjectID oid);
}
