// Stand-in for Google Play services (a separate app on phones, absent here): result of an API call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
