package app.codec;

import params.FixedDecoderParam;
import protocol.CommandBase;
import responses.FixedDecoderResponse;

public class FixedDecoderEntry extends CommandBase<FixedDecoderParam, FixedDecoderResponse> {

    public FixedDecoderEntry(int opCodeSn, FixedDecoderParam param) {
        // The value 255 and the class name are fixed for this class. Only opCodeSn varies per
        // instance.
        super(255, FixedDecoderEntry.class.getSimpleName(), opCodeSn);
        setParam(param);
    }
}
