/*
 * Data provider specialised to points of interest, adding no methods of its own.
 */
package com.brirenex.android.api.v2;

import com.brirenex.android.data.PointOfInterest;

public interface PointsProvider extends DataProvider<PointOfInterest>  { }
