// Stands in for Firebase Dynamic Links' DynamicLink (com.google.firebase.dynamiclinks): the long
// link is https://<domain>/?link=<link>&apn=<package>&afl=<fallback>, and its short link is
// https://<domain>/<17 characters of the long link's SHA-256>.
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null || domain.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("A dynamic link needs a link and a domain"));
            }
            Uri.Builder longLink = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                longLink.appendQueryParameter("apn", androidParameters.packageName);
                if (androidParameters.fallbackUrl != null) {
                    longLink.appendQueryParameter("afl", androidParameters.fallbackUrl.toString());
                }
            }
            // The real client gets the short link from the Dynamic Links service and completes the
            // task when it replies; this stub builds it at once, so the same long link always
            // gives the same short link.
            final Uri shortLink = new Uri.Builder().scheme("https").authority(domain)
                    .appendPath(suffix(longLink.build().toString())).build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private static String suffix(String longLink) {
            String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
                StringBuilder s = new StringBuilder();
                // Each of the first 17 hash bytes picks a character by its value modulo 62; a byte
                // of 200 gives 200 % 62 = 14, the letter E.
                for (int i = 0; i < 17; i++) s.append(alphabet.charAt((hash[i] & 0xff) % alphabet.length()));
                return s.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final Uri fallbackUrl;

        AndroidParameters(String packageName, Uri fallbackUrl) {
            this.packageName = packageName;
            this.fallbackUrl = fallbackUrl;
        }

        public static final class Builder {
            private Uri fallbackUrl;

            /** For this app's own package. */
            public Builder() {
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                this.fallbackUrl = fallbackUrl;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(ActivityThread.currentApplication().getPackageName(), fallbackUrl);
            }
        }
    }
}
