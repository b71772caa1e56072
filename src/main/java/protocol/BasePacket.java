/*
 * Models one protocol packet as mutable fields: a type, response flag, op codes, a sequence
 * number, a status and parameter bytes. Each setter returns this, so a packet can be built in one
 * chained expression. The class does no encoding or checking, and nothing keeps paramLen in
 * agreement with the length of paramData because they are set separately.
 */
package protocol;

import app.bluetooth.util.BluetoothUtils;

public class BasePacket {

    private int type;
    private int hasResponse;
    private int opCode;
    /**
     * It has no getter or setter, so it stays 0 and appears only in toString.
     */
    private int unused;
    private int paramLen;
    private int status;
    /**
     * Stays -1 until setOpCodeSn assigns a number, so an unassigned packet differs from one with
     * sequence 0.
     */
    private int opCodeSn = -1;
    private int xmOpCode;
    private byte[] paramData;

    public int getHasResponse() {
        return hasResponse;
    }

    public int getOpCode() {
        return opCode;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public byte[] getParamData() {
        return paramData;
    }

    public int getParamLen() {
        return paramLen;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }

    public BasePacket setHasResponse(int hasResponse) {
        this.hasResponse = hasResponse;
        return this;
    }

    public BasePacket setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public BasePacket setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public BasePacket setParamData(byte[] paramData) {
        // Stores the caller's array reference, so later changes to that array show through.
        this.paramData = paramData;
        return this;
    }

    public BasePacket setParamLen(int paramLen) {
        this.paramLen = paramLen;
        return this;
    }

    public BasePacket setStatus(int status) {
        this.status = status;
        return this;
    }

    public BasePacket setType(int type) {
        this.type = type;
        return this;
    }

    public BasePacket setXmOpCode(int xmOpCode) {
        this.xmOpCode = xmOpCode;
        return this;
    }

    @Override
    public String toString() {
        // Includes the unused field and renders paramData through BluetoothUtils, so a null array goes
        // to that helper.
        return "BasePacket{" +
                "type=" + type +
                ", hasResponse=" + hasResponse +
                ", unused=" + unused +
                ", opCode=" + opCode +
                ", paramLen=" + paramLen +
                ", status=" + status +
                ", opCodeSn=" + opCodeSn +
                ", xmOpCode=" + xmOpCode +
                ", paramData=" + BluetoothUtils.bytesToHex(paramData) +
                '}';
    }
}
