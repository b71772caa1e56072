package protocol;

/**
 * Describes a command as a fixed op code, name and type, together with a parameter P, a response
 * R, and a mutable status and sequence number. The subclasses set type to 1 for send, 2 for
 * exchange and 3 for receive. The two-argument constructor leaves type at 0. Setters return this
 * for chaining.
 */
public class CommandBase<P extends BaseParameter, R extends CommonResponse> {
    private final int opCode;
    private final String name;
    private final int type;
    private int status;
    /**
     * Defaults to 0, so an unassigned command reads as sequence 0.
     */
    private int opCodeSn;
    private P param;
    private R response;

    public CommandBase(int opCode, String name) {
        this(opCode, name, 0);
    }

    public CommandBase(int opCode, String name, int type) {
        this.opCode = opCode;
        this.name = name;
        this.type = type;
    }

    public int getOpCode() {
        return opCode;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public P getParam() {
        return param;
    }

    public R getResponse() {
        return response;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public CommandBase setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public CommandBase setParam(P param) {
        this.param = param;
        return this;
    }

    public CommandBase setResponse(R response) {
        this.response = response;
        return this;
    }

    public CommandBase setStatus(int status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        return "CommandBase{" +
                "OpCodeSn=" + opCodeSn +
                ", opCode=" + opCode +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", param=" + param +
                ", response=" + response +
                '}';
    }
}
