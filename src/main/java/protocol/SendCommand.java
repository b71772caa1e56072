package protocol;

/**
 * A type-1 command that sets its parameter at construction and fixes its response type to
 * CommonResponse.
 */
public class SendCommand<P extends BaseParameter> extends CommandBase<P, CommonResponse> {

    public SendCommand(int opCode, String name, P param) {
        super(opCode, name, 1);
        setParam(param);
    }
}
