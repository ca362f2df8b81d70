package com.brirenex.android.interactor;

import com.brirenex.android.api.v2.BrirenexAPIv2;

public class GetPointsApiInteractor extends GetPointsAbstractInteractor {

    private BrirenexAPIv2 mApi;

    public GetPointsApiInteractor(BrirenexAPIv2 api) {
        mApi = api;
    }

    @Override
    public void requestPointById(int id) {

    }

    /**
     * setListener(GetPoints.Listener) must be called first, or a null listener is passed to the
     * API.
     */
    @Override
    public void requestPoints() {
        mApi.addListener(getPointsListener);
        mApi.requestPoints();
    }
}
