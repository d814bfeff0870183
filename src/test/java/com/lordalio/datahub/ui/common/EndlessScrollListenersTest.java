/*
 * Checks both endless-scroll listeners the same way. Nothing is asked for while isDataLoading is
 * true, one request with the count loaded so far comes when the end is reached, a repeat at the
 * end asks nothing more, and reset lets it ask again. The anonymous subclasses record each offset
 * in _offsets and read _loading, so the test steers them by flipping that field between scrolls.
 */
package com.lordalio.datahub.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenersTest {
    private final Context _context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<Integer> _offsets = new ArrayList<>();
    private boolean _loading;

    @Test
    public void listAsksForRowsLoadedSoFarOnce() {
        EndlessListViewOnScrollListener listener = new EndlessListViewOnScrollListener() {
            @Override
            public void onLoadMore(int offset, boolean showLoading) {
                _offsets.add(offset);
            }

            @Override
            public boolean isDataLoading() {
                return _loading;
            }
        };
        ListView list = new ListView(_context);
        // The list is shown in a set-up activity so it takes part in layout and its posted work
        // runs.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
        // With the footer the list holds 21 items, the total passed in scroll, yet the expected
        // offset is 20, the rows alone.
        list.addFooterView(new View(_context));
        list.setAdapter(new ArrayAdapter<>(_context, android.R.layout.simple_list_item_1, Collections.nCopies(20, "row")));

        _loading = true;
        scroll(listener, list, 16);
        assertEquals(List.of(), _offsets);
        _loading = false;
        // After a scroll to the top, two scrolls to the end give one request.
        scroll(listener, list, 0);
        scroll(listener, list, 16);
        scroll(listener, list, 16);
        assertEquals(List.of(20), _offsets);
        listener.reset();
        scroll(listener, list, 16);
        assertEquals(List.of(20, 20), _offsets);
    }

    /** The listener checks from the list's message queue, after the layout pass that scrolled. */
    private static void scroll(EndlessListViewOnScrollListener listener, ListView list, int firstVisibleItem) {
        // Five items from firstVisibleItem out of 21; from 16 that reaches the last one.
        listener.onScroll(list, firstVisibleItem, 5, 21);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recyclerAsksForItemsLoadedSoFarOnce() {
        // An array so the anonymous layout manager sees later changes.
        final int[] lastVisible = {3};
        LinearLayoutManager layoutManager = new LinearLayoutManager(_context) {
            @Override
            public int getItemCount() {
                return 10;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible[0];
            }
        };
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int offset, boolean reload) {
                _offsets.add(offset);
            }

            @Override
            public boolean isDataLoading() {
                return _loading;
            }
        };
        RecyclerView recyclerView = new RecyclerView(_context);

        // Position 3 of 10 is not the end, so this scroll asks for nothing.
        listener.onScrolled(recyclerView, 0, 1);
        lastVisible[0] = 9;
        _loading = true;
        listener.onScrolled(recyclerView, 0, 1);
        assertEquals(List.of(), _offsets);
        _loading = false;
        listener.onScrolled(recyclerView, 0, 1);
        listener.onScrolled(recyclerView, 0, 1);
        assertEquals(List.of(10), _offsets);
        listener.reset();
        listener.onScrolled(recyclerView, 0, 1);
        assertEquals(List.of(10, 10), _offsets);
    }
}
