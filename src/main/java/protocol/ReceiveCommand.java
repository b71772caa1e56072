package protocol;

/**
 * A type-3 command with a typed response and no parameter.
 */
public class ReceiveCommand<R extends CommonResponse> extends CommandBase<BaseParameter, R> {

    public ReceiveCommand(int opCode, String name) {
        super(opCode, name, 3);

    }
}
