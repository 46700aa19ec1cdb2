/*
 * Holds a destination as a URL flag, URL text and URL id; Lombok generates accessors, equals and
 * hashCode.
 */
package com.velnezo.model;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;

@Data
@JsonAutoDetect
public class BaseDestination implements Serializable {

  private boolean useUrl = true;
  private String url;
  private Integer urlId;

  @Override
  public String toString() {
    // A blank url prints as empty; otherwise it prints up to its first 30 characters plus "...",
    // even when the url is shorter.
    return "BaseDestination{"
        + "useUrl="
        + useUrl
        + ", url='"
        + (StringUtils.isBlank(url)
            ? ""
            : url.substring(0, Math.min(getUrl().length(), 30)) + "...")
        + '\''
        + ", urlId="
        + urlId
        + '}';
  }
}
