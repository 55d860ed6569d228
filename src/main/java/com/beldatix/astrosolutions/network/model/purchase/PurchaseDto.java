/*
 * Groups a list of PackList entries with a most-recent pack creation value and a country ISO code
 * string.
 */
package com.beldatix.astrosolutions.network.model.purchase;

import java.util.List;

public class PurchaseDto {

    /**
     * Starts as null rather than an empty list, so callers must check for null before iterating
     * until setPackList runs.
     */
    private List<PackList> packList = null;
    private Long mostRecentPackCreatedDate;
    private String countryIsoCode;

    public List<PackList> getPackList() {
        return packList;
    }

    public void setPackList(List<PackList> packList) {
        this.packList = packList;
    }

    public Long getMostRecentPackCreatedDate() {
        return mostRecentPackCreatedDate;
    }

    public void setMostRecentPackCreatedDate(Long mostRecentPackCreatedDate) {
        this.mostRecentPackCreatedDate = mostRecentPackCreatedDate;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

}
