// Stands in for Google Play services' AppInviteInvitationResult (com.google.android.gms.appinvite,
// in play-services-appinvite, which needs the Play services app and Google's servers).
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class AppInviteInvitationResult implements Result {

    private final Status status;

    AppInviteInvitationResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
