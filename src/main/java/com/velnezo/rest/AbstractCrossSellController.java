/*
 * Serves a JSON REST resource that lists marketplace plugin details for a semicolon-separated list
 * of keys, and lets the current user hide or re-show that list. Subclasses supply the user key and
 * the configured key list. The shared plugin service fetches each plugin's details and also
 * records per-user closing times. After the close endpoint is called, the list endpoint returns
 * empty for that user until the open endpoint is called or the service's silence period runs out.
 */
package com.velnezo.rest;

import com.google.common.collect.ImmutableMap;
import com.velnezo.model.PluginInfo;
import com.velnezo.service.impl.AbstractAtlassianPluginService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public abstract class AbstractCrossSellController {

    private final AbstractAtlassianPluginService atlassianPluginService;

    public AbstractCrossSellController(AbstractAtlassianPluginService atlassianPluginService) {
        this.atlassianPluginService = atlassianPluginService;
    }

    @GET
    public List<PluginInfo> getCrossSellPlugins() {
        String userKey = getUserKey();
        List<PluginInfo> result = new ArrayList<>();
        // A null key, or a user who closed the list within the silence period, gets an empty list
        // before the configuration is read.
        if (userKey == null || !atlassianPluginService.isDisplayForUser(userKey)) {
            return result;
        }
        try {
            String crossSell = getCrossSellValue();
            if (StringUtils.isBlank(crossSell)) {
                log.warn("Cross sell plugins are not specified");
                return result;
            }

            // Keys are looked up over HTTP in parallel, and the collected list keeps the key
            // order. Lookups that fail come back null from the service and are dropped, so
            // "a;b;bad" yields at most two entries.
            result = Arrays.stream(crossSell.split(";"))
                    .parallel()
                    .map(atlassianPluginService::getPluginInfo)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // The assignment above is the last step in the try block, so any failure leaves the
            // empty list and only logs the message at info level.
            log.info(e.getMessage());
        }
        return result;
    }

    protected abstract String getCrossSellValue();

    protected abstract String getUserKey();

    @GET
    @Path("/close")
    public Map<String, Boolean> closeCrossSell() {
        String userKey = getUserKey();
        // Unlike the list endpoint, a blank key counts as no user here and reports false.
        if (StringUtils.isNotBlank(userKey)) {
            atlassianPluginService.closeForUser(userKey);
            return ImmutableMap.of("closed", true);
        } else {
            return ImmutableMap.of("closed", false);
        }
    }

    @GET
    @Path("/open")
    public Map<String, Boolean> openCrossSell() {
        String userKey = getUserKey();
        if (StringUtils.isNotBlank(userKey)) {
            atlassianPluginService.openForUser(userKey);
            return ImmutableMap.of("opened", true);
        } else {
            return ImmutableMap.of("opened", false);
        }
    }
}
