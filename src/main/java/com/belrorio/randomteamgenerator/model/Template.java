/*
 * Serializable holder for one player of a group. It keeps the values a player row stores (name,
 * description, colour, two int flags, timestamp, icon, team id) beside state held only in memory:
 * the owning Group, the drawn position and a selection flag. The accessors do no checks, so any
 * value, null strings included, is kept as given. Serializing a player also serializes its Group,
 * which must itself be serializable for that to succeed.
 */
package com.belrorio.randomteamgenerator.model;

import java.io.Serializable;

/**
 * A player of a group. A team id of -1 means the player is in no team; the index is the stored
 * position column and the position the row the player was last drawn in.
 */
public class Template implements Serializable {

    private long id;
    private String name;
    private String description;
    private String color;
    private int completed;
    private int locked;
    /**
     * A timestamp of 0 counts as unset: DateHelper.getDateTime(0) gives an empty string, so no
     * date is shown.
     */
    private long timestamp;
    private long index;
    private String icon;
    /**
     * Teams are numbered from 0 and shown one higher on the players screen, so team 1 reads "2".
     * ThemeHelper colours a team as COLORS[teamId % 8]; team 9, for example, gets COLORS[1],
     * "blue".
     */
    private long teamId;
    private Group group;
    private int position;
    /**
     * Only in memory; it is not one of the stored values above.
     */
    private boolean selected;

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

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
