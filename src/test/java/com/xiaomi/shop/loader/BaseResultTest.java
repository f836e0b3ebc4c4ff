/*
 * Checks BaseResult.parseError through a BoxHomeItemsLoader.Result. An answer counts as success
 * when its "result" is "ok"; a non-empty "description" becomes the error text. A null answer, an
 * empty object, one without "result", or one whose description is empty all count as errors and
 * fall back to the data_error string.
 */
package com.xiaomi.shop.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.loader.BoxHomeItemsLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a loader result reads the server's verdict from an answer (BaseResult.parseError). */
@RunWith(RobolectricTestRunner.class)
public class BaseResultTest {

    @Test
    public void onlyResultOkIsNoErrorAndADescriptionReplacesTheGenericText() throws Exception {
        String generic = RuntimeEnvironment.getApplication().getString(R.string.data_error);
        BaseResult result = parsed(new JSONObject().put("result", "ok").put("code", 0));
        assertFalse(result.isError());

        result = parsed(new JSONObject().put("result", "error").put("description", "unknown product: 9"));
        assertTrue(result.isError());
        assertEquals("unknown product: 9", result.getErrorDesc());

        // String.valueOf labels each failing case, printing "null" for the null answer.
        for (JSONObject answer : new JSONObject[] { null, new JSONObject(), new JSONObject().put("code", 0),
                new JSONObject().put("result", "error").put("description", "") }) {
            result = parsed(answer);
            assertTrue(String.valueOf(answer), result.isError());
            assertEquals(generic, result.getErrorDesc());
        }
    }

    private static BaseResult parsed(JSONObject answer) {
        // A concrete result whose parseError is called directly, with no loader or request
        // involved.
        BaseResult result = new BoxHomeItemsLoader.Result();
        result.parseError(answer);
        return result;
    }
}
