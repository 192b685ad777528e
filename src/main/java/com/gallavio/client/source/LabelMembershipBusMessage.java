package com.gallavio.client.source;

import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

/**
 * A change of the labels membership table: an item added to or removed from a label.
 */
public class LabelMembershipBusMessage extends CommonBusMessage {

    public LabelMembershipBusMessage(Table table, int updateType, Tuple tuple, Object deleteKey) {
        super(table, null, updateType, tuple, deleteKey);
    }
}
