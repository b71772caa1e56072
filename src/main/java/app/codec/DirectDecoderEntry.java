package app.codec;

import params.DirectDecoderParam;
import protocol.CommandBase;
import protocol.CommonResponse;

public class DirectDecoderEntry extends CommandBase<DirectDecoderParam, CommonResponse> {

    public DirectDecoderEntry(int opCodeSn, DirectDecoderParam param) {
        // The first base argument is always 1 here. Callers choose opCodeSn.
        super(1, DirectDecoderEntry.class.getSimpleName(), opCodeSn);
        setParam(param);
    }

    public DirectDecoderEntry(DirectDecoderParam param) {
        // A convenience constructor that always uses opCodeSn 1.
        this(1, param);
    }
}
