/*
 * ReceiveCommand subclass built with code 230 and its own simple class name, typed to
 * FixedTypeDResponse.
 */
package app.codec;

import protocol.ReceiveCommand;
import responses.FixedTypeDResponse;

public class FixedTypeEntryD extends ReceiveCommand<FixedTypeDResponse> {
    public FixedTypeEntryD() {
        super(230, FixedTypeEntryD.class.getSimpleName());
    }
}
