package com.xiaomi.boxshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.boxshop.Host;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.Screen;
import com.xiaomi.boxshop.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen's title bar under the remote: focus on a tab shows its page under the sliding
 * highlight; DOWN or a click moves into the page, where the tab only stays marked (activated).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.TV)
public class MainTitleViewTest {
    private Host mHost;
    private MainFragment mMain;
    /** The sliding highlight (Hot and Cart tabs) and the wide one (Mi tab), added before the tabs. */
    private View mHighlight;
    private View mHighlightW;

    private void launch() {
        mHost = Host.launch();
        mMain = ((MainActivity) mHost.top()).mainFragment;
        // The two highlights are the bar's children 0 and 1 because they are added before the
        // tabs. Changing that order breaks these indexes.
        mHighlight = mMain.titleBar.getChildAt(0);
        mHighlightW = mMain.titleBar.getChildAt(1);
    }

    @Test
    public void focusingATabShowsItsPageUnderTheHighlight() {
        launch();
        assertShown(0);
        assertEquals(View.VISIBLE, mHighlight.getVisibility());
        // The x position is compared exactly (delta 0) against the truncated dimension.
        assertEquals(dimen(R.dimen.title_bar_hl_x_hot), mHighlight.getX(), 0);

        // The Mi tab uses the wide highlight, and the sliding one is hidden meanwhile.
        mHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertShown(1);
        assertEquals(View.GONE, mHighlight.getVisibility());
        assertEquals(View.VISIBLE, mHighlightW.getVisibility());

        mHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertShown(2);
        assertEquals(View.VISIBLE, mHighlight.getVisibility());
        assertEquals(View.GONE, mHighlightW.getVisibility());
        assertEquals(dimen(R.dimen.title_bar_hl_x_shopping), mHighlight.getX(), 0);

        mHost.press(KeyEvent.KEYCODE_DPAD_LEFT);
        mHost.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertShown(0);
        assertEquals(dimen(R.dimen.title_bar_hl_x_hot), mHighlight.getX(), 0);
    }

    @Test
    public void downOrAClickMovesIntoThePageAndAPageChangeThereMarksItsTab() {
        launch();
        mHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertInPage(0);
        mHost.press(KeyEvent.KEYCODE_DPAD_UP);
        assertShown(0);
        // Back on the bar, the tab has focus but is not marked.
        assertFalse(mMain.titleBar.getItems()[0].isActivated());

        mHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        mHost.press(KeyEvent.KEYCODE_ENTER);
        assertInPage(1);

        // in the cart page LEFT turns the pager to the Mi page while the bar has no focus
        mHost.press(KeyEvent.KEYCODE_DPAD_UP);
        // RIGHT goes from Mi to Cart, and DOWN enters the cart page.
        mHost.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        mHost.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertInPage(2);
        mHost.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertInPage(1);
    }

    /** The tab at position has focus and its page shows. */
    private void assertShown(int position) {
        assertEquals(position, mMain.viewPager.getCurrentItem());
        assertTrue(mMain.titleBar.getItems()[position].isFocused());
    }

    /** Focus is inside the page at position; only its tab is marked and no highlight shows. */
    private void assertInPage(int position) {
        assertEquals(position, mMain.viewPager.getCurrentItem());
        View page = mMain.mAdapter.getFragmentByPosition(position).getView();
        View focus = mHost.focus();
        // Walk up through the parents until the page or the root is reached. A null result means
        // focus is outside the page.
        while (focus != null && focus != page) {
            focus = focus.getParent() instanceof View ? (View) focus.getParent() : null;
        }
        assertTrue("focus outside page " + position + ": " + mHost.describe(), focus == page);
        View[] tabs = mMain.titleBar.getItems();
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab, the one at position, is activated, and no tab holds focus.
            assertEquals(i == position, tabs[i].isActivated());
            assertFalse(tabs[i].hasFocus());
        }
        assertEquals(View.GONE, mHighlight.getVisibility());
        assertEquals(View.GONE, mHighlightW.getVisibility());
    }

    private float dimen(int id) {
        // The value is truncated to whole pixels. The assertions compare getX against this
        // truncated value with delta 0.
        return (int) mHost.top().getResources().getDimension(id);
    }
}
