package com.belrorio.randomteamgenerator.model;

import java.io.Serializable;

/**
 * A group of players. The increment value is the number of players per team, the index the
 * stored order of the group list and the position the row the group was last drawn in.
 */
public class Group implements Serializable {

    private long id;
    private String name;
    private String description;
    private String color;
    private int incrementValue;
    private long index;
    private int position;
    private int noTemplates;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getIncrementValue() {
        return incrementValue;
    }

    public void setIncrementValue(int incrementValue) {
        this.incrementValue = incrementValue;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNoTemplates(int noTemplates) {
        this.noTemplates = noTemplates;
    }
}
