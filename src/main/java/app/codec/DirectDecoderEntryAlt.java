package app.codec;

import params.DirectDecoderParam;

public class DirectDecoderEntryAlt extends DirectDecoderEntry {

    public DirectDecoderEntryAlt(DirectDecoderParam param) {
        // Keeps the parent's class name for the base and changes only the type, to 2.
        super(2, param);
    }
}
