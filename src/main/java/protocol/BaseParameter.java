/*
 * Holds an optional extended op code and payload bytes for a command parameter. toBytes lays them
 * out as one leading byte followed by the payload.
 */
package protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BaseParameter {
    /**
     * -1 marks the op code as absent, and toBytes then writes no leading byte.
     */
    private int xmOpCode = -1;
    private byte[] data;

    public byte[] toBytes(){
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        if (xmOpCode != -1){
            // write(int) keeps only the low 8 bits. For example, 3 with data {1, 2} gives {3, 1,
            // 2}, and 0x105 is written as 0x05.
            dataStream.write(xmOpCode);
        }
        if (data != null && data.length > 0){
            try {
                dataStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dataStream.toByteArray();
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BaseParameter setData(byte[] data) {
        this.data = data;
        return this;
    }

    public BaseParameter setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    @Override
    public String toString() {

        return "BaseParameter{" +
                "xmOpCode=" + xmOpCode +
                '}';
    }
}
