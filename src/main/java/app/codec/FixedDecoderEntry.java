package app.codec;

import params.FixedDecoderParam;
import protocol.CommandBase;
import responses.FixedDecoderResponse;

public class FixedDecoderEntry extends CommandBase<FixedDecoderParam, FixedDecoderResponse> {

    public FixedDecoderEntry(int type, FixedDecoderParam param) {
        // The value 255 and the class name are fixed for this class. Only the type varies per
        // instance.
        super(255, FixedDecoderEntry.class.getSimpleName(), type);
        setParam(param);
    }
}
