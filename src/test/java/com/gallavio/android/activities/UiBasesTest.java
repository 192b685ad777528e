/*
 * Tests two UI base classes without any layout. A stub CursorRVAdapter is fed MatrixCursors with
 * "name" and "_id" columns. It checks item counts, ids read from "_id", selection by id across
 * cursor swaps, closing of the replaced cursor, and a null cursor. A counting BasicFragment, added
 * to a plain FragmentActivity, checks that each resume calls resume() and that disposables added
 * to cd() are disposed when the activity stops.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.adapter.CursorRVAdapter;
import com.gallavio.android.activities.adapter.MultipleRVAdapterWrapper;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UiBasesTest {

    /**
     * Only the cursor-backed behaviour is exercised; view creation, binding and the view type map
     * are stubs returning null or nothing.
     */
    static class RowsAdapter extends CursorRVAdapter<RecyclerView.ViewHolder> {
        RowsAdapter(MatrixCursor cursor) {
            super(cursor);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public MultipleRVAdapterWrapper.ViewTypeMap getViewTypeMap() {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

    /**
     * One row per id, in the given order, each named "row" followed by its id.
     */
    private static MatrixCursor rows(long... ids) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "_id"});
        for (long id : ids) {
            cursor.addRow(new Object[] {"row" + id, id});
        }
        return cursor;
    }

    /** Ids come from the rows' "_id", so the selection follows the items when the cursor changes. */
    @Test
    public void cursorAdapterIdsAndSelectionFollowTheRows() {
        // The first cursor holds ids 7 and 9 and id 9 is selected; position 1 gives id 9, and
        // position 2, past the last row, gives NO_ID.
        MatrixCursor first = rows(7, 9);
        RowsAdapter adapter = new RowsAdapter(first);
        adapter.setSelectedIds(Arrays.asList(9L));
        assertEquals(2, adapter.getItemCount());
        assertEquals(9, adapter.getItemId(1));
        assertEquals(RecyclerView.NO_ID, adapter.getItemId(2));

        // In the new cursor 9, 3, 7 the selected id moves to position 0 and position 2 now holds
        // 7, which was never selected, so the selection stays with id 9 and not with a position.
        adapter.changeCursor(rows(9, 3, 7));
        assertTrue(first.isClosed());
        assertEquals(3, adapter.getItemCount());
        assertEquals(9, adapter.getItemId(0));
        assertTrue(adapter.isSelectedId(adapter.getItemId(0)));
        assertFalse(adapter.isSelectedId(adapter.getItemId(2)));

        adapter.changeCursor(null);
        assertEquals(0, adapter.getItemCount());
    }

    public static class CountingFragment extends BasicFragment {
        int resumes;

        @Override
        public void resume() {
            resumes++;
        }
    }

    /** Each resume runs resume(); what the fragment subscribed to while started ends when it stops. */
    @Test
    public void basicFragmentResumesAndDisposesOnStop() {
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        CountingFragment fragment = new CountingFragment();
        // commitNow on an activity already set up to resumed takes the fragment through its
        // lifecycle at once, so resume() has run once by the next line.
        activity.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        assertEquals(1, fragment.resumes);
        assertEquals(activity.get(), fragment.getContainerActivity());

        Disposable subscription = Disposables.empty();
        fragment.cd().add(subscription);
        // Stopping disposes the subscription added while started; the later start and resume call
        // resume() a second time.
        activity.pause().stop();
        assertTrue(subscription.isDisposed());

        activity.start().resume();
        assertEquals(2, fragment.resumes);
    }
}
