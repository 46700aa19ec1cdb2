package com.velnezo.model;

/**
 * The level a configuration belongs to, such as global or personal.
 */
public interface ConfigurationLevel {
}
