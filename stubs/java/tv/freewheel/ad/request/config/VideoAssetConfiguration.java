// Stand-in for the FreeWheel AdManager SDK (VideoAssetConfiguration): the content video that the ads go with.
package tv.freewheel.ad.request.config;

/**
 * Keeps the content video's settings unchecked; only the id has a getter, and toString shows the
 * fallback as null until setFallbackId is called.
 */
public class VideoAssetConfiguration {
    private final String id;
    private final int idType;
    private final double duration;
    private final int durationType;
    private final int autoPlayType;
    private String fallbackId;

    public VideoAssetConfiguration(String id, int idType, double duration, int durationType, int autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id + " (type " + idType + ", fallback " + fallbackId + ", " + duration + " s, duration type "
                + durationType + ", auto play type " + autoPlayType + ")";
    }
}
