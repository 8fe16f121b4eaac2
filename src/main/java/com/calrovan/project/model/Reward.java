/*
 * An immutable reward record: the constructor sets every field once and all are final, and
 * Serializable lets the whole object travel in an Intent extra or a Bundle.
 */
package com.calrovan.project.model;

import java.io.Serializable;

/**
 * A reward given to the player, e.g. coins for a rewarded video.
 */
public class Reward implements Serializable {
    public final String type;
    public final int amount;
    public final String title;
    public final int icon;
    public final String message;

    public Reward(String type, int amount, String title, int icon, String message) {
        this.type = type;
        this.amount = amount;
        this.title = title;
        this.icon = icon;
        this.message = message;
    }
}
