package com.samsung.android.sdk.pen.document;

import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;

/**
 * Stand-in for the pen SDK's base of lines and shapes: the colour and style of their outline.
 */
public class SpenObjectShapeBase extends SpenObjectBase {

    private SpenLineColorEffect mLineColorEffect;
    private SpenLineStyleEffect mLineStyleEffect;

    protected SpenObjectShapeBase(int type) {
        super(type);
    }

    public void setLineColorEffect(SpenLineColorEffect effect) {
        mLineColorEffect = effect;
    }

    public SpenLineColorEffect getLineColorEffect() {
        return mLineColorEffect;
    }

    public void setLineStyleEffect(SpenLineStyleEffect effect) {
        mLineStyleEffect = effect;
    }

    public SpenLineStyleEffect getLineStyleEffect() {
        return mLineStyleEffect;
    }
}
