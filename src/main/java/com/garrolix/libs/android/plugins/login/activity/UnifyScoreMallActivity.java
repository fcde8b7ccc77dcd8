/*
 * Lists the goods that PayManager loads under the "MALL" key in a two-column grid, with each card
 * showing a title, body, stock state, money price and score price. onActivityCreated sets up the
 * grid, its spacing decoration and the adapter, then requests the goods. handleProducts pushes the
 * result into the adapter on the UI thread. Tapping a card or its support view calls openCart,
 * which sends logged-out users to the login screen and otherwise opens UnifyScoreMallCartActivity
 * with the goods id.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.List;

import unnamed.Analytics;
import unnamed.BaseRecyclerAdapter;
import unnamed.ColorIds;
import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.Goods;
import unnamed.ItemViewHolder;
import unnamed.LayoutIds;
import unnamed.PayManager;
import unnamed.R2;
import unnamed.AccountManager;
import unnamed.StringUtils;
import unnamed.ViewIds;

public class UnifyScoreMallActivity extends BaseActivity {

    public ViewGroup container = null;
    public RecyclerView recyclerView = null;
    public TextView cartIcon = null;
    public BaseRecyclerAdapter adapter = null;

    public final boolean onCartTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits, so multi-touch events compare correctly. The
        // icon dims to 0.3 when the finger lifts and is fully opaque for every other action.
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP) {
            cartIcon.setAlpha(0.3f);
        } else {
            cartIcon.setAlpha(1f);
        }
        return false;
    }

    public final void updateAdapter(List<Goods> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public final void openCart(Goods goods) {
        // Opening the cart needs a logged-in profile; otherwise only the login screen is opened.
        if (getApp().getConsent() == null) {
            AccountManager.getInstance().openLoginActivity(this);
            return;
        }

        Intent it = new Intent(this, UnifyScoreMallCartActivity.class);
        // The cart screen receives only the goods id, under the key "KGI".
        it.putExtra("KGI", goods.getId());
        startActivity(it);
    }

    public final void handleProducts(boolean b, List<Goods> goodsList) {
        hideProgressDialog();

        // Unlike the two score list screens, a failed load only shows an error and keeps this
        // screen open with its current grid.
        if (!b) {
            toastError(R2.load_failed);
            return;
        }

        runOnSafeUiThread(() -> {
            updateAdapter(goodsList);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutIds.unify_score_mall_activity);
        initToolbar();

        setTitle(R2.score_mall_title);

        this.container = getView(ViewIds.root_view);
        this.cartIcon = getView(ViewIds.tv_cart_icon);
        this.recyclerView = getView(ViewIds.rclv_data_list);

        // 设置 RecyclerView 为网格布局：每行 2 个
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        // 添加网格间距
        int spacingDp = getResources().getDimensionPixelSize(DimenIds.grid_spacing);
        recyclerView.addItemDecoration(new SpacingDecoration(spacingDp));

        // 添加 adapter (viewType==1)
        this.adapter = new BaseRecyclerAdapter<Goods>() {
            @Override
            public void bindView(ItemViewHolder holder, Goods item, int position, int viewType) {
                if (viewType == 1) {
                    TextView tv_price = holder.findView(ViewIds.tv_price);
                    TextView tv_original_price = holder.findView(ViewIds.tv_original_price);
                    View support_view = holder.findView(ViewIds.support_view);

                    tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // setFlags replaces the paint's flags, so this call leaves the price text both
                    // struck through and anti-aliased.
                    tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                    ImageView goods_poster = holder.findView(ViewIds.iv_goods_poster);
                    goods_poster.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    int stock = item.getStock();
                    // More than 10 units shows the in-stock text; 10 or fewer, including zero,
                    // shows the low-stock text in the warning colour.
                    if (stock > 10) {
                        tv_original_price.setText(getString(R2.in_stock));
                        tv_original_price.setTextColor(getResources().getColor(ColorIds.text_secondary));
                    } else {
                        tv_original_price.setText(getString(R2.low_stock));
                        tv_original_price.setTextColor(getResources().getColor(ColorIds.text_warning));
                    }

                    // 设置文本
                    holder.setText(ViewIds.tv_goods_title, item.getTitle());
                    holder.setText(ViewIds.tv_body, item.getBody());
                    // Price is held in hundredths and shown with two decimals, so 1250 displays as
                    // 12.50 after the price prefix.
                    holder.setText(ViewIds.tv_price, getString(R2.price_prefix) + StringUtils.format("%.2f", item.getPrice() / 100.0));
                    holder.setText(ViewIds.tv_change, getString(R2.score_price_format, item.getScorePrice()));

                    // 加载图片（如果有）
                    String posterUrl = item.getPoster();
                    // An empty poster URL falls back to the bundled default image, so every card
                    // gets some poster.
                    if (StringUtils.isNotEmpty(posterUrl)) {
                        holder.setImageUrl(ViewIds.iv_goods_poster, item.getPoster());
                    } else {
                        holder.setImageResource(ViewIds.iv_goods_poster, DrawableIds.default_poster);
                    }

                    // 点击打开购物车
                    support_view.setOnClickListener(v -> onCartItemSelected(UnifyScoreMallActivity.this, item));

                    // 整个 item 点击同样打开购物车
                    View itemView = holder.itemView;
                    itemView.setOnClickListener(v -> onCartItemSelected(UnifyScoreMallActivity.this, item));
                }
            }

            private void onCartItemSelected(UnifyScoreMallActivity activity, Goods item) {
                activity.openCart(item);
            }
        };
        // Type 1 is the only layout registered here and the only type that bindView fills.
        this.adapter.addItemType(1, LayoutIds.unify_item_layout_09); // 注册 viewType=1 的布局
        this.recyclerView.setAdapter(adapter);

        // 加载数据
        PayManager pm = PayManager.getInstance();
        pm.loadGoods(getApp(), getApp().getAppId(), "MALL", (b, datas) -> handleProducts(b, datas));

        // The cart icon starts hidden and half transparent; its touch listener only changes its
        // alpha.
        this.cartIcon.setVisibility(View.GONE);
        this.cartIcon.setAlpha(0.5f);
        this.cartIcon.setOnTouchListener((v, event) -> onCartTouch(v, event));

        Analytics.getInstance().onEvent(app, "score_mall");
    }

    // 网格间距装饰器
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Offset in pixels applied to the left and bottom edges of grid cells.
         */
        public int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each cell gets spacing on its left and bottom, and cells at even positions, the
            // first column of this two-span grid, lose the left offset. Positions 0 and 2 get a
            // left offset of 0, while positions 1 and 3 get the full spacing.
            outRect.left = spacing;
            outRect.bottom = spacing;
            // 第一列（偶数位置）左侧不留间距
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = 0;
            }
        }
    }
}
