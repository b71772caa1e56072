/*
 * ExchangeCommand subclass that passes code 3, its simple class name and the caller's TypedDParam
 * to the base, typed to TypedDResponse.
 */
package app.codec;

import params.TypedDParam;
import protocol.ExchangeCommand;
import responses.TypedDResponse;

public class TypedEntryD extends ExchangeCommand<TypedDParam, TypedDResponse> {
    public TypedEntryD(TypedDParam param) {
        super(3, TypedEntryD.class.getSimpleName(), param);
    }
}
