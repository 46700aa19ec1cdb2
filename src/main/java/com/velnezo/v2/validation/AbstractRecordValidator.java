/*
 * Decides read, write and delete permission and general validity by running Bean Validation
 * constraint groups against a value. Subclasses supply the Validator, the current user and the tag
 * check. Write and delete both use the Save group and read uses Get. A failed check throws
 * ConstraintViolationException carrying the violations, while hasReadPermissions returns false
 * instead.
 */
package com.velnezo.v2.validation;

import com.velnezo.model.User;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validator;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractRecordValidator<T> implements ValidationHelper<T> {

	@Override
	public void checkWritePermissions(T value) {
		checkPermissions(value, ValidationGroups.Save.class);
	}

	@Override
	public void checkReadPermissions(T value) {
		checkPermissions(value, ValidationGroups.Get.class);
	}

	protected void checkPermissions(T value, Class<?> group) {
		Set<ConstraintViolation<T>> constraintViolations = getValidator().validate(value, group);
		if (!constraintViolations.isEmpty()) {
			throw new ConstraintViolationException(constraintViolations);
		}
	}

	@Override
	public void checkDeletePermissions(T value) {
		// Delete applies the same Save-group constraints as a write.
		checkWritePermissions(value);
	}

	protected abstract Validator getValidator();

	@Override
	public abstract User getCurrentUser();

	@Override
	public boolean hasReadPermissions(T value, User user) {
		Set<ConstraintViolation<T>> constraintViolations = getValidator().validate(value, ValidationGroups.Get.class);
		if (!constraintViolations.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void validate(T value) {
		// Default-group violations go into an insertion-ordered set first, so Save-group
		// violations follow them in the thrown exception.
		Set<ConstraintViolation<T>> constraintViolations = new LinkedHashSet<>(getValidator().validate(value));
		constraintViolations.addAll(getValidator().validate(value, ValidationGroups.Save.class));
		if (!constraintViolations.isEmpty()) {
			throw new ConstraintViolationException(constraintViolations);
		}
	}

	@Override
	public abstract boolean hasTagPermission(String tagId, String userId);

}
