/*
 * ReceiveCommand subclass built with code 2 and its own simple class name, typed to
 * FixedTypeFResponse.
 */
package app.codec;

import protocol.ReceiveCommand;
import responses.FixedTypeFResponse;

public class FixedTypeEntryF extends ReceiveCommand<FixedTypeFResponse> {
    public FixedTypeEntryF() {
        super(2, FixedTypeEntryF.class.getSimpleName());
    }
}
