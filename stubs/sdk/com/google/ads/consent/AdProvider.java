// Stand-in for the Google Consent SDK, written for this project: called members only.
package com.google.ads.consent;

/**
 * An ad technology provider listed in the consent form.
 */
public final class AdProvider {
    private final String id;
    private final String name;
    private final String privacyPolicyUrlString;

    AdProvider(String id, String name, String privacyPolicyUrlString) {
        this.id = id;
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPrivacyPolicyUrlString() {
        return this.privacyPolicyUrlString;
    }
}
