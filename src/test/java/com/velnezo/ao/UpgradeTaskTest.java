/*
 * Checks that the upgrade task's convert stores a plugin setting for each old row the converter
 * maps. It skips rows where the converter throws or returns null, and keeps going after a failure.
 */
package com.velnezo.ao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.velnezo.TestSetting;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.ao.impl.AbstractPluginSettingRepository;

import java.util.List;
import java.util.stream.Collectors;

import net.java.ao.DBParam;
import net.java.ao.Entity;

import org.junit.jupiter.api.Test;

class UpgradeTaskTest {

    /**
     * Old row shape with one NAME column, registered alongside the plugin settings table in the
     * same ActiveObjects.
     */
    public interface OldSettingEntity extends Entity {
        String getName();

        void setName(String name);
    }

    @Test
    void convertsOldRowsToPluginSettingsSkippingTheFailedOnes() {
        ActiveObjects activeObjects = new ActiveObjects(PluginSettingEntity.class, OldSettingEntity.class);
        for (String name : List.of("first", "broken", "empty", "second")) {
            activeObjects.create(OldSettingEntity.class, new DBParam("NAME", name));
        }

        // An empty anonymous subclass suffices, as the test needs only the inherited convert.
        new AbstractUpgradeTask() {
        }.convert(OldSettingEntity.class, old -> {
            if (old.getName().equals("broken")) {
                throw new IllegalStateException("cannot read " + old.getName());
            }
            return old.getName().equals("empty") ? null : new TestSetting(old.getName(), "old", "converted");
        }, activeObjects);

        // Read back through a plain setting repository: first and second remain in insert order,
        // while broken and empty left no row.
        List<TestSetting> settings = new AbstractPluginSettingRepository<TestSetting>(activeObjects, new TransactionTemplate()) {
        }.getAll();
        assertEquals(List.of("first", "second"), settings.stream().map(TestSetting::getKey).collect(Collectors.toList()));
        assertEquals("converted", settings.get(0).getValue());
    }
}
