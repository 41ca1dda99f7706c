package com.fentavio.ads.data;

/**
 * Reply to initialize/session.
 */
public class SessionInitResponse {

    /**
     * May be null when the reply carries no conf.
     */
    public Conf conf;

    public Conf getConf() {
        return conf;
    }
}
