// Stands in for Google Play services' AppInvite (com.google.android.gms.appinvite, in
// play-services-appinvite, which needs the Play services app and Google's servers).
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {

    public static final Api API = new Api();

    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    private AppInvite() {
    }
}
