/*
 * Records one audit entry: the entity type and id, operation type, user, modification time and
 * configuration object.
 */
package com.velnezo.model;

import com.velnezo.service.OperationListener;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Getter
@Setter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationAudit {

  /**
   * Equality and hash code use only id, so two entries with the same id are equal whatever else
   * differs.
   */
  @EqualsAndHashCode.Include
  private int id;

  private String entityType;

  private int entityId;

  private OperationListener.OperationType operationType;

  private String user;

  private Date lastModified;

  private Object configuration;
}
