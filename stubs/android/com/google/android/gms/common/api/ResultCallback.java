// Stand-in for Google Play services (a separate app on phones, absent here): receives a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
