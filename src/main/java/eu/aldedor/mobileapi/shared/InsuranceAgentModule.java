/*
 * Passes insurance agent lookup, pairing and unpairing to one _InsuranceAgentModule_ created with
 * the module, in suspend-function style. Each method takes the caller's Continuation and hands it
 * on unchanged.
 */
package eu.aldedor.mobileapi.shared;

import eu.aldedor.mobileapi.shared.entity.insuranceagentmodule.InsuranceAgent;
import eu.aldedor.mobileapi.shared.network._InsuranceAgentModule_;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class InsuranceAgentModule {

    private final _InsuranceAgentModule_ api = new _InsuranceAgentModule_();

    public InsuranceAgentModule() {}

    public final Object getInsuranceAgent(String str, Continuation<? super InsuranceAgent> continuation) {
        return api.getInsuranceAgent(str, continuation);
    }

    public final Object pairInsuranceAgent(String insuranceAgentId, Continuation<? super Unit> continuation) {
        Object pairInsuranceAgent = api.pairInsuranceAgent(insuranceAgentId, continuation);
        // A suspension marker is returned as is so the caller suspends too; any other value is
        // dropped and Unit is returned, since callers of pairing expect no result.
        return pairInsuranceAgent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? pairInsuranceAgent : Unit.INSTANCE;
    }

    public final Object unpairInsuranceAgent(Continuation<? super Unit> continuation) {
        Object unapirInsuranceAgent = api.unpairInsuranceAgent(continuation);
        // Same rule as for pairing: only the suspension marker passes through, otherwise Unit.
        return unapirInsuranceAgent == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? unapirInsuranceAgent : Unit.INSTANCE;
    }
}
