/*
 * Answers both requests through a BrirenexAPIv2 that only delivers the whole points list, so a
 * single point is found by fetching everything and filtering by id.
 */
package com.brirenex.android.interactor;

import com.brirenex.android.api.v2.BrirenexAPIv2;
import com.brirenex.android.api.v2.GetPoints;
import com.brirenex.android.data.PointOfInterest;

import java.util.List;

public class GetPointsApiInteractor extends GetPointsAbstractInteractor {

    private BrirenexAPIv2 mApi;

    public GetPointsApiInteractor(BrirenexAPIv2 api) {
        mApi = api;
    }

    @Override
    public void requestPointById(final int id) {
        // The point-by-id listener must be set before this call, because each callback reports
        // straight to getPointByIdListener. The first point whose id matches wins, and no match
        // becomes a failure naming the id.
        mApi.addListener(new GetPoints.Listener() {
            @Override
            public void onConnectionError() {
                getPointByIdListener.onConnectionError();
            }

            @Override
            public void onPointListReceived(List<PointOfInterest> pointList) {
                for (PointOfInterest p : pointList) {
                    if (p.getId() == id) {
                        getPointByIdListener.onPointReceived(p);
                        return;
                    }
                }
                getPointByIdListener.onPointFailure(new Exception("No point with id " + id));
            }

            @Override
            public void onPointListFailure(Exception e) {
                getPointByIdListener.onPointFailure(e);
            }
        });
        mApi.requestPoints();
    }

    @Override
    public void requestPoints() {
        // Registers whatever listener was set, so setListener must be called first.
        mApi.addListener(getPointsListener);
        mApi.requestPoints();
    }
}
