/*
 * Holds one charge result. The getters are public, but the setters are package-private, so only
 * classes in package unnamed can fill it, as ChargeCodes.createChargeInfo does.
 */
package unnamed;

public final class ChargeInfo {
    private String content;
    private String destination;
    /**
     * 1 or 2, naming the config set the charge came from.
     */
    private int type;
    private String description;
    /**
     * Stays null unless the charge destination was marked free.
     */
    private String freeCode;
    private String freeDest;

    public final String getContent() {
        return content;
    }

    public final String getDestination() {
        return destination;
    }

    public final int getType() {
        return type;
    }

    public final String getFreeDest() {
        return freeDest;
    }

    public final String getFreeCode() {
        return freeCode;
    }

    public final String getDescription() {
        return description;
    }

    void setFreeCode(String freeCode) {
        this.freeCode = freeCode;
    }

    void setFreeDest(String freeDest) {
        this.freeDest = freeDest;
    }

    void setType(int type) {
        this.type = type;
    }

    void setDestination(String destination) {
        this.destination = destination;
    }

    void setContent(String content) {
        this.content = content;
    }

    void setDescription(String description) {
        this.description = description;
    }
}
