package com.gallavio.dal;

import com.gallavio.client.entity.Member;
import com.gallavio.storage.Table;

import java.io.IOException;
import java.util.List;

/**
 * The members of labels (albums): who each label's users are, and which one owns it.
 */
public interface ILabelUsersRepository {

    List<Member> getAllByLabelId(long labelId) throws IOException;

    void insert(List<Member> members) throws IOException, Table.BulkOperationException;

    Member getLabelOwner(long labelId) throws IOException;

    int deleteAllByLabelId(long labelId) throws IOException;

    void reset() throws IOException;

    Member getUserByUserIdAndLabelId(String userId, long labelId) throws IOException;
}
