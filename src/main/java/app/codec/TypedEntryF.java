/*
 * ExchangeCommand subclass that passes code 11, its simple class name and the caller's TypedFParam
 * to the base, typed to TypedFResponse.
 */
package app.codec;

import params.TypedFParam;
import protocol.ExchangeCommand;
import responses.TypedFResponse;

public class TypedEntryF extends ExchangeCommand<TypedFParam, TypedFResponse> {
    public TypedEntryF(TypedFParam param) {
        super(11, TypedEntryF.class.getSimpleName(), param);
    }
}
