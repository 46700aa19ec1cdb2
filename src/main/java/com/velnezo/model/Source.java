/*
 * Marker type for serializable sources; it declares no members.
 */
package com.velnezo.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;

@JsonAutoDetect
public interface Source extends Serializable {
}
