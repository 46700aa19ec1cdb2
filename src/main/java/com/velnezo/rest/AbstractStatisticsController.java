/*
 * Exposes REST endpoints that read, delete and send the collected usage statistics, each passed
 * through to the statistics service. Every endpoint first runs the subclass's admin check. Because
 * that check returns void, it can stop a request only by throwing.
 */
package com.velnezo.rest;

import com.google.common.collect.ImmutableMap;
import com.velnezo.statistics.model.StatisticsMessage;
import com.velnezo.statistics.service.StatisticsService;

import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractStatisticsController {

    protected final StatisticsService statisticsService;

    public AbstractStatisticsController(StatisticsService statisticsService) {
        this.statisticsService = statisticsService;
    }

    @GET
    public StatisticsMessage getStatisticsMessage() {
        checkGlobalAdminPermissions();
        return statisticsService.generateMessage();
    }

    @DELETE
    public void deleteStatistics() {
        checkGlobalAdminPermissions();
        statisticsService.cleanUp();
    }

    @GET
    @Path("/send")
    public Map<String, String> sendStatistics() {
        checkGlobalAdminPermissions();

        if (statisticsService.sendStatistics()) {
            return ImmutableMap.of("status", "ok");
        } else {
            // When sending is disabled the status is still "ok", and an extra message key tells
            // the caller that nothing was sent.
            return ImmutableMap.of("status", "ok", "message", "Statistics sending is disabled");
        }
    }

    protected abstract void checkGlobalAdminPermissions();
}
