// Stands in for Google Play services' AppInviteApi (com.google.android.gms.appinvite, in
// play-services-appinvite, which needs the Play services app and Google's servers): the
// invitation is the deep link (data Uri) of the intent that started the activity. Such a link has
// already opened the activity, so nothing is launched for autoLaunchDeepLink.
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInviteApi {

    AppInviteApi() {
    }

    /** SUCCESS when the activity was started with a deep link, else CANCELED. */
    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
        boolean invited = activity.getIntent() != null && activity.getIntent().getData() != null;
        Status status = invited ? new Status(CommonStatusCodes.SUCCESS)
                : new Status(CommonStatusCodes.CANCELED, "No invitation");
        return new PendingResult<>(new AppInviteInvitationResult(status));
    }
}
