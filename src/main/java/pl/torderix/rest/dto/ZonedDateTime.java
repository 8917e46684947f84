/*
 * Date subtype for values that the server sends with an explicit zone offset, plus a Gson
 * deserializer for them. The pattern is day.month.year hour:minute followed by an RFC 822 offset
 * such as +0200. The parsed instant therefore does not depend on the device's zone. Seconds are
 * not part of the format.
 */
package pl.torderix.rest.dto;

import android.annotation.SuppressLint;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date with timezone support
 * (eg. messages)
 */
@SuppressLint("SimpleDateFormat")
public class ZonedDateTime extends Date {

    public ZonedDateTime() {
        super();
    }

    public ZonedDateTime(long date) {
        super(date);
    }

    public ZonedDateTime(Date date) {
        super(date.getTime());
    }

    /**
     * This adapter only reads; unlike the LocalDateTime adapter, it has no serializer.
     */
    public static class Deserializer implements JsonDeserializer<ZonedDateTime> {

        DateFormat serverSdf = new SimpleDateFormat("dd.MM.yyyy HH:mm Z");

        @Override
        public ZonedDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ZonedDateTime date;
            try {
                date = new ZonedDateTime(serverSdf.parse(json.getAsString()));
            } catch (ParseException e) {
                // default current date
                date = new ZonedDateTime();
            }
            return date;
        }

    }
}
