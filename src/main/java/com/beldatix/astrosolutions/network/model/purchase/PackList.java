/*
 * Describes one pack as a Realm-persisted object and exposes each of its nine fields through a
 * getter and setter. Because it extends RealmObject, Realm manages its storage. The id field is
 * the primary key, so Realm keeps at most one stored PackList for each id value.
 */
package com.beldatix.astrosolutions.network.model.purchase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PackList extends RealmObject {

    /**
     * Realm rejects a second stored object whose id is already present unless the write updates
     * the existing one, so id must be unique across stored packs.
     */
    @PrimaryKey
    private String id;
    private String packName;
    private String packDescription;
    /**
     * Boxed Integer, so it may be null; unboxing a null value here into an int throws
     * NullPointerException.
     */
    private Integer packAmount;
    private String packAmountUnit;
    private String createdAt;
    private Integer packMultiplier;
    private String packDiscountText;
    private boolean isActive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackDescription() {
        return packDescription;
    }

    public void setPackDescription(String packDescription) {
        this.packDescription = packDescription;
    }

    public Integer getPackAmount() {
        return packAmount;
    }

    public void setPackAmount(Integer packAmount) {
        this.packAmount = packAmount;
    }

    public String getPackAmountUnit() {
        return packAmountUnit;
    }

    public void setPackAmountUnit(String packAmountUnit) {
        this.packAmountUnit = packAmountUnit;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getPackMultiplier() {
        return packMultiplier;
    }

    public void setPackMultiplier(Integer packMultiplier) {
        this.packMultiplier = packMultiplier;
    }

    public String getPackDiscountText() {
        return packDiscountText;
    }

    public void setPackDiscountText(String packDiscountText) {
        this.packDiscountText = packDiscountText;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
