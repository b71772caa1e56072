/*
 * ExchangeCommand subclass that passes code 232, its simple class name and the caller's
 * TypedGParam to the base, typed to CommonResponse.
 */
package app.codec;

import params.TypedGParam;
import protocol.CommonResponse;
import protocol.ExchangeCommand;

public class TypedEntryG extends ExchangeCommand<TypedGParam, CommonResponse> {
    public TypedEntryG(TypedGParam param) {
        super(232, TypedEntryG.class.getSimpleName(), param);
    }
}
