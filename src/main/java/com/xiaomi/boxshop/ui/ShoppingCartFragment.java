/*
 * Shows the shopping cart and lets the user check out, delete a line or change a quantity. A
 * loader fetches the cart, and onLoadFinished fills the count, total, promotion text and the grid
 * of product lines. Deletions and quantity edits are sent as JSON to ShopIntentService.
 * onServiceCompleted handles the same two action strings: on success it reloads the cart and
 * updates the activity's count, and on failure it toasts the reply's description. The static
 * needRefresh flag is shared by every instance. It is set when checkout starts or a reload is
 * requested before a loader exists, and it makes the next onLoadFinished drop its data and force
 * one fresh load.
 */
package com.xiaomi.boxshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.boxshop.R;
import com.xiaomi.boxshop.activity.CheckoutActivity;
import com.xiaomi.boxshop.activity.MainActivity;
import com.xiaomi.shop.ShopIntentService;
import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.ShoppingLoader;
import com.xiaomi.shop.model.ShoppingCartListInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ShoppingLoader.Result> {

    private static final int SHOPPING_LOADER = 0;
    private View mCheckoutView;
    private TextView mNum, mActs, mPayment;
    private ShoppingCartGridView mGridView;
    private EmptyLoadingView mLoadingView;
    /**
     * Starts true, so checkout clicks do nothing until a load reports a nonzero total.
     */
    private boolean mIsCartEmpty = true;
    /**
     * Static, so it outlives any one fragment instance; while true, the next delivered result is
     * discarded in favour of a forced reload.
     */
    public static boolean needRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shopping_cart, null);
        mCheckoutView = v.findViewById(R.id.checkout_view);
        mNum = (TextView)v.findViewById(R.id.shopping_num);
        mPayment = (TextView)v.findViewById(R.id.payment);
        mActs = (TextView)v.findViewById(R.id.acts);
        mGridView = (ShoppingCartGridView)v.findViewById(R.id.grid_view);
        mGridView.setFragment(this);
        mGridView.setGridSize(1, 4);
        mLoadingView = (EmptyLoadingView)v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCheckoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsCartEmpty) {
                    getActivity().startActivity(new Intent(getActivity(), CheckoutActivity.class));
                    // Marks the cart for reload, so the next result the loader delivers is thrown
                    // away and fetched again.
                    needRefresh = true;
                }
            }
        });
        // The loader belongs to the activity's LoaderManager, so onCreateLoader runs only when no
        // loader with this id exists yet; otherwise the existing one is reused and reconnected to
        // this fragment.
        getActivity().getSupportLoaderManager().initLoader(SHOPPING_LOADER, null, this);
    }

    public void clear() {
        if (mGridView != null)
            mGridView.clear();
    }

    @Override
    public Loader<ShoppingLoader.Result> onCreateLoader(int id, Bundle args) {
        BaseLoader cartLoader = null;
        if (id == SHOPPING_LOADER) {
            // Keeps the loader in mLoader so onServiceCompleted can force a reload later; the
            // loading view receives the loader's progress.
            mLoader = cartLoader = new ShoppingLoader(getActivity(), null);
            cartLoader.setProgressNotifiable(mLoadingView);
        }
        // Any id other than SHOPPING_LOADER yields null.
        return cartLoader;
    }

    @Override
    public void onLoadFinished(Loader<ShoppingLoader.Result> loader, ShoppingLoader.Result data) {
        // getString and the views need an attached fragment, so results that arrive after
        // detaching are ignored.
        if (!isAdded()) {
            return;
        }
        // The flag is cleared before forceLoad so the reloaded result is shown, not discarded
        // again in a loop.
        if (needRefresh) {
            needRefresh = false;
            loader.forceLoad();
            return;
        }
        if (data.mInfo != null) {
            mNum.setText(getString(R.string.num_template, data.mInfo.getCount()));
            // A missing or empty total becomes "0", and emptiness is only an exact string match:
            // "0" counts as empty, "0.00" does not.
            String total = TextUtils.isEmpty(data.mInfo.getTotal()) ? "0" : data.mInfo.getTotal();
            mIsCartEmpty = total.equals("0");
            mPayment.setText(getString(R.string.price_only_template, total));
            StringBuffer actSb = new StringBuffer();
            ArrayList<ShoppingCartListInfo.Item.CartListNode> items = new ArrayList<ShoppingCartListInfo.Item.CartListNode>();
            for (ShoppingCartListInfo.Item item : data.mInfo.getItems()) {
                // Type 3 nodes are product lines for the grid, and type 6 nodes are promotion
                // texts joined with "。" (two texts A and B give "A。B。"). All other types are
                // skipped.
                switch (item.getType()) {
                    case 3:
                        items.add((ShoppingCartListInfo.Item.CartListNode)item.getNode());
                        break;
                    case 6:
                        actSb.append(((ShoppingCartListInfo.Item.ActNode)item.getNode()).info).append("。");
                        break;
                }
            }
            // The promotion line is hidden when no type 6 node was present.
            if (actSb.length() > 0) {
                mActs.setVisibility(View.VISIBLE);
                mActs.setText(getString(R.string.acts_template, actSb.toString()));
            } else {
                mActs.setVisibility(View.GONE);
            }
            mGridView.updateData(items);
        } else {
            // With no cart info, the cart counts as empty, but the previously shown views are left
            // as they were.
            mIsCartEmpty = true;
        }
    }

    @Override
    public void onLoaderReset(Loader<ShoppingLoader.Result> loader) {
    }

    public void delShoppingCart(String id) {
        // let focus back to checkout view
        mCheckoutView.requestFocus();
        ((MainActivity) getActivity()).registerDelAction();

        Intent intent = new Intent(getActivity(), ShopIntentService.class);
        intent.setAction("com.xiaomi.shop.action_delete_cartitem");
        JSONObject json = new JSONObject();
        try {
            json.put("itemId", id);
            intent.putExtra("com.xiaomi.shop.extra_submit_json", json.toString());
            getActivity().startService(intent);
        } catch (JSONException e) {
            // On a JSON error the service is not started and the error is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Sends the new quantity as "consumption" along with "itemId", using the edit action.
     */
    public void changeBuyNum(String id, int num) {
        ((MainActivity)getActivity()).registerEditNumAction();
        Intent intent = new Intent(getActivity(), ShopIntentService.class);
        intent.setAction("com.xiaomi.shop.action_edit_consumption");
        JSONObject json = new JSONObject();
        try {
            json.put("itemId", id);
            json.put("consumption", num);
            intent.putExtra("com.xiaomi.shop.extra_submit_json", json.toString());
            getActivity().startService(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service's reply JSON is read from the same extra key that carried the request.
     */
    public void onServiceCompleted(String actiion, Intent intent) {
        if ("com.xiaomi.shop.action_delete_cartitem".equals(actiion)) {
            if (!isAdded()) {
                return;
            }
            String json = intent.getStringExtra("com.xiaomi.shop.extra_submit_json");
            if (json == null) {
                ToastUtil.show(getActivity(), R.string.data_error);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                ToastUtil.show(getActivity(), R.string.data_error);
            }

            // A parse failure has already been toasted in the catch, so nothing more is done here.
            if (jsonObj == null) {
                return;
            }

            boolean isSuc = Tags.isJSONResultOK(jsonObj);

            // On failure the server's description is shown; optString gives an empty string if the
            // field is absent.
            if (!isSuc) {
                String description = jsonObj.optString("description");
                ToastUtil.show(getActivity(), description);
            } else {
                // When no loader exists yet, initLoader creates one, and needRefresh makes its
                // first delivery trigger one more forced load.
                if (mLoader == null) {
                    needRefresh = true;
                    getActivity().getSupportLoaderManager().initLoader(SHOPPING_LOADER, null, this);
                } else {
                    mLoader.forceLoad();
                }
                ((MainActivity) getActivity()).updateShoppingCount();
            }
        } else if ("com.xiaomi.shop.action_edit_consumption".equals(actiion)) {
            // Same handling as the delete branch, applied to the quantity edit reply.
            if (!isAdded()) {
                return;
            }
            String json = intent.getStringExtra("com.xiaomi.shop.extra_submit_json");
            if (json == null) {
                ToastUtil.show(getActivity(), R.string.data_error);
                return;
            }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                ToastUtil.show(getActivity(), R.string.data_error);
            }

            if (jsonObj == null) {
                return;
            }

            boolean isSuc = Tags.isJSONResultOK(jsonObj);

            if (!isSuc) {
                String description = jsonObj.optString("description");
                ToastUtil.show(getActivity(), description);
            } else {
                if (mLoader == null) {
                    needRefresh = true;
                    getActivity().getSupportLoaderManager().initLoader(SHOPPING_LOADER, null, this);
                } else {
                    mLoader.forceLoad();
                }
                ((MainActivity) getActivity()).updateShoppingCount();
            }
        }
    }
}
