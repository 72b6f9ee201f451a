/*
 * Fetches the list of key-value info entries by handing the caller's Continuation straight to its
 * own _MiscModule_, returning that call's result or suspension marker unchanged.
 */
package eu.aldedor.mobileapi.shared;

import eu.aldedor.mobileapi.shared.entity.miscmodule.KeyValueInfo;
import eu.aldedor.mobileapi.shared.network._MiscModule_;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class MiscModule {

    private final _MiscModule_ api = new _MiscModule_();

    public MiscModule() {}

    public final Object getKeyValueInfo(Continuation<? super List<KeyValueInfo>> continuation) {
        return api.getKeyValueInfo(continuation);
    }
}
