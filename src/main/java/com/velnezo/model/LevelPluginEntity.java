package com.velnezo.model;

/**
 * An entity that belongs to a configuration level and has an owner.
 */
public interface LevelPluginEntity<L extends ConfigurationLevel> {
    /**
     * isOwner compares this with a user.
     */
    User getOwner();
}
