package com.cymevex.coffee.model;

import java.io.Serializable;

/**
 * One scale reading of a pour: milliseconds since the pour started and the weight in grams.
 */
public class WeightTimeRecord implements Serializable {
    public long timestamp;
    public float weight;
}
