// Stand-in for the FreeWheel AdManager SDK (KeyValueConfiguration): one targeting key and value of a request.
package tv.freewheel.ad.request.config;

public class KeyValueConfiguration {
    private final String key;
    private final String value;

    public KeyValueConfiguration(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
