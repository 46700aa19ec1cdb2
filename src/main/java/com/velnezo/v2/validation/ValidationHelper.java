/*
 * Declares permission checks, current-user lookup and validation for entities of type T.
 */
package com.velnezo.v2.validation;

import com.velnezo.model.User;

public interface ValidationHelper<T> {
    void checkWritePermissions(T entity);
    void checkReadPermissions(T entity);
    void checkDeletePermissions(T entity);
    User getCurrentUser();
    boolean hasReadPermissions(T entity, User currentUser);
    void validate(T entity);
    /**
     * Denies every tag and level unless an implementation overrides it.
     */
    default boolean hasTagPermission(String tag, String level) { return false; }
}
