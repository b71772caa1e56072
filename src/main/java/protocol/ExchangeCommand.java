package protocol;

/**
 * A type-2 command that sets its parameter at construction and expects a typed response.
 */
public class ExchangeCommand<P extends BaseParameter, R extends CommonResponse> extends CommandBase<P, R> {

    public ExchangeCommand(int opCode, String name, P param) {
        super(opCode, name, 2);
        setParam(param);
    }
}
