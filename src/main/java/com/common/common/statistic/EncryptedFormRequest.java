/*
 * Form POST request that StatisticsAgent uses for uploads, switching on framework encryption by
 * overriding useFrameworkEncryption to return true.
 */
package com.common.common.statistic;

import com.android.volley.Response;

import java.util.HashMap;

class EncryptedFormRequest extends StatisticsAgent.FormStringRequest {

    EncryptedFormRequest(StatisticsAgent agent, int method, String url,
                         HashMap<String, String> params,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        // FormStringRequest is a non-static inner class of StatisticsAgent, so its constructor
        // needs an enclosing agent instance, passed through this qualified super call.
        agent.super(method, url, params, listener, errorListener);
    }

    @Override
    protected boolean useFrameworkEncryption() {
        return true;
    }
}
