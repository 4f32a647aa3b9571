// Stand-in for the FreeWheel AdManager SDK (AdRequestConfiguration): what an ad request asks for. The stand-in
// answers it locally (see tv.freewheel.ad.AdContext); nothing is sent to the server URL.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a request's settings without checking them: the constructor fixes the server URL and
 * profile, capabilities and key values pile up in call order with duplicates kept, and only
 * toString shows them.
 */
public class AdRequestConfiguration {
    private final String serverUrl;
    private final String profile;
    private final List<CapabilityConfiguration> capabilities = new ArrayList<>();
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();
    private SiteSectionConfiguration siteSection;
    private VideoAssetConfiguration videoAsset;

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public void addCapabilityConfiguration(CapabilityConfiguration capability) {
        capabilities.add(capability);
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValue) {
        keyValues.add(keyValue);
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getProfile() {
        return profile;
    }

    public VideoAssetConfiguration getVideoAssetConfiguration() {
        return videoAsset;
    }

    @Override
    public String toString() {
        return "server " + serverUrl + ", profile " + profile + ", site section " + siteSection + ", video asset "
                + videoAsset + ", capabilities " + capabilities + ", key values " + keyValues;
    }
}
