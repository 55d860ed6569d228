/*
 * Holds two string values, id and tmst, with plain getters and setters; both stay null until set.
 */
package com.beldatix.astrosolutions.network.model;

public class AwardBody {
    private String id;
    private String tmst;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTmst() {
        return tmst;
    }

    public void setTmst(String tmst) {
        this.tmst = tmst;
    }
}
