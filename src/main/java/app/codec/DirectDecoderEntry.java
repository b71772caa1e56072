package app.codec;

import params.DirectDecoderParam;
import protocol.CommandBase;
import protocol.CommonResponse;

public class DirectDecoderEntry extends CommandBase<DirectDecoderParam, CommonResponse> {

    public DirectDecoderEntry(int type, DirectDecoderParam param) {
        // The first base argument is always 1 here. Callers choose the type.
        super(1, DirectDecoderEntry.class.getSimpleName(), type);
        setParam(param);
    }

    public DirectDecoderEntry(DirectDecoderParam param) {
        // A convenience constructor that always uses type 1.
        this(1, param);
    }
}
