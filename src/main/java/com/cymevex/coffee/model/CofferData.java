/*
 * Holds one brew's recipe settings as strings, together with the remark, the photo bytes, the
 * assessments and the pour saved as JSON, on top of the fields it shares with flow recordings
 * through BaseData. Its only logic is getOldPourdData. When no pour was set on the base object,
 * that method rebuilds the earlier pour from weightTimeRecordJSon through Utils.jsonToList. A brew
 * read back from storage, which carries only the JSON, can then be drawn like a brew that was
 * handed a PourData directly.
 */
package com.cymevex.coffee.model;

import com.cymevex.coffee.utils.Utils;

import java.util.List;

/**
 * A brew: its recipe, remarks, photo, assessments and the pour saved as JSON records.
 */
public class CofferData extends BaseData {
    private String coffeeName;
    private String coffeeAdr;
    private String glass;
    private String kettle;
    private String grind;
    private String temp;
    private String time;
    private String ratio;
    private String bean;
    private String remarks;
    /**
     * Raw photo bytes that travel with the brew; the save test only requires them to be non-empty
     * after a picture is taken.
     */
    private byte[] imageData;
    /**
     * JSON text of the chosen assessments, which the tests read back with Utils.assessJsonToList.
     */
    private String assessJson;
    /**
     * JSON array of the pour's timestamp and weight records, the stored form of the earlier pour.
     */
    private String weightTimeRecordJSon;
    private List<Assess> assesses;

    /**
     * A saved brew's pour comes back from weightTimeRecordJSon when none was set; null when it
     * holds no record.
     */
    @Override
    public PourData getOldPourdData() {
        PourData data = super.getOldPourdData();
        // A pour set through setOldPourdData takes precedence over the JSON. The rebuilt pour is
        // not stored, so the JSON is parsed again on each call.
        if (data == null) {
            data = new PourData();
            for (WeightTimeRecord record : Utils.jsonToList(weightTimeRecordJSon)) {
                // Adding through getWtList passes through PourData's own list, so maxWeight tracks
                // the parsed weights. For example, weights 37.5, 25 and 12.5 leave maxWeight at
                // 37.5.
                data.getWtList().add(record);
            }
        }
        // An empty list gives null, whether it was set directly or parsed from "[]". Callers
        // therefore test for null rather than for an empty pour.
        return data.getWtList().isEmpty() ? null : data;
    }

    public String getCoffeeName() {
        return coffeeName;
    }

    public void setCoffeeName(String coffeeName) {
        this.coffeeName = coffeeName;
    }

    public String getCoffeeAdr() {
        return coffeeAdr;
    }

    public void setCoffeeAdr(String coffeeAdr) {
        this.coffeeAdr = coffeeAdr;
    }

    public String getGlass() {
        return glass;
    }

    public void setGlass(String glass) {
        this.glass = glass;
    }

    public String getKettle() {
        return kettle;
    }

    public void setKettle(String kettle) {
        this.kettle = kettle;
    }

    public String getGrind() {
        return grind;
    }

    public void setGrind(String grind) {
        this.grind = grind;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getBean() {
        return bean;
    }

    public void setBean(String bean) {
        this.bean = bean;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getAssessJson() {
        return assessJson;
    }

    public void setAssessJson(String assessJson) {
        this.assessJson = assessJson;
    }

    public String getWeightTimeRecordJSon() {
        return weightTimeRecordJSon;
    }

    public void setWeightTimeRecordJSon(String weightTimeRecordJSon) {
        this.weightTimeRecordJSon = weightTimeRecordJSon;
    }

    public void setAssesses(List<Assess> assesses) {
        this.assesses = assesses;
    }
}
