package com.velnezo.v2.validation;

import com.velnezo.model.User;

/**
 * Bean-validation rules of records: the Save group decides writing and deleting, the Get group reading.
 */
public interface RecordValidator {

    <T> void checkWritePermissions(T value);

    <T> void checkReadPermissions(T value);

    <T> void checkDeletePermissions(T value);

    User getCurrentUser();

    <T> boolean hasReadPermissions(T value, User user);

    <T> void validate(T value);

    boolean hasTagPermission(String tagId, String userId);
}
