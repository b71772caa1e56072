package protocol;

/**
 * Adds an extended op code, which stays -1 until set, to the raw bytes of DataPayload. toString
 * leaves the bytes out.
 */
public class CommonResponse extends DataPayload {
    private int xmOpCode = -1;

    public int getXmOpCode() {
        return xmOpCode;
    }

    public void setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
