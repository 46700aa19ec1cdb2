/*
 * Migrates rows of an older Active Objects entity table into the shared plugin-setting table
 * during an upgrade. convert reads every row of the given entity class and maps each one through a
 * caller-supplied function into a PluginEntity model. It passes each model to savePluginSetting,
 * which creates a PluginSettingEntity row holding the type, key, tag and the model as JSON.
 * Failures are logged for each row and never rethrown, so one bad row does not stop the rest of
 * the upgrade.
 */
package com.velnezo.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.google.common.collect.Lists;
import com.velnezo.ao.entity.PluginEntity;
import com.velnezo.ao.entity.PluginSettingEntity;
import com.velnezo.ao.impl.AbstractPluginSettingRepository;
import com.velnezo.util.ConnectorUtil;

import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import net.java.ao.DBParam;
import net.java.ao.Entity;

import org.codehaus.jackson.map.ObjectMapper;

@Slf4j
public abstract class AbstractUpgradeTask implements ActiveObjectsUpgradeTask {
    /**
     * Writes the model JSON into CONTENT; it comes from the same ConnectorUtil factory the
     * repositories use to read that column back.
     */
    protected ObjectMapper objectMapper = ConnectorUtil.createObjectMapper();

    protected <T extends Entity, K extends PluginEntity> void convert(Class<T> aClass,
                                                                      Function<T, K> transformFunction,
                                                                      ActiveObjects activeObjects) {
        // find with only a class and no query returns every row of that table.
        T[] toTransform = activeObjects.find(aClass);
        if (toTransform == null || toTransform.length == 0) {
            log.info("Nothing to transform");
            return;
        }
        // An exception in the transform is caught, so newEntity stays null and the row is logged
        // and skipped instead of ending the loop.
        Lists.newArrayList(toTransform)
                .forEach(s -> {
                    K newEntity = null;
                    try {
                        newEntity = transformFunction.apply(s);
                    } catch (Exception e) {
                        log.error("Exception while transforming: " + s, e);
                    }
                    if (newEntity != null) {
                        savePluginSetting(newEntity, activeObjects);
                    } else {
                        log.error(s + " has not been transformed, nothing to save");
                    }
                });
    }

    protected <M extends PluginEntity> void savePluginSetting(M newEntity, ActiveObjects activeObjects) {
        try {
            // TYPE is the value repositories filter on, so a converted row is only visible to the
            // repository whose model class gives the same value; for example, an unannotated class
            // named ReportConfig gives "REPORTCONFIG".
            PluginSettingEntity pluginSetting = activeObjects.create(PluginSettingEntity.class,
                    new DBParam("TYPE", AbstractPluginSettingRepository.getType(newEntity.getClass())),
                    new DBParam("KEY", newEntity.getKey()),
                    new DBParam("TAG", newEntity.getTag()),
                    new DBParam("CONTENT", objectMapper.writeValueAsString(newEntity)));
            log.info("Configuration: " + pluginSetting.getKey() + " has been added to the list of all configurations");
            // Any failure here, including JSON serialization, is logged and swallowed, so convert
            // moves on to the next row.
            pluginSetting.save();
        } catch (Exception e) {
            log.error("Can't convert configuration:", e);
        }


    }

}
