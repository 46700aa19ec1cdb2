package com.velnezo.model;

import java.util.List;

/**
 * An entity bound to sources (projects, spaces, repositories), whose rights decide who may use it.
 */
public interface SourcePluginEntity {
    /**
     * Keys of the same kind the ValidationHelper source permission checks take.
     */
    List<String> getSourceKeys();
}
