/*
 * Tests PhoneFragment, TvFragment and AccessoryGridView hosted in a bare FragmentActivity.
 * hostFragment adds a fragment to android.R.id.content and settles. The grid test builds its view
 * tree by hand and passes an AccessoryLoader result to updateData through the LoaderManager. The
 * helpers texts, strings and page collect item names under a view, so a whole list is compared as
 * one string. Each test moves remote focus, then checks the highlight, which item names are
 * hidden, and the details screen that ENTER opens.
 */
package com.xiaomi.boxshop.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.boxshop.Host;
import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.Screen;
import com.xiaomi.boxshop.activity.ProductDetailsActivity;
import com.xiaomi.boxshop.loader.AccessoryLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The list screens no activity of the app hosts (phones and TVs, accessories),
 * hosted in a plain FragmentActivity as a caller would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.TV)
public class ListScreensTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void phoneListHighlightsFocusedPhoneAndOpensItsDetails() {
        Host host = hostFragment(new PhoneFragment());
        Activity top = host.top();
        // Names come in layout order. strings renders them as a list, for example "[a, b]".
        List<TextView> names = texts(top.findViewById(R.id.fragment_phone_layout), R.id.phone_item_name);
        assertEquals("[Phone A1 16GB Black, Phone B2]", strings(names));
        View highlight = top.findViewById(R.id.fragment_phone_hl);

        // The first RIGHT puts focus on the first phone's image.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.phone_item_image, host.focus().getId());
        assertEquals(View.VISIBLE, highlight.getVisibility());
        // the highlight draws the focused item's name in place of the item's own
        assertEquals(View.GONE, names.get(0).getVisibility());
        // The second RIGHT moves to the second phone. The first name shows again and the second
        // hides, while the highlight stays visible because it follows focus.
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, names.get(0).getVisibility());
        assertEquals(View.GONE, names.get(1).getVisibility());
        assertEquals(View.VISIBLE, highlight.getVisibility());

        // ENTER opens details for the focused phone, the second one.
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof ProductDetailsActivity);
        assertEquals("Phone B2", text(host.top(), R.id.phone_detail_title));
    }

    @Test
    public void tvListHighlightsFocusedTvAndOpensItsDetails() {
        Host host = hostFragment(new TvFragment());
        Activity top = host.top();
        List<TextView> names = texts(top.findViewById(R.id.fragment_tv_layout), R.id.tv_item_name);
        assertEquals("[TV 47-inch]", strings(names));

        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, top.findViewById(R.id.fragment_tv_hl).getVisibility());
        assertEquals(View.GONE, names.get(0).getVisibility());
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof ProductDetailsActivity);
        // The details screen uses phone_detail_title for TVs too.
        assertEquals("TV 47-inch", text(host.top(), R.id.phone_detail_title));
    }

    @Test
    public void accessoryGridTurnsPagesWithHighlightAndOpensProductDetails() {
        Host host = Host.start(new Intent(mApp, FragmentActivity.class));
        final FragmentActivity activity = (FragmentActivity) host.top();
        final AccessoryGridView grid = new AccessoryGridView(activity, null);
        AccessoryHLView highlight = new AccessoryHLView(activity, null);
        // One row of three cells per page. The four accessories shown here make a first page of
        // three and a last page of one.
        grid.setGridSize(1, 3);
        // The grid moves the highlight. Added after the grid, the highlight draws on top of it.
        grid.setHighlightView(highlight);
        FrameLayout root = new FrameLayout(activity);
        root.addView(grid);
        root.addView(highlight);
        activity.setContentView(root);
        // Loader id 0. The callbacks only pass the loaded list to the grid, and reset does
        // nothing.
        activity.getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<AccessoryLoader.Result>() {
            @Override
            public Loader<AccessoryLoader.Result> onCreateLoader(int id, Bundle args) {
                return new AccessoryLoader(activity);
            }

            @Override
            public void onLoadFinished(Loader<AccessoryLoader.Result> loader, AccessoryLoader.Result result) {
                grid.updateData(result.mAccessoryInfos);
            }

            @Override
            public void onLoaderReset(Loader<AccessoryLoader.Result> loader) {
            }
        });
        // settle runs the loader and delivers onLoadFinished on the main looper.
        host.settle();
        assertEquals("[Bluetooth Remote, HDMI Cable 1.5m, Game Controller Black]", strings(page(grid)));

        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, highlight.getVisibility());
        // the last page holds the rest of the box's accessories (not the phone case)
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("[Game Controller White]", strings(page(grid)));
        assertEquals(View.VISIBLE, highlight.getVisibility());
        // The focused cell is scaled to about 1.087, within 0.001.
        assertEquals(1.087f, host.focus().getScaleX(), 0.001f);
        host.press(KeyEvent.KEYCODE_ENTER);
        assertTrue(host.top() instanceof ProductDetailsActivity);
        assertEquals("Game Controller White", text(host.top(), R.id.product_detail_title));
    }

    /** A caller's screen holding the fragment. */
    private Host hostFragment(Fragment fragment) {
        // A plain FragmentActivity has no layout of its own, so the fragment goes into
        // android.R.id.content. settle lets the commit run, because commit does not run at once.
        Host host = Host.start(new Intent(mApp, FragmentActivity.class));
        ((FragmentActivity) host.top()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commit();
        host.settle();
        return host;
    }

    /** The names on the grid's page showing now. */
    private static List<TextView> page(ViewGroup grid) {
        // Expects the grid's pages as children, with the one showing last.
        return texts(grid.getChildAt(grid.getChildCount() - 1), R.id.accessory_name);
    }

    /** The shown views of that id under view, in order. */
    private static List<TextView> texts(View view, int id) {
        List<TextView> found = new ArrayList<TextView>();
        // A matching view is added whatever its visibility, so a name hidden by the highlight is
        // still listed. Only groups that are not VISIBLE are skipped, which drops hidden pages and
        // cells.
        if (view.getId() == id) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    private static String strings(List<TextView> views) {
        // ArrayList.toString gives the "[a, b, c]" form that the assertions compare.
        List<CharSequence> texts = new ArrayList<CharSequence>();
        for (TextView view : views) {
            texts.add(view.getText());
        }
        return texts.toString();
    }

    private static String text(Activity activity, int id) {
        // Same as BoxProductTest.text, but takes an Activity instead of a Host.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
