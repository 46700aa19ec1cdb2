// Stand-in for the host application's API, written from this project's calls; not the host's code (see README.md).
package com.atlassian.scheduler.config;

import lombok.Value;

/**
 * Stand-in for the host scheduler's job id.
 */
@Value(staticConstructor = "of")
public class JobId {
    String id;
}
