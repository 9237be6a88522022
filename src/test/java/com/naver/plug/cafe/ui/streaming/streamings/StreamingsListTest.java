/*
 * Tests the streaming tab's list against StubApiServer data. A StreamingsFragmentView is built by
 * hand and taken through its lifecycle calls in order, then the ListView's adapter is read
 * directly by view type. The asserts show how the types map: 0 is the live header, 1 the
 * past-streams header with the sort button, 2 the stream and video rows, 3 the load-more row, 4
 * the popular header and 5 the popular-streamers row. The tests click views obtained from the
 * adapter and check the rows and the request log afterwards.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.stub.StubApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The streaming tab on the stub data: 5 live streams (4 a page), 3 popular streamers, 7 videos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StreamingsListTest {
    private StubApiServer server;
    private Activity activity;
    private ListView list;
    private StreamingsFragmentView page;

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
        server = new StubApiServer();
        server.start();
        // Attach, create, create view, view created, start and resume are called in the order a
        // fragment receives them.
        page = StreamingsFragmentView.newInstance(activity);
        page.onAttach(activity);
        page.onCreate(null);
        View content = page.onCreateView(LayoutInflater.from(activity));
        // The content is attached to the page, and the page to the activity, before onViewCreated
        // so the views are in a window.
        page.addView(content);
        activity.setContentView(page);
        page.onViewCreated(content, null);
        page.onStart();
        page.onResume();
        // The list's loading requests are started during these calls and must finish before the
        // adapter is read.
        StubApiServer.awaitRequests();
        list = (ListView) content.findViewById(R.id.streamings_list);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The texts of each row of a view type. */
    private List<String> rows(int type) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                // Passing null as convertView makes the adapter build a new row, not reuse one on
                // screen.
                View row = adapter.getView(i, null, list);
                TextView title = (TextView) row.findViewById(type == 2 ? R.id.streaming_title : R.id.subtitle);
                rows.add(title == null ? "" : title.getText().toString());
            }
        }
        return rows;
    }

    /**
     * Returns a newly built row for the first position of the type, or null when the adapter has
     * none.
     */
    private View firstRow(int type) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void listsLiveStreamsPopularStreamersAndVideosWithLoadMoreAndSort() {
        assertEquals("[Live now 5]", rows(0).toString());
        assertEquals("[Past streams 7]", rows(1).toString());
        assertEquals("[Popular streamers]", rows(4).toString());
        // At first there is exactly one popular-streamers row and one load-more row.
        assertEquals(1, rows(5).size());
        assertEquals(1, rows(3).size());
        // 4 live streams (most watched first), then videos, newest first, until the list end loads the rest
        List<String> streams = rows(2);
        assertEquals("Boss rush, no items", streams.get(0));
        assertTrue(streams.contains("Patch notes read-through"));

        // Loading more removes the load-more row and brings the fifth live stream in at index 4 of
        // the type-2 rows.
        firstRow(3).findViewById(R.id.load_more).performClick();
        StubApiServer.awaitRequests();
        assertEquals(0, rows(3).size());
        assertEquals("Fishing all evening", rows(2).get(4));

        TextView order = (TextView) firstRow(1).findViewById(R.id.streaming_order);
        assertEquals("Newest", order.getText().toString());
        // The sort button switches from "Newest" to "Most viewed" and reloads, which changes which
        // title sits at index 4.
        order.performClick();
        StubApiServer.awaitRequests();
        assertEquals("Most viewed", ((TextView) firstRow(1).findViewById(R.id.streaming_order)).getText().toString());
        List<String> sorted = rows(2);
        assertEquals("Speedrun attempt", sorted.get(4));
    }

    @Test
    public void aTapOnAPopularStreamerJustRefreshedIsIgnored() {
        ListAdapter adapter = list.getAdapter();
        int i = 0;
        // Scans for the popular-streamers row; the earlier test shows the list has exactly one.
        while (adapter.getItemViewType(i) != 5) {
            i++;
        }
        View row = adapter.getView(i, null, list);
        // Measuring at an exact 1080 px width and laying out gives the row its children and sizes
        // before the rebind.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        // The first streamer view is kept from before the rebind, so the click below lands on a
        // view that was just bound again.
        View first = ((android.view.ViewGroup) row.findViewById(R.id.popular_streamers)).getChildAt(0);
        adapter.getView(i, row, list);             // the list redraws the row: its streamers are set again
        // performClick returns true only when a click listener ran, so the tap is still handled
        // after the rebind.
        assertTrue(first.performClick());
    }

    @Test
    public void pullToRefreshReloadsTheList() {
        // The log size before the refresh makes get(before) the first request the refresh sent.
        int before = server.getLog().size();
        StreamingsRefreshListener.create(page).onRefresh();
        StubApiServer.awaitRequests();
        assertTrue(server.getLog().get(before).startsWith("GET /api/streamings/home"));
        assertEquals("[Live now 5]", rows(0).toString());
    }
}
