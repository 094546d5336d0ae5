package dk.prirevel.danalock.services;

import android.content.Context;

import dk.prirevel.danalock.R;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

/**
 * Builds the Retrofit adapter for the lock server named by the server_url setting.
 */
public class RestAdapterBuilder {

    public RestAdapter getDefaultAdapter(Converter converter, Context c) {
        return new RestAdapter.Builder()
                .setEndpoint(c.getString(R.string.server_url))
                .setConverter(converter)
                .build();
    }
}
