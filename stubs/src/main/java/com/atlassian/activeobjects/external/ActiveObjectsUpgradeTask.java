package com.atlassian.activeobjects.external;

/**
 * Stand-in for the host's ActiveObjects upgrade task type: the host runs the tasks a plugin declares; the project
 * calls none of its members.
 */
public interface ActiveObjectsUpgradeTask {
}
