/*
 * Jackson serializer that turns a java.util.Date into a Joda-Time DateTime in the UTC zone and
 * writes its ISO text, independent of the JVM's default time zone.
 */
package com.velnezo.util;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Writes a date as ISO-8601 text in UTC, for example "2024-05-01T10:15:30.000Z".
 */
public class JsonDateSerializer extends JsonSerializer<Date> {

    @Override
    public void serialize(Date date, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeString(new DateTime(date, DateTimeZone.UTC).toString());
    }
}
