/*
 * Holds one listener per request kind for interactors that answer both the points-list request and
 * the point-by-id request. Subclasses read these package-visible fields when they deliver results.
 */
package com.brirenex.android.interactor;

import com.brirenex.android.api.v2.GetPointById;
import com.brirenex.android.api.v2.GetPoints;

public abstract class GetPointsAbstractInteractor  implements GetPoints, GetPointById
{
    GetPoints.Listener getPointsListener;
    GetPointById.Listener getPointByIdListener;

    /**
     * Null is rejected with IllegalArgumentException, so a field is never set to null; a field
     * that was never set stays null.
     */
    public void setListener(GetPoints.Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null. You can't supply a null Listener for GetPointsInteractor.");
        }
        this.getPointsListener = listener;
    }

    public void setListener(GetPointById.Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null. You can't supply a null Listener for GetPointsInteractor.");
        }
        this.getPointByIdListener = listener;
    }
}
