/*
 * ExchangeCommand subclass that passes code 209, its simple class name and the caller's
 * TypedIParam to the base, typed to TypedIResponse.
 */
package app.codec;

import params.TypedIParam;
import protocol.ExchangeCommand;
import responses.TypedIResponse;

public class TypedEntryI extends ExchangeCommand<TypedIParam, TypedIResponse> {
    public TypedEntryI(TypedIParam param) {
        super(209, TypedEntryI.class.getSimpleName(), param);
    }
}
