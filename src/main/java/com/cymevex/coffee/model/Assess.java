package com.cymevex.coffee.model;

import java.io.Serializable;

/**
 * One chosen assessment: its label and the name of its mipmap icon.
 */
public class Assess implements Serializable {
    public String name;
    public String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
