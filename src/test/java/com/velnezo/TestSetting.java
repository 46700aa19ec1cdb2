/*
 * Settings model for repository tests; its all-arguments constructor takes key, tag and value in
 * that order.
 */
package com.velnezo;

import com.velnezo.model.AbstractPluginEntity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A caller's minimal settings model.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class TestSetting extends AbstractPluginEntity {
    private String key;
    private String tag;
    private String value;
}
