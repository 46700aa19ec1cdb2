package com.velnezo.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The JSON mapper of stored content and of messages sent out: null values are left out.
 */
public class ConnectorUtil {

    private ConnectorUtil() {
    }

    /**
     * Strict reading: a property the target type lacks fails.
     */
    public static ObjectMapper createObjectMapper() {
        return createObjectMapper(false);
    }

    /**
     * @param ignoreUnknownProperties read JSON whose properties the target type lacks, as outside services send
     */
    public static ObjectMapper createObjectMapper(boolean ignoreUnknownProperties) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Null fields are left out of the JSON, so readers see them as absent, not as null.
        objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        // The flag is inverted: ignoring unknown properties means not failing on them.
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, !ignoreUnknownProperties);
        return objectMapper;
    }
}
