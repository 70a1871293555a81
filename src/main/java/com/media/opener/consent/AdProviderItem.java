package com.media.opener.consent;

/**
 * One ad provider shown in the consent dialog: its id, name and privacy policy link.
 */
public class AdProviderItem {
    private final String id;
    private final String name;
    private final String privacyPolicyUrl;

    public AdProviderItem(String id, String name, String privacyPolicyUrl) {
        this.id = id;
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }
}
