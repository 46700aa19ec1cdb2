package com.velnezo.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A host user: name, the key that identifies it, and display name.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {
    private String name;
    /**
     * The key identifies the user; the example app sets name, key and display name all to the
     * header value.
     */
    private String userKey;
    private String displayName;
}
