package com.zalralio.wifycab.Backend.Referrer;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;

import java.util.Map;

/**
 * Applies the referral code of the rider who invited this one: the "referrer" parameter of the
 * invitation link (ReferAndEarnActivity builds it) that opened the app, kept by LoginActivity with
 * StorageManager.storeReferredBy. It is sent to the server once, for a rider whose profile names no
 * referrer yet. The listener hears onReferCheckFinished also when there is nothing to apply.
 */
public class ReferByInit {

    public interface OnReferCheckListener {
        void onReferCheckFinished();
        void onVolleyError(String message);
    }

    Context context;

    public ReferByInit(Context context) {
        this.context = context;
    }

    public void applyReferCode(final OnReferCheckListener listener) {
        final StorageManager storageManager = new StorageManager(context);
        final String referrer = storageManager.getReferredBy();
        final Map<String, String> profile = storageManager.LoadProfile();
        String referredBy = profile.get("referred_by");
        if (referrer.isEmpty() || (referredBy != null && !referredBy.isEmpty() && !referredBy.equalsIgnoreCase("null"))) {
            listener.onReferCheckFinished();
            return;
        }
        new Connector(context).applyReferCode(profile.get("mobile"), referrer, new Connector.OnReferCodeListener() {
            @Override
            public void onSuccess() {
                profile.put("referred_by", referrer);
                storageManager.SaveProfile(profile);
                listener.onReferCheckFinished();
            }

            @Override
            public void onFailure() {
                // A code the server does not accept (unknown, or the rider's own) is not applied.
                listener.onReferCheckFinished();
            }

            @Override
            public void onVolleyError(String message) {
                listener.onVolleyError(message);
            }
        });
    }
}
