// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.activeobjects.external;

/**
 * Stand-in for the host's ActiveObjects upgrade task type: the host runs the tasks a plugin declares; the project
 * calls none of its members.
 */
public interface ActiveObjectsUpgradeTask {
}
