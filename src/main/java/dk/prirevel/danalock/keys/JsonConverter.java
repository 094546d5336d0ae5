package dk.prirevel.danalock.keys;

import com.google.gson.Gson;

import dk.prirevel.danalock.gcmmessages.AdvertismentHandler;

import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

/**
 * Converters for the lock server's JSON replies.
 */
public class JsonConverter {

    /**
     * A Gson converter that reads replies as the given type.
     */
    public static Converter getConverter(Class<?> type, AdvertismentHandler advertismentHandler) {
        return new GsonConverter(new Gson());
    }

    /**
     * The plain reply of the lock server.
     */
    public static class SimpleServerResult {
        public String status;
    }
}
