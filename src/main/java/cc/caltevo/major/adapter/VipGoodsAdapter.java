/*
 * Renders a list of membership offers, one card per Goods, in a RecyclerView. The holder looks up
 * its views once, and bind then fills them from the item at that position. bind takes the first
 * Sku's discount price and turns it into a monthly figure. It splits that figure at the decimal
 * point into two text views and shows the undivided price as the total. It also loads the first
 * tag's image with Glide and forwards card taps to an optional listener. setGoods only stores the
 * list reference, so nothing redraws until the adapter is notified through the usual RecyclerView
 * calls.
 */
package cc.caltevo.major.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.common.util.PriceFormatter;
import cc.caltevo.major.entity.Goods;
import cc.caltevo.major.entity.GoodsTag;
import cc.caltevo.major.entity.Sku;

import com.bumptech.glide.Glide;

import java.util.List;

public class VipGoodsAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * Receives the holder's adapter position at tap time and the Goods that was bound to that
     * card.
     */
    public interface OnGoodsClickListener {
        void onGoodsClick(int position, Goods goods);
    }

    public void setListener(OnGoodsClickListener listener) {
        this.listener = listener;
    }

    private OnGoodsClickListener listener;

    /**
     * Stays null until setGoods is called; getItemCount reports 0 in that state.
     */
    private List<Goods> goods;

    public VipGoodsAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up on the next bind.
     */
    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    class VipGoodsViewHolder extends RecyclerView.ViewHolder {
        private TextView currencyText;
        private TextView proPriceText;
        private TextView endPriceText;
        private ImageView goodsImage;
        private TextView nameText;
        private TextView totalText;
        private TextView descText;
        private View itemLayout;

        public VipGoodsViewHolder(View view) {
            super(view);

            currencyText = (TextView) view.findViewById(R.id.id_price_currency_code);
            proPriceText = (TextView) view.findViewById(R.id.id_goods_price_pro);
            endPriceText = (TextView) view.findViewById(R.id.id_goods_price_end);
            goodsImage = (ImageView) view.findViewById(R.id.id_iv_goods);
            nameText = (TextView) view.findViewById(R.id.id_tv_goods_name);
            descText = (TextView) view.findViewById(R.id.id_tv_vip_goods_desc);
            totalText = (TextView) view.findViewById(R.id.id_tv_total_price);
            itemLayout = view.findViewById(R.id.id_item_vip_goods);
        }
    }

    @Override
    public VipGoodsViewHolder onCreateViewHolder(ViewGroup vg, int vt) {
        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_vip_goods, null);
        return new VipGoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((VipGoodsViewHolder) holder, position);
    }

    /**
     * The price views are filled only when the goods has at least one sku, and only its first sku
     * is used.
     */
    public void bind(final VipGoodsViewHolder holder, int pos) {
        final Goods g = goods.get(pos);
        holder.nameText.setText(g.getName());
        holder.descText.setText(g.getDesc());
        holder.currencyText.setText(g.getPriceCurrencyCode());
        if (g.getSkues() != null && g.getSkues().size() > 0) {
            Sku sku = g.getSkues().get(0);
            String month = sku.getDiscountPrice().trim();//discountPrice是包含周期的折后价格
            double mn = PriceFormatter.parsePrice(month);
            // The name must match one of the exact strings here. Any other name keeps the discount
            // price as the monthly figure. For example, "1 Year" with a parsed price of 119.88
            // gives 119.88 / 12 = 9.99 before formatting.
            if (!g.getName().equals("1 Month")) {//像1 Month这样的把discountPrice直接显示出来就是一个月的费用，
                // 而像6 Months、1 Year的就要除以月份数才能得出一个月的费用
                if (g.getName().equals("6 Months")) {
                    month = PriceFormatter.formatPrice(mn / 6);
                } else if (g.getName().equals("1 Year")) {
                    month = PriceFormatter.formatPrice(mn / 12);
                }
            }
            // sbl receives the part before the dot and sbr receives the dot and everything after
            // it.
            StringBuilder sbl = new StringBuilder();
            StringBuilder sbr = new StringBuilder();
            splitPrice(month, sbl, sbr);
            holder.proPriceText.setText(sbl.toString());
            // When the price has no dot, sbr stays empty and this view shows only "/mon".
            holder.endPriceText.setText(sbr.toString() + "/mon");
            // The total always uses the sku's raw discount price prefixed by the currency code,
            // not the divided monthly value.
            holder.totalText.setText("Total " + g.getPriceCurrencyCode() + sku.getDiscountPrice());
        }

        // Only the first tag is used. A list holding a null first tag leaves the image view
        // unchanged.
        if (g.getTags() != null && g.getTags().size() > 0) {
            GoodsTag tag = g.getTags().get(0);
            if (tag != null) {
                holder.goodsImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(tag.getTitleImageUrl()).into(holder.goodsImage);
            }
        } else {
            holder.goodsImage.setVisibility(View.INVISIBLE);
        }

        // The listener field is read when the tap happens, so a listener set after binding is
        // still called.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGoodsClick(holder.getAdapterPosition(), g);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return goods != null ? goods.size() : 0;
    }

    /**
     * The price is split at the first dot, for example "9.99" gives "9" and ".99". A string with
     * no dot goes entirely to left, and a null price appends nothing.
     */
    private void splitPrice(String price, StringBuilder left, StringBuilder right) {
        if (price != null) {
            if (price.contains(".")) {
                int len = price.indexOf(".");
                left.append(price.substring(0, len));
                right.append(price.substring(len, price.length()));
            } else {
                left.append(price);
            }
        }
    }
}
