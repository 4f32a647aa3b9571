// Stand-in for the FreeWheel AdManager SDK (SiteSectionConfiguration): the site section an ad request is for.
package tv.freewheel.ad.request.config;

public class SiteSectionConfiguration {
    private final String id;
    private final int idType;
    private String fallbackId;

    public SiteSectionConfiguration(String id, int idType) {
        this.id = id;
        this.idType = idType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }

    @Override
    public String toString() {
        return id + " (type " + idType + ", fallback " + fallbackId + ")";
    }
}
