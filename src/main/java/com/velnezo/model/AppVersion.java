package com.velnezo.model;

import com.velnezo.ao.entity.EntityType;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Stores the key (id to identify the target App), name, version, release notes and URL.
 */
@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, doNotUseGetters = true)
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@EntityType(value = "VERSION_CONTENT")
public class AppVersion extends AbstractPluginEntity implements Comparable<AppVersion> {

  public static final String TYPE = "VERSION_CONTENT";

  private String key;
  private String name;
  private String version;
  private String notes;
  private String url;

  public AppVersion(String key) {
    this.key = key;
  }

  /**
   * Creates a version without notes and URL, both default to null.
   *
   * @param key key
   * @param version version
   * @param name optional name
   */
  public AppVersion(String key, String name, String version) {
    this(key, name, version, null, null);
  }

  /**
   * Creates a version with release notes, the URL defaults to null.
   *
   * @param key key
   * @param version version
   * @param name name (optional)
   * @param notes release notes
   */
  public AppVersion(String key, String name, String version, String notes) {
    this(key, name, version, notes, null);
  }

  /**
   * The five parameters constructor.
   *
   * @param key key
   * @param version version
   * @param name name (optional)
   * @param notes release notes
   * @param url url
   */
  public AppVersion(String key, String name, String version, String notes, String url) {
    this.key = key;
    this.name = name;
    this.version = version;
    this.notes = notes;
    this.url = url;
  }

  @Override
  public int compareTo(AppVersion that) {
    // Orders by every dotted numeric part of the version, ignoring key and name.
    return new MinorVersionComparator().compare(this, that);
  }

  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    }
    if (that == null) {
      return false;
    }
    if (getClass() != that.getClass()) {
      return false;
    }
    // Equal only when keys match and versions compare equal part by part, so "1.0" equals "1" for
    // the same key.
    return Objects.equals(getKey(), ((AppVersion) that).getKey()) && compareTo((AppVersion) that) == 0;
  }

  @Override
  public int hashCode() {
    // The key alone, since equal versions such as "1.0" and "1" differ in their text.
    return Objects.hashCode(getKey());
  }

  private static abstract class AbstractVersionComparator implements Comparator<AppVersion> {

    private final boolean onlyMajor;

    protected AbstractVersionComparator(boolean onlyMajor) {
      this.onlyMajor = onlyMajor;
    }

    @Override
    public int compare(AppVersion o1, AppVersion o2) {
      // Null versions, or a null operand, count as blank, and blank sorts before any non-blank
      // version.
      final String version1 = Optional.ofNullable(o1).map(AppVersion::getVersion).orElse(null) ;
      final String version2 = Optional.ofNullable(o2).map(AppVersion::getVersion).orElse(null) ;

      if (StringUtils.isBlank(version1) && StringUtils.isBlank(version2)) {
        return 0;
      } else if (StringUtils.isNotBlank(version1) && StringUtils.isBlank(version2)) {
        return 1;
      } else if (StringUtils.isNotBlank(version2) && StringUtils.isBlank(version1)) {
        return -1;
      }

      // Missing trailing parts count as zero, so "1.2" equals "1.2.0".
      String[] thisParts = version1.split("\\.");
      String[] thatParts = version2.split("\\.");
      int length = Math.max(thisParts.length, thatParts.length);
      // The major comparator looks only at the first part, so "2.9" and "2.1" compare equal.
      length = onlyMajor ? 1 : length;
      for (int i = 0; i < length; i++) {
        int thisPart = i < thisParts.length ? parseNumber(thisParts[i]) : 0;
        int thatPart = i < thatParts.length ? parseNumber(thatParts[i]) : 0;
        if (thisPart < thatPart) {
          return -1;
        }
        if (thisPart > thatPart) {
          return 1;
        }
      }
      return 0;
    }
  }

  /**
   * A non-numeric part yields only its first digit, so "3b" gives 3 and "rc1" gives 0. An empty
   * part from "1..2" throws on charAt. Numeric parts too large for int throw.
   */
  private static Integer parseNumber(String value) {
    if (StringUtils.isNumeric(value)) {
      return Integer.parseInt(value);
    } else {
      char c = value.charAt(0);
      if (c >= '0' && c <= '9') {
        return Integer.parseInt(c + "");
      } else {
        return 0;
      }
    }
  }

  public static class MajorVersionComparator extends AbstractVersionComparator {

    public MajorVersionComparator() {
      super(true);
    }
  }

  public static class MinorVersionComparator extends AbstractVersionComparator {

    public MinorVersionComparator() {
      super(false);
    }

  }

}
