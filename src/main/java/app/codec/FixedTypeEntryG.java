/*
 * ReceiveCommand subclass built with code 225 and its own simple class name, typed to
 * FixedTypeGResponse.
 */
package app.codec;

import protocol.ReceiveCommand;
import responses.FixedTypeGResponse;

public class FixedTypeEntryG extends ReceiveCommand<FixedTypeGResponse> {
    public FixedTypeEntryG() {
        super(225, FixedTypeEntryG.class.getSimpleName());
    }
}
