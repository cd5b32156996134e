// Stands in for Google Play services' Api (com.google.android.gms.common.api, in play-services-base,
// which needs the Play services app): names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
