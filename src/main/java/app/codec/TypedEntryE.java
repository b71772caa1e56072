/*
 * ExchangeCommand subclass that passes code 226, its simple class name and the caller's
 * TypedEParam to the base, typed to TypedEResponse.
 */
package app.codec;

import params.TypedEParam;
import protocol.ExchangeCommand;
import responses.TypedEResponse;

public class TypedEntryE extends ExchangeCommand<TypedEParam, TypedEResponse> {
    public TypedEntryE(TypedEParam param) {
        super(226, TypedEntryE.class.getSimpleName(), param);
    }
}
