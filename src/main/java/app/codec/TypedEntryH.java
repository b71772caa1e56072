/*
 * ExchangeCommand subclass that passes code 231, its simple class name and the caller's
 * TypedHParam to the base, typed to TypedHResponse.
 */
package app.codec;

import params.TypedHParam;
import protocol.ExchangeCommand;
import responses.TypedHResponse;

public class TypedEntryH extends ExchangeCommand<TypedHParam, TypedHResponse> {
    public TypedEntryH(TypedHParam param) {
        super(231, TypedEntryH.class.getSimpleName(), param);
    }
}
