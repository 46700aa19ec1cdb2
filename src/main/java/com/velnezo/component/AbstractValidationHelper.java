/*
 * Decides whether a user may read, write or delete an entity, based on ownership of personal-level
 * entities and on the user's rights over each source key the entity lists. The read and delete
 * checks return early for global admins, but the write check does not. An entity with no source
 * keys is treated as belonging to the global source. Read needs any one source to grant access,
 * while write and delete need every source to. The per-source checks look up the key's source and
 * ask whether the user administers it.
 */
package com.velnezo.component;

import com.velnezo.exception.DetailedException;
import com.velnezo.model.LevelPluginEntity;
import com.velnezo.model.SourcePluginEntity;
import com.velnezo.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractValidationHelper implements ValidationHelper {

    private static final Logger log = LoggerFactory.getLogger(AbstractValidationHelper.class);

    /**
     * Returns a boolean instead of throwing, and a null loggedUser falls back to the current user.
     */
    @Override
    public boolean hasReadPermissions(final Object entity, final User loggedUser) {
        log.debug("Checking read permissions for the {} for user {}", loggableEntity(entity), loggedUser);
        final User user = loggedUser == null ? getCurrentUser() : loggedUser;
        if (isGlobalAdmin(user)) {
            log.debug("User is a global admin");
            return true;
        }

        // The ownership test runs before the source test, so a non-owner of a personal entity is
        // refused even with source rights, and an owner still needs them.
        if (entity instanceof LevelPluginEntity) {
            if (isPersonalLevel((LevelPluginEntity<?>) entity) && !isOwner((LevelPluginEntity<?>) entity, user)) {
                log.debug("User is not the owner");
                return false;
            }
        }

        // Entities that carry no source keys cannot be checked, so non-admins are refused.
        if (!(entity instanceof SourcePluginEntity)) {
            log.debug("Entity doesn't have sources");
            return false;
        }
        // Copying into a new list keeps the entity's own list unchanged when the global key is
        // added below; a null list counts as empty.
        final List<String> sourceKeys = new ArrayList<>(
                Optional.ofNullable(((SourcePluginEntity) entity).getSourceKeys()).orElse(new ArrayList<>()));

        // For example, keys [] become [global], which the lambda below rejects for a non-admin.
        if (sourceKeys.isEmpty()) {
            sourceKeys.add(getGlobalKey());
        }

        // anyMatch stops at the first granting key: with keys [A, B] where only B is readable, the
        // result is true.
        return sourceKeys.stream().anyMatch(sourceKey -> {
            boolean result = true;
            // A global key always fails here, because global admins already returned true above.
            if (isGlobalSourceKey(sourceKey)) {
                log.debug("User[{}] is not global admin", user);
                result = false;
            } else {
                result = hasSourceReadPermissions(sourceKey, user);
            }
            log.debug("User has permissions to read source {}: {}", sourceKey, result);
            return result;
        });
    }

    /**
     * Hook that returns the entity unchanged; overriding it controls how the entity appears in the
     * debug logs.
     */
    protected Object loggableEntity(final Object entity) {
        return entity;
    }

    /**
     * Passes a null user so the current user is resolved inside hasReadPermissions, and turns a
     * false result into an IllegalArgumentException.
     */
    @Override
    public void checkReadPermissions(final Object entity) {
        log.debug("Checking read permissions for the {}", loggableEntity(entity));

        if (!hasReadPermissions(entity, null)) {
            throw new IllegalArgumentException("User doesn't have permissions to read the configuration.");
        }

    }

    /**
     * There is no global-admin shortcut, so a global admin passes only through the per-source
     * checks below; the global key itself is allowed by isGlobalAdmin.
     */
    @Override
    public void checkWritePermissions(final Object entity) {

        final User user = getCurrentUser();
        log.debug("Checking write permissions for the {} for user {}", loggableEntity(entity), user);

        if (entity instanceof LevelPluginEntity) {
            if (isPersonalLevel((LevelPluginEntity<?>) entity) && !isOwner((LevelPluginEntity<?>) entity, user)) {
                throw new IllegalArgumentException(
                        "User doesn't have permissions to save the configuration. Can't get permissions level.");
            }
        }

        if (!(entity instanceof SourcePluginEntity)) {
            throw new IllegalArgumentException(
                    "User doesn't have permissions to save the configuration. Record doesn't have sources to check.");
        }

        // Get source keys from the record
        final List<String> sourceKeys = new ArrayList<>(
                Optional.ofNullable(((SourcePluginEntity) entity).getSourceKeys()).orElse(new ArrayList<>()));

        if (sourceKeys.isEmpty()) {
            log.warn("Sources are empty, add GLOBAL level source");
            sourceKeys.add(getGlobalKey());
        }

        // The first failing key throws and aborts the loop, so every key must pass. For example,
        // keys [A, global] for a non-admin with write rights on A: A passes and the global key
        // throws.
        sourceKeys.forEach((sourceKey) -> {
            log.debug("Checking write user permissions for the source: {}", sourceKey);

            if (isGlobalSourceKey(sourceKey)) {
                log.debug("'{}' is a global level source", sourceKey);
                if (!isGlobalAdmin(user)) {
                    log.error("User[{}] is not global admin", user);
                    throw new DetailedException(
                            "User doesn't have global permissions to save the configuration.",
                            "sources");
                }
            } else {
                // hasSourceWritePermissions throws its own DetailedException for an unknown key,
                // so that case surfaces with a different message.
                if (!hasSourceWritePermissions(sourceKey, user)) {
                    throw new DetailedException(
                            "User doesn't have permissions to save the configuration.",
                            "sources");
                }
            }
        });

    }

    /**
     * Global admins return at once, so every check below applies only to other users.
     */
    @Override
    public void checkDeletePermissions(final Object entity) {
        final User user = getCurrentUser();
        log.debug("Checking delete permissions for the {} for user {}", loggableEntity(entity), user);

        if (isGlobalAdmin(user)) {
            log.debug("User is a global admin");
            return;
        }

        if (entity instanceof LevelPluginEntity) {
            if (isPersonalLevel((LevelPluginEntity<?>) entity) && !isOwner((LevelPluginEntity<?>) entity, user)) {
                throw new IllegalArgumentException(
                        "User doesn't have permissions to delete configuration. Can't get permissions level.");
            }
        }

        if (!(entity instanceof SourcePluginEntity)) {
            throw new IllegalArgumentException(
                    "User doesn't have permissions to delete configuration. Record doesn't have sources to check.");
        }

        // Get source keys from the record
        final List<String> sourceKeys = new ArrayList<>(
                Optional.ofNullable(((SourcePluginEntity) entity).getSourceKeys()).orElse(new ArrayList<>()));

        if (sourceKeys.isEmpty()) {
            log.warn("Sources are empty, add GLOBAL level source");
            sourceKeys.add(getGlobalKey());
        }

        // Every key must allow delete, and a global key always fails because admins have already
        // returned. For example, keys [A, B] with delete rights on A only give false and lead to
        // the exception below.
        final boolean hasPermissions = sourceKeys.stream().allMatch(sourceKey -> {
            log.debug("Checking delete user permissions for the source: {}", sourceKey);
            boolean result = true;
            if (isGlobalSourceKey(sourceKey)) {
                log.debug("'{}' is a global level source", sourceKey);
                result = false;
            } else {
                result = hasSourceDeletePermissions(sourceKey, user);
            }
            log.debug("User has permissions to delete configuration {}: {}", sourceKey, result);
            return result;
        });

        if (!hasPermissions) {
            throw new DetailedException(
                    "User doesn't have permissions to delete this configuration.",
                    "sources");
        }
    }

    /**
     * A lookup that throws is logged and treated like a missing source. A missing source passes
     * only for global admins, and an existing one only for its admins.
     */
    @Override
    public boolean hasSourceDeletePermissions(final String sourceKey, final User user) {
        log.debug("Checking delete permissions for the source {} for user {}", sourceKey, user);
        // Starts true and is only ever lowered by the branches below.
        boolean result = true;
        Object source = null;
        try {
            source = getSourceByKey(sourceKey);
        } catch (Exception e) {
            log.error("Source is not found by key: {}", sourceKey);
        }

        if (source == null) {
            if (!isGlobalAdmin(user)) {
                log.debug("User[{}] is not global admin", user);
                result = false;
            }
        } else if (!isSourceAdmin(source, user)) {
            log.warn("User[{}] does not have permissions to delete source {}", user, sourceKey);
            result = false;
        }

        return result;
    }

    /**
     * Unlike the read and delete checks, a lookup exception propagates, and a null source raises a
     * DetailedException whose ErrorHolder points at the "sources" field.
     */
    @Override
    public boolean hasSourceWritePermissions(final String sourceKey, final User user) {
        log.debug("Checking write permissions for the source {} for user {}", sourceKey, user);

        final Object source = getSourceByKey(sourceKey);
        if (source == null) {
            throw new DetailedException(
                    "Source is not found by key: " + sourceKey,
                    Arrays.asList(new DetailedException.ErrorHolder(
                            "Source is not found by key: " + sourceKey,
                            "sources")));
        }

        final boolean result = isSourceAdmin(source, user);
        log.debug("User[{}] has permissions to write the source {}: {}",
                user, sourceKey, result);
        return result;
    }

    /**
     * Mirrors the delete check: reading an existing source also requires isSourceAdmin, and a
     * missing or failing lookup leaves only global admins allowed.
     */
    @Override
    public boolean hasSourceReadPermissions(final String sourceKey, final User user) {
        log.debug("Checking read permissions for the source {} for user {}", sourceKey, user);

        Object source = null;
        boolean result = true;
        try {
            source = getSourceByKey(sourceKey);
        } catch (Exception e) {
            log.error("Source is not found by key: {}", sourceKey);
        }

        if (source == null) {
            if (!isGlobalAdmin(user)) {
                log.debug("User[{}] is not global admin", user);
                result = false;
            }
        } else if (!isSourceAdmin(source, user)) {
            log.warn("User[{}] does not have permissions to read the source {}", user, sourceKey);
            result = false;
        }

        return result;
    }

}
