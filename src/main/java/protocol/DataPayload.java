package protocol;

/**
 * Holds raw payload bytes by reference, with no copying or checks.
 */
public class DataPayload {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
