/*
 * ExchangeCommand subclass that passes code 229, its simple class name and the caller's
 * TypedCParam to the base, typed to TypedCResponse.
 */
package app.codec;

import params.TypedCParam;
import protocol.ExchangeCommand;
import responses.TypedCResponse;

public class TypedEntryC extends ExchangeCommand<TypedCParam, TypedCResponse> {
    public TypedEntryC(TypedCParam param) {
        super(229, TypedEntryC.class.getSimpleName(), param);
    }
}
