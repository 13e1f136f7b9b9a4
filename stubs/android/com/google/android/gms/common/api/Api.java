// Stand-in for Play services' Api (not served here): names an API that a GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api {
}
