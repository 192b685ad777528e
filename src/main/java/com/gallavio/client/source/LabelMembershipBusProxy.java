package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

/**
 * Registered on the labels membership table at start: each change of it goes to the bus as a
 * LabelMembershipBusMessage, which the label and source views listen to.
 */
public class LabelMembershipBusProxy extends CommonBusProxy {

    private static final String TAG_LOG = LabelMembershipBusProxy.class.getSimpleName();

    public LabelMembershipBusProxy() {
        super(null, null);
    }

    @Override
    protected String getTagLog() {
        return TAG_LOG;
    }

    @Override
    protected CommonBusMessage getBusMessage(RefreshablePlugin refreshablePlugin, Table table,
                                             int updateType, Tuple tuple, Object deleteKey) {
        return new LabelMembershipBusMessage(table, updateType, tuple, deleteKey);
    }
}
