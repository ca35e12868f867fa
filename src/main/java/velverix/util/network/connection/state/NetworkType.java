package velverix.util.network.connection.state;

/**
 * The device's connection, as DeviceUtils.getNetworkType2 classifies it.
 */
public enum NetworkType {
    NO_NETWORK("none"), WIFI_NETWORK("wifi"), TWOG_NETWORK("2g"), THREEG_NETWORK1("3g"),
    FOURG_NETWORK1("4g");

    private final String typeName;

    NetworkType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
