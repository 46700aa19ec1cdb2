// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Stand-in for the host licensing API's plugin licence: the members the project reads. The stand-in licence manager
 * never hands one out.
 */
public interface PluginLicense {
    String getDescription();

    String getPartner();

    boolean isEvaluation();

    boolean isSubscription();

    boolean isValid();

    String getServerId();

    String getPluginName();

    String getOrganization();

    int getLicenseVersion();

    String getLicenseType();

    Option<DateTime> getExpiryDate();

    DateTime getCreationDate();

    Option<Period> getTimeBeforeExpiry();

    Integer getMaximumNumberOfUsers();

    Option<Integer> getEdition();

    Option<LicenseError> getError();
}
