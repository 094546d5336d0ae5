// Stand-in for Google Play services (a separate app on phones, absent here): marker for an API a client can add.
package com.google.android.gms.common.api;

public class Api {
}
