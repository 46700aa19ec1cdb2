/*
 * Declares the permission rules for configurations and their sources, plus the lookups those rules
 * need: the current user, admins, levels, owners and source objects. The has methods answer with a
 * boolean. The void check and validate methods return nothing, so they can only signal a refusal
 * by throwing.
 */
package com.velnezo.component;

import com.velnezo.model.BaseDestination;
import com.velnezo.model.LevelPluginEntity;
import com.velnezo.model.User;

import java.util.List;

/**
 * Permission rules of configurations, and the hooks an app supplies for them: the current user, admins, sources,
 * levels and destinations.
 */
public interface ValidationHelper {

    boolean hasReadPermissions(Object entity, User loggedUser);

    void checkReadPermissions(Object entity);

    void checkWritePermissions(Object entity);

    void checkDeletePermissions(Object entity);

    /**
     * Source rights are asked separately for delete, write and read, for a given user and source
     * key.
     */
    boolean hasSourceDeletePermissions(String sourceKey, User user);

    boolean hasSourceWritePermissions(String sourceKey, User user);

    boolean hasSourceReadPermissions(String sourceKey, User user);

    User getCurrentUser();

    boolean isGlobalAdmin(User user);

    boolean isPersonalLevel(LevelPluginEntity<?> entity);

    boolean isOwner(LevelPluginEntity<?> entity, User user);

    String getGlobalKey();

    boolean isGlobalSourceKey(String sourceKey);

    Object getSourceByKey(String sourceKey);

    boolean isSourceAdmin(Object source, User user);

    void validateLevel(Object entity);

    /**
     * Null when destinations are not checked.
     */
    DestinationValidator getDestinationValidator();

    /**
     * Checks one destination against the configuration's source keys and the configuration itself;
     * it returns nothing, so a rejection can only be thrown.
     */
    interface DestinationValidator {
        void validateDestination(BaseDestination destination, List<String> sourceKeys, Object entity);
    }
}
