/* Stand-in for the host program's class device: presents the params of the device it targets (the
   preferred device of its class) and tells its listeners of their changes; a new target is
   announced as a device change. */
package com.tallarix.gear.deviceclasses;

import com.tallarix.gear.datasafe.RBACInvisibleDummyGearFrame;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ArrayParamListener;
import com.tallarix.gear.param.Param;

public class RetargetDevice extends Device {
    private volatile Device target;

    private final ArrayParamListener forward = new ArrayParamListener() {
        @Override
        public void paramChanged(Param<?> param) { fireParamChanged(param, -1); }

        @Override
        public void paramChanged(Param<?> param, int index) { fireParamChanged(param, index); }
    };

    public RetargetDevice(String clazz) {
        super(0, new RBACInvisibleDummyGearFrame(clazz, "class." + clazz));
        setPrimaryIdentifier("class." + clazz);
    }

    public void setTarget(Device d) {
        synchronized (this) {
            if (d == target) return;
            if (target != null) target.removeAllParamChangeListener(forward);
            target = d;
            if (d != null) d.addAllParamChangeListener(forward);
        }
        doInitDevice();
    }

    @Override
    public Param<?> locateParam(String oid) {
        Device t = target;
        return t == null ? null : t.locateParam(oid);
    }

    @Override
    public Param<?>[] getOrderedParams(boolean includeSubParams) {
        Device t = target;
        return t == null ? new Param<?>[0] : t.getOrderedParams(includeSubParams);
    }
}
