/*
 * ReceiveCommand subclass built with code 228 and its own simple class name, typed to
 * FixedTypeCResponse.
 */
package app.codec;

import protocol.ReceiveCommand;
import responses.FixedTypeCResponse;

public class FixedTypeEntryC extends ReceiveCommand<FixedTypeCResponse> {
    public FixedTypeEntryC() {
        super(228, FixedTypeEntryC.class.getSimpleName());
    }
}
