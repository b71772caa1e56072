/*
 * ReceiveCommand subclass built with code 212 and its own simple class name, typed to
 * FixedTypeEResponse.
 */
package app.codec;

import protocol.ReceiveCommand;
import responses.FixedTypeEResponse;

public class FixedTypeEntryE extends ReceiveCommand<FixedTypeEResponse> {
    public FixedTypeEntryE() {
        super(212, FixedTypeEntryE.class.getSimpleName());
    }
}
