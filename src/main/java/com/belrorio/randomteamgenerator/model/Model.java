package com.belrorio.randomteamgenerator.model;

import java.io.Serializable;

/**
 * A saved name that players can be picked from. Added tells whether the open group already has a
 * player of that name.
 */
public class Model implements Serializable {

    private long id;
    private String name;
    private String description;
    private boolean added;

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

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
