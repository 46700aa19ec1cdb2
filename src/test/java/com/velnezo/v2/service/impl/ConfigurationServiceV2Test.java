/*
 * Checks AbstractConfigurationService against a record model whose bean-validation groups decide
 * which operations may touch it. Records are stored in TestRepositoryV2, and the service validates
 * them with RecordValidator, which supplies the validator, a fixed current user and tag permission
 * only for the tag "open". Writing to the repository directly skips the service's checks, which
 * the test uses to store a locked record.
 */
package com.velnezo.v2.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velnezo.TestRepositoryV2;
import com.velnezo.model.User;
import com.velnezo.v2.ao.PersistentConverter;
import com.velnezo.v2.ao.Persistence;
import com.velnezo.v2.model.BasePersistenceEntity;
import com.velnezo.v2.model.IdModel;
import com.velnezo.v2.validation.AbstractRecordValidator;
import com.velnezo.v2.validation.ValidationGroups;

import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.constraints.AssertFalse;
import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.junit.jupiter.api.Test;

class ConfigurationServiceV2Test {

    /**
     * A caller's record: a locked record may not be written or deleted, a hidden one not read.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Persistence(entityType = "TEST_RECORD", converter = RecordConverter.class)
    public static class Record implements IdModel {
        private Integer id;
        /**
         * Checked on save alongside the Save group: a blank name adds its own violation.
         */
        @NotBlank
        private String name;
        private String tag;
        /**
         * Violates only the Save group, so a locked record can still be read and listed.
         */
        @AssertFalse(groups = ValidationGroups.Save.class)
        private boolean locked;
        /**
         * Violates only the Get group, so a hidden record can still be saved.
         */
        @AssertFalse(groups = ValidationGroups.Get.class)
        private boolean hidden;
    }

    public static class RecordConverter implements PersistentConverter<BasePersistenceEntity, Record> {
        @Override
        public BasePersistenceEntity convertToAo(Record record) {
            // Passes the record with the entity type, its name and its tag to the stored entity.
            return new BasePersistenceEntity(record, "TEST_RECORD", record.getName(), record.getTag());
        }
    }

    static class RecordValidator extends AbstractRecordValidator<Record> {
        /**
         * The default factory is built once for each validator instance.
         */
        private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

        @Override
        protected Validator getValidator() {
            return validator;
        }

        @Override
        public User getCurrentUser() {
            return new User("alice", "alice", "Alice");
        }

        @Override
        public boolean hasTagPermission(String tagId, String userId) {
            // Only the tag "open" grants permission.
            return "open".equals(tagId);
        }
    }

    static class RecordService extends AbstractConfigurationService<Record> {
        RecordService(TestRepositoryV2 repository) {
            super(repository, new RecordValidator());
        }
    }

    /**
     * Maps records to names so results compare as ordered lists.
     */
    private static List<String> names(List<Record> records) {
        return records.stream().map(Record::getName).collect(Collectors.toList());
    }

    @Test
    void checksRecordsByTheirValidationGroups() {
        TestRepositoryV2 repository = new TestRepositoryV2();
        RecordService service = new RecordService(repository);
        Record plain = service.save(new Record(null, "plain", "open", false, false));
        Record hidden = service.save(new Record(null, "hidden", "open", false, true));
        // Saved through the repository, so the Save-group check never sees the locked flag.
        Record locked = repository.save(new Record(null, "locked", "open", true, false));

        assertEquals("plain", service.get(plain.getId()).getName());
        // Reading a hidden record by id breaks the Get group and throws.
        assertThrows(ConstraintViolationException.class, () -> service.get(hidden.getId()));
        // getAll leaves the hidden record out instead of throwing; locked passes the Get group and
        // is listed.
        assertEquals(List.of("plain", "locked"), names(service.getAll()));
        // Listing by tag with a null second argument returns all three, the hidden one included.
        assertEquals(List.of("plain", "hidden", "locked"), names(service.getByTag("open", null)));
        // An unknown id throws.
        assertThrows(RuntimeException.class, () -> service.get(999));

        ConstraintViolationException invalid = assertThrows(ConstraintViolationException.class,
                () -> service.save(new Record(null, " ", null, true, false)));
        // Two violations: the blank name and the locked flag, checked in the same call.
        assertEquals(2, invalid.getConstraintViolations().size());
        locked.setLocked(false);
        // Even with the flag cleared on this object, both save and delete fail with violations.
        assertThrows(ConstraintViolationException.class, () -> service.save(locked));
        assertThrows(ConstraintViolationException.class, () -> service.delete(locked.getId()));

        plain.setTag("closed");
        // Saving with the tag closed succeeds and returns the new tag.
        assertEquals("closed", service.save(plain).getTag());
        assertEquals("plain", service.delete(plain.getId()).getName());
        // Only locked is left: plain was deleted, and hidden is left out by getAll.
        assertEquals(List.of("locked"), names(service.getAll()));
    }
}
