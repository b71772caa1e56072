/*
 * ReceiveCommand subclass built with code 227 and its own simple class name, typed to
 * FixedTypeBResponse.
 */
package app.codec;

import protocol.ReceiveCommand;
import responses.FixedTypeBResponse;

public class FixedTypeEntryB extends ReceiveCommand<FixedTypeBResponse> {
    public FixedTypeEntryB() {
        super(227, FixedTypeEntryB.class.getSimpleName());
    }
}
