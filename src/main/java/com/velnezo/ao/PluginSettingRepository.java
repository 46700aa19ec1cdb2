package com.velnezo.ao;

import com.velnezo.ao.entity.PluginEntity;

/**
 * A repository whose rows are plugin settings.
 */
public interface PluginSettingRepository<T extends PluginEntity> extends PluginRepository<T> {
}
