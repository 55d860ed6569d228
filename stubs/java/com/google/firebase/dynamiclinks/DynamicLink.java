// Stands in for Firebase's DynamicLink so the app runs here; the builder makes the short link
// locally as <domainUriPrefix>/<hex hash of link, package and minimum version> without any server.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** Fails when the link or prefix is missing or the prefix is not an http(s) address. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || link.toString().isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Dynamic link is missing"));
            }
            Uri prefix = domainUriPrefix == null ? null : Uri.parse(domainUriPrefix);
            String scheme = prefix == null ? null : prefix.getScheme();
            if (prefix == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    || prefix.getHost() == null || prefix.getHost().isEmpty()) {
                return Tasks.forException(new IllegalArgumentException(
                        "Domain URI prefix is missing or not http(s): " + domainUriPrefix));
            }
            String pkg = androidParameters == null ? "" : androidParameters.packageName;
            int min = androidParameters == null ? 0 : androidParameters.minimumVersion;
            String base = domainUriPrefix.replaceAll("/+$", "");
            // Firebase's server issues the short suffix; here it is the first 6 SHA-256 bytes of
            // link|package|minimum version as 12 hex digits, so the same inputs always give the
            // same short link, and trailing slashes on the prefix are dropped first so exactly one
            // slash comes before the suffix.
            Uri shortLink = Uri.parse(base + "/" + shortCode(link + "|" + pkg + "|" + min));
            // The Task is already complete when returned, with no network round trip.
            return Tasks.forResult(() -> shortLink);
        }

        private static String shortCode(String input) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest(input.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    sb.append(String.format("%02x", digest[i]));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                return Integer.toHexString(input.hashCode());
            }
        }
    }
}
