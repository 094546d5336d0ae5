package dk.prirevel.danalock.keys.models;

/**
 * A key to a lock: the lock's mac address and the alias the user gave it.
 */
public class PLCIR {
    private String mac;
    private String alias;

    public PLCIR(String mac, String alias) {
        this.mac = mac;
        this.alias = alias;
    }

    public String getMac() {
        return mac;
    }

    public String getAlias() {
        return alias;
    }
}
