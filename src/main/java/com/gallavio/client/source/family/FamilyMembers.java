/*
 * Caches the family's member list in a platform table and converts rows to Member objects and
 * back. replaceMembers reads the current members, resets the table, inserts the new list and
 * reports which user ids are new. getMembers and isEmpty open the table before reading it. The
 * public methods that touch rows are synchronized on the instance. replaceMembers calls getMembers
 * under the same lock, which Java's reentrant monitors allow.
 */
package com.gallavio.client.source.family;

import com.gallavio.client.entity.Member;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The members of the user's family as the server last gave them, one row per member in the
 * "family_members" table. An empty table means the user belongs to no family.
 */
public class FamilyMembers {

    private static final String TABLE_NAME = "family_members";

    public static final String ID = "_id";
    public static final String FAMILY_ID = "family_id";
    public static final String USER_ID = "user_id";
    public static final String USER_FIRST_NAME = "user_first_name";
    public static final String USER_LAST_NAME = "user_last_name";
    public static final String USER_IS_OWNER = "user_is_owner";

    private static final String[] COL_NAMES =
            {ID, FAMILY_ID, USER_ID, USER_FIRST_NAME, USER_LAST_NAME, USER_IS_OWNER};
    /**
     * Kept in the same order as COL_NAMES. The owner flag is a long holding 1 or 0, not a boolean
     * column.
     */
    private static final int[] COL_TYPES = {
            Table.TYPE_LONG,   // ID
            Table.TYPE_LONG,   // FAMILY_ID
            Table.TYPE_STRING, // USER_ID
            Table.TYPE_STRING, // USER_FIRST_NAME
            Table.TYPE_STRING, // USER_LAST_NAME
            Table.TYPE_LONG,   // USER_IS_OWNER
    };

    private final Table table;

    public FamilyMembers() {
        this(PlatformFactory.createTable(TABLE_NAME, COL_NAMES, COL_TYPES, 0));
    }

    FamilyMembers(Table table) {
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    public synchronized List<Member> getMembers() throws IOException {
        List<Member> members = new ArrayList<>();
        table.open();
        QueryResult result = table.query();
        try {
            while (result.hasMoreElements()) {
                members.add(toMember(result.nextElement()));
            }
        } finally {
            result.close();
        }
        return members;
    }

    public synchronized boolean isEmpty() throws IOException {
        // Counts rows without reading them, unlike getMembers, and opens the table first as the
        // other readers do.
        table.open();
        return table.getSize() == 0;
    }

    /**
     * Stores members in place of the previous ones.
     *
     * @return the names of the members that were not stored before; none when no member was
     * stored before (the first load of a family announces nobody)
     */
    public synchronized List<String> replaceMembers(List<Member> members) throws IOException {
        // The previous ids are gathered before the reset, while the old rows can still be read.
        Set<String> previousIds = new HashSet<>();
        for (Member member : getMembers()) {
            previousIds.add(member.getUserId());
        }
        table.open();
        table.reset();
        List<String> newMemberNames = new ArrayList<>();
        for (Member member : members) {
            table.insert(toTuple(member));
            // Example: with stored ids {a, b} and new list [a, c], only c's name is reported. b's
            // removal is not reported at all. With nothing stored before, previousIds is empty and
            // the returned list stays empty.
            if (!previousIds.isEmpty() && !previousIds.contains(member.getUserId())) {
                newMemberNames.add(member.toString());
            }
        }
        return newMemberNames;
    }

    private Tuple toTuple(Member member) {
        Tuple tuple = table.createNewRow();
        tuple.setField(tuple.getColIndexOrThrow(FAMILY_ID), member.getGroupId());
        tuple.setField(tuple.getColIndexOrThrow(USER_ID), member.getUserId());
        tuple.setField(tuple.getColIndexOrThrow(USER_FIRST_NAME), member.getFirstName());
        tuple.setField(tuple.getColIndexOrThrow(USER_LAST_NAME), member.getLastName());
        // Stored as 1 or 0, and toMember treats only exactly 1 as owner.
        tuple.setField(tuple.getColIndexOrThrow(USER_IS_OWNER), member.isOwner() ? 1L : 0L);
        return tuple;
    }

    private Member toMember(Tuple tuple) {
        // The id columns use the plain getters. The name columns use the null-if-undefined
        // getters, so a member stored without a first or last name comes back with that name null.
        Member member = new Member(tuple.getStringField(tuple.getColIndexOrThrow(USER_ID)),
                tuple.getLongField(tuple.getColIndexOrThrow(FAMILY_ID)));
        member.setFirstName(tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow(USER_FIRST_NAME)));
        member.setLastName(tuple.getStringFieldOrNullIfUndefined(tuple.getColIndexOrThrow(USER_LAST_NAME)));
        member.setIsLabelOwner(tuple.getLongField(tuple.getColIndexOrThrow(USER_IS_OWNER)) == 1);
        return member;
    }
}
