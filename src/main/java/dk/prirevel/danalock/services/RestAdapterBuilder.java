package dk.prirevel.danalock.services;

import android.content.Context;

import dk.prirevel.danalock.R;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

/**
 * Builds the Retrofit adapter for the lock server named by the server_url setting.
 */
public class RestAdapterBuilder {

    public RestAdapter getDefaultAdapter(Converter converter, Context c) {
        return builder(converter, c).build();
    }

    /**
     * As getDefaultAdapter, but the callbacks run on the adapter's own background thread, not the
     * main thread, so they come even while the main thread waits for them.
     */
    public RestAdapter getBackgroundAdapter(Converter converter, Context c) {
        Executor background = Executors.newSingleThreadExecutor();
        return builder(converter, c).setExecutors(background, background).build();
    }

    private RestAdapter.Builder builder(Converter converter, Context c) {
        return new RestAdapter.Builder()
                .setEndpoint(c.getString(R.string.server_url))
                .setConverter(converter);
    }
}
