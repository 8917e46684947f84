/*
 * Date subtype for timestamps that the server exchanges as zoneless local text, plus a Gson
 * adapter that converts them to and from that text. The adapter parses and formats with the
 * pattern day.month.year hour:minute:second in the device's default time zone. The same text
 * therefore maps to different instants on devices in different zones. Unparseable input does not
 * raise an error; it becomes the current moment.
 */
package pl.torderix.rest.dto;

import android.annotation.SuppressLint;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date without timezone information, exchanged with the server in local time
 */
public class LocalDateTime extends Date {

    public LocalDateTime() {
        super();
    }

    public LocalDateTime(long date) {
        super(date);
    }

    public LocalDateTime(Date date) {
        super(date.getTime());
    }

    /**
     * Typed on Date, it both reads and writes, and deserialize returns the LocalDateTime subtype.
     */
    public static class Deserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

        @SuppressLint("SimpleDateFormat")
        DateFormat serverSdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        @Override
        public LocalDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            LocalDateTime date;
            try {
                date = new LocalDateTime(serverSdf.parse(json.getAsString()));
            } catch (ParseException e) {
                // default current date
                date = new LocalDateTime();
            }
            return date;
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(serverSdf.format(src));
        }
    }
}
