/*
 * ReceiveCommand subclass built with code 6 and its own simple class name, typed to
 * CommonResponse.
 */
package app.codec;

import protocol.CommonResponse;
import protocol.ReceiveCommand;

public class PlainTypeEntry extends ReceiveCommand<CommonResponse> {
    public PlainTypeEntry() {
        super(6, PlainTypeEntry.class.getSimpleName());
    }
}
