// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.upm.api.license.entity;

/**
 * Stand-in for the host licensing API's licence error: this host has no licences, so it has no errors to name.
 */
public enum LicenseError {
}
