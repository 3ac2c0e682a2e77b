// Stands in for com.google.firebase.dynamiclinks.DynamicLink (firebase-dynamic-links, not served;
// its link service can't be had): the builder makes the link on the dynamic-link domain from its
// parameters locally (the deep link goes in its "link" parameter, as in a long dynamic link) and
// completes the Task with it at once.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private String domain;

        Builder() {
        }

        public Builder setLink(Uri link) {
            parameters.put("link", link.toString());
            return this;
        }

        public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
            this.domain = dynamicLinkDomain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            parameters.putAll(androidParameters.parameters);
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            parameters.putAll(iosParameters.parameters);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            parameters.putAll(socialMetaTagParameters.parameters);
            return this;
        }

        /**
         * This Task is already complete when returned and cannot fail. The library's Task waits on
         * the link service and fails when the service rejects the request.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/");
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                uri.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            final Uri shortLink = uri.build();
            // The result offers only the link. The library's result also gives a preview link and
            // warnings.
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }
    }

    public static final class AndroidParameters {
        final Map<String, String> parameters;

        AndroidParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder(String packageName) {
                parameters.put("apn", packageName);
            }

            public Builder setMinimumVersion(int minimumVersion) {
                parameters.put("amv", Integer.toString(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(parameters);
            }
        }
    }

    public static final class IosParameters {
        final Map<String, String> parameters;

        IosParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder(String bundleId) {
                parameters.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                parameters.put("isi", appStoreId);
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                parameters.put("imv", minimumVersion);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(parameters);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final Map<String, String> parameters;

        SocialMetaTagParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }

        public static final class Builder {
            private final Map<String, String> parameters = new LinkedHashMap<>();

            public Builder() {
            }

            public Builder setTitle(String title) {
                parameters.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(parameters);
            }
        }
    }
}
