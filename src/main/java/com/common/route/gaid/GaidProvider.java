package com.common.route.gaid;

/**
 * Route contract of the Google advertising id module (GaidFacade).
 */
public interface GaidProvider {

    void initGaid();

    String getGAID();
}
