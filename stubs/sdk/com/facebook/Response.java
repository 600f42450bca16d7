// Stand-in for the Facebook SDK 3.x Response: the Graph API's answer to a Request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final GraphObject getGraphObject() {
        return graphObject;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + (graphObject == null ? null : graphObject.getInnerJSONObject())
                + ", error: " + error + "}";
    }
}
