package com.cymevex.coffee.model;

import java.io.Serializable;

/**
 * What a brew and a flow recording share: the row id, water, total time in seconds, the
 * per-second totals and adds as JSON arrays, the save time and the pours drawn on the record
 * screens.
 */
public class BaseData implements Serializable {
    private int _id;
    private String water;
    private String totalTime;
    private String perSecondTotal;
    private String perSecondAdd;
    private String saveTime;
    private PourData oldPourdData;
    private PourData newPourdData;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getWater() {
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getPerSecondTotal() {
        return perSecondTotal;
    }

    public void setPerSecondTotal(String perSecondTotal) {
        this.perSecondTotal = perSecondTotal;
    }

    public String getPerSecondAdd() {
        return perSecondAdd;
    }

    public void setPerSecondAdd(String perSecondAdd) {
        this.perSecondAdd = perSecondAdd;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public PourData getOldPourdData() {
        return oldPourdData;
    }

    public void setOldPourdData(PourData oldPourdData) {
        this.oldPourdData = oldPourdData;
    }

    public PourData getNewPourdData() {
        return newPourdData;
    }

    public void setNewPourdData(PourData newPourdData) {
        this.newPourdData = newPourdData;
    }
}
