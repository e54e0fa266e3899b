package com.cymevex.coffee.model;

/**
 * A flow recording of the data page, with its average flow rate in g/s.
 */
public class DataAnaly extends BaseData {
    private String flowRate;

    public String getFlowRate() {
        return flowRate;
    }

    public void setFlowRate(String flowRate) {
        this.flowRate = flowRate;
    }
}
