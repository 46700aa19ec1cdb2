package com.velnezo.model;

import java.util.List;

/**
 * An entity bound to users by their keys.
 */
public interface UserPluginEntity {
    /**
     * Keys as in User.getUserKey, not user names.
     */
    List<String> getUserKeys();

    void setUserKeys(List<String> userKeys);
}
