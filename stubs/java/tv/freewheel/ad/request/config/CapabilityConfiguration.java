// Stand-in for the FreeWheel AdManager SDK (CapabilityConfiguration): a named capability and its status.
package tv.freewheel.ad.request.config;

public class CapabilityConfiguration {
    private final String name;
    private final int status;

    public CapabilityConfiguration(String name, int status) {
        this.name = name;
        this.status = status;
    }

    @Override
    public String toString() {
        return name + "=" + status;
    }
}
