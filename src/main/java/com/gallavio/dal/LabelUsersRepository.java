/*
 * Keeps the members of each label in a local table keyed by label id and mixes in the signed-in
 * user's profile data. Each read opens the table, filters on the label id (plus the owner flag or
 * the user id), turns matching rows into Member objects and closes the query result in a finally
 * block. When a lookup finds no row and the label's origin is the default origin, the current user
 * is built from the profile model and returned as owner. Writes are a bulk insert, a per-label
 * delete and a full reset. One shared instance is created lazily over the controller's labels.
 */
package com.gallavio.dal;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.entity.Member;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.domain.profile.ProfileModel;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LabelUsersRepository implements ILabelUsersRepository {
    private static final String TAG_LOG = LabelUsersRepository.class.getSimpleName();

    private static final String LABEL_MEMBERS_TABLE_NAME = "labels_users";

    public static String ID = "_id";
    public static String LABEL_ID = "label_id";
    public static String USER_ID = "user_id";
    public static String USER_FIRST_NAME = "user_first_name";
    public static String USER_LAST_NAME = "user_last_name";
    public static String USER_IS_LABEL_OWNER = "user_is_label_owner";

    /**
     * COL_NAMES and COL_TYPES are parallel arrays passed together to createTable, so the type code
     * at each index belongs to the column name at the same index; adding a column means adding to
     * both.
     */
    protected static final String[] COL_NAMES =
            {ID, LABEL_ID, USER_ID, USER_FIRST_NAME, USER_LAST_NAME, USER_IS_LABEL_OWNER};
    protected static final int[] COL_TYPES = {
            1, // ID
            1, // LABEL_ID
            0, // USER_ID
            0, // USER_FIRST_NAME
            0, // USER_LAST_NAME
            1, // USER_IS_LABEL_OWNER
    };
    
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully built instance.
     */
    private static volatile ILabelUsersRepository instance;

    private Table table;
    private Labels labels;

    public static ILabelUsersRepository getInstance() {
        if(instance == null) {
            synchronized (LabelUsersRepository.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if(instance == null) {
                    // The controller's Labels object is captured once, at first use, and kept for
                    // the life of the singleton.
                    instance = new LabelUsersRepository(Controller.getInstance().getLabels());

                }
            }
        }
        return instance;
    }

    /**
     * Protected so subclasses can supply their own Labels instead of the controller's.
     */
    protected LabelUsersRepository(Labels labels) {
        this.table = PlatformFactory.createTable(LABEL_MEMBERS_TABLE_NAME,
                COL_NAMES, COL_TYPES, 0);
        this.labels = labels;
    }

    /**
     * With stored rows, each one becomes a Member and the current user's row is swapped for a
     * profile-built Member; with none, the list holds only the synthesized owner for a
     * default-origin label, or is empty.
     */
    @Override
    public List<Member> getAllByLabelId(long labelId) throws IOException {
        table.open();
        QueryFilter qf = table.createQueryFilter();
        qf.addValueFilter(table.getColIndexOrThrow(LABEL_ID),
                true, 0, labelId);

        List<Member> listMembers = new ArrayList<>();
        QueryResult queryResult = null;

        try {
            queryResult = table.query(qf);

            if (queryResult == null || queryResult.getCount() == 0) {
                Member currentUserAsOwnerIfLabelIsOmh = getCurrentUserAsOwnerIfLabelIsOmh(labelId);
                if(currentUserAsOwnerIfLabelIsOmh != null) {
                    currentUserAsOwnerIfLabelIsOmh.setIsLabelOwner(true);
                    listMembers.add(currentUserAsOwnerIfLabelIsOmh);
                }
            }
            else {
                // the current user is listed with the profile data, keeping the stored owner flag
                Member currentUser = getCurrentUser(labelId);
                while (queryResult.hasMoreElements()) {
                    Member member = convertTupleToPOJO(queryResult.nextElement());
                    // Matching is by user id, so the current user's names come from the profile,
                    // not from the table, while the owner flag comes from the row.
                    if (member.getUserId().equals(currentUser.getUserId()))
                        listMembers.add(currentUser.setIsLabelOwner(member.isOwner()));
                    else
                        listMembers.add(member);
                }
            }
        }
        finally {
            // Closing in finally releases the result even when converting a row throws.
            if(queryResult != null) {
                queryResult.close();
            }
        }

        return listMembers;
    }


    /**
     * All rows are built first and sent in one bulkOperations call, and failures surface as
     * BulkOperationException. An empty list still opens the table and logs "Inserted 0 members".
     */
    @Override
    public void insert(List<Member> members) throws IOException, Table.BulkOperationException {
        Vector<Table.BulkOperation> ops = new Vector<Table.BulkOperation>();
        for (Member member : members) {
            Tuple t = table.createNewRow();
            fillTuple(t, member);
            ops.add(table.new BulkOperation(0, t));
        }
        table.open();
        table.bulkOperations(ops);
        Log.trace(TAG_LOG, () -> String.format("Inserted %s members", String.valueOf(members.size())));
    }

    /**
     * Owner rows are those whose flag column holds 1, the value fillTuple writes for an owner.
     * Only the first match is returned; with no match the default-origin fallback applies, and it
     * yields null for other labels.
     */
    @Override
    public Member getLabelOwner(long labelId) throws IOException {
        table.open();
        QueryFilter qf = table.createQueryFilter();
        qf.addValueFilter(table.getColIndexOrThrow(LABEL_ID),
                true, 0, labelId);
        qf.addValueFilter(table.getColIndexOrThrow(USER_IS_LABEL_OWNER),
                true, 0, 1);

        QueryResult queryResult = null;
        try {
            queryResult = table.query(qf);
            if (queryResult == null || queryResult.getCount() == 0) {
                return getCurrentUserAsOwnerIfLabelIsOmh(labelId);
            } else {
                return convertTupleToPOJO(queryResult.nextElement());
            }
        }
        finally {
            if(queryResult != null) {
                queryResult.close();
            }
        }
    }

    /**
     * Returns the count reported by deleteMatching for rows of that label.
     */
    @Override
    public int deleteAllByLabelId(long labelId) throws IOException {
        table.open();
        QueryFilter qf = new QueryFilter();
        qf.addValueFilter(table.getColIndexOrThrow(LABEL_ID),
                true, 0, labelId);
        return table.deleteMatching(qf);
    }

    @Override
    public void reset() throws IOException {
        table.open();
        table.reset();
    }

    @Override
    public Member getUserByUserIdAndLabelId(String userId, long labelId) throws IOException {
        // A null or empty user id skips the table entirely and falls back to the current user, but
        // only for a default-origin label; otherwise null.
        if(StringUtil.isNullOrEmpty(userId)) {
            return getCurrentUserAsOwnerIfLabelIsOmh(labelId);
        }
        table.open();
        QueryFilter qf = table.createQueryFilter();
        qf.addValueFilter(table.getColIndexOrThrow(LABEL_ID),
                true, 0, labelId);
        qf.addValueFilter(table.getColIndexOrThrow(USER_ID),
                true, 6, userId);

        QueryResult queryResult = null;
        try {
            queryResult = table.query(qf);
            // Unlike getAllByLabelId, a missing row here gives null with no fallback.
            if (queryResult == null || queryResult.getCount() == 0) {
                return null;
            } else {
                return convertTupleToPOJO(queryResult.nextElement());
            }

        }
        finally {
            if(queryResult != null) {
                queryResult.close();
            }
        }
    }

    /**
     * Gives subclasses and same-package code direct access to the backing table.
     */
    protected Table getTable() {
        return table;
    }
    
    /**
     * Returns null when the label id is unknown or the label's origin string differs from the
     * default origin's toString value.
     */
    private Member getCurrentUserAsOwnerIfLabelIsOmh(long labelId) {
        Label label = labels.getLabel(labelId);
        if (label != null && label.getOrigin().equals(Labels.Origin.DEFAULT.toString())) {
            return getCurrentUser(labelId).setIsLabelOwner(true);
        }
        return null;
    }

    /**
     * Builds a new Member on every call from the profile model's user id and names; callers set
     * the owner flag themselves.
     */
    private Member getCurrentUser(long labelId) {
        ProfileModel profileModel = Controller.getInstance().getConfiguration().getProfileModel();
        Member currentUser = new Member(profileModel.getUserid(), labelId);
        currentUser.setFirstName(profileModel.getFirstname());
        currentUser.setLastName(profileModel.getLastname());
        return currentUser;
    }

    /**
     * The _id column is not set here, and the owner flag is stored as 1 or 0, not as a boolean;
     * the member's group id fills the label id column.
     */
    private void fillTuple(Tuple tuple, Member member) {
        tuple.setField(tuple.getColIndexOrThrow(LABEL_ID), member.getGroupId());
        tuple.setField(tuple.getColIndexOrThrow(USER_ID), member.getUserId());
        tuple.setField(tuple.getColIndexOrThrow(USER_FIRST_NAME), member.getFirstName());
        tuple.setField(tuple.getColIndexOrThrow(USER_LAST_NAME), member.getLastName());
        tuple.setField(tuple.getColIndexOrThrow(USER_IS_LABEL_OWNER), member.isOwner() ? 1l : 0l);
    }

    /**
     * Mirror of fillTuple: a member counts as owner only when the stored flag is exactly 1.
     */
    private Member convertTupleToPOJO(Tuple tuple) {
        long labelId = tuple.getLongField(tuple.getColIndexOrThrow(LABEL_ID));
        String userId = tuple.getStringField(tuple.getColIndexOrThrow(USER_ID));
        Member member = new Member(userId, labelId);
        member.setFirstName(tuple.getStringField(tuple.getColIndexOrThrow(USER_FIRST_NAME)));
        member.setLastName(tuple.getStringField(tuple.getColIndexOrThrow(USER_LAST_NAME)));
        member.setIsLabelOwner(tuple.getLongField(tuple.getColIndexOrThrow(USER_IS_LABEL_OWNER)) == 1);
        return member;
    }
}
