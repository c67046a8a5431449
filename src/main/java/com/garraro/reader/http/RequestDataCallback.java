/*
 * Implements the RequestData.CompletedDataProcess callbacks with empty bodies, so a success list
 * and either kind of failure result are ignored.
 */
package com.garraro.reader.http;

import java.util.ArrayList;

import org.json.JSONObject;

public class RequestDataCallback implements RequestData.CompletedDataProcess {

    @Override
    public void completedSuccessData(ArrayList<JSONObject> result) {

    }

    @Override
    public void completedWithFailed(String result) {

    }

    @Override
    public void completedWithFailed(JSONObject response) {

    }

}
