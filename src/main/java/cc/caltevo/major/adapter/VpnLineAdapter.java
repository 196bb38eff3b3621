/*
 * Renders a flat list of GroupLine rows in which each row is either a group header or a single
 * server line, chosen by isClientParentZ. Header rows show the group name, description, icon and
 * an expand arrow. The auto-select group has its own layout path and a check mark driven by a
 * stored preference. Line rows show the English line name, a check mark comparing the row with the
 * saved current line, a VIP badge from the line's mode and a signal icon. The signal icon comes
 * from the test-speed text and the line's signal rank relative to the list size. All taps are
 * forwarded to an optional OnLineClickListener. The list passed to the constructor is held by
 * reference, so expanding or collapsing is done by the caller editing it and notifying the
 * adapter.
 */
package cc.caltevo.major.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.common.util.AppConstants;
import cc.caltevo.major.common.util.DeviceInfo;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.entity.GroupLine;
import cc.caltevo.major.entity.VpnLine;
import cc.caltevo.major.entity.VpnLineName;

import com.bumptech.glide.Glide;

import java.util.List;

public class VpnLineAdapter extends RecyclerView.Adapter {
    private static final String TAG = VpnLineAdapter.class.getSimpleName();
    /**
     * The constructor's list itself, shared with the caller. getItemCount and updateSignal both
     * depend on its current size.
     */
    private List<GroupLine> lines;
    private Context context;

    class VpnLineViewHolder extends RecyclerView.ViewHolder {
        private View titleLayout;
        private TextView groupNameText;
        private TextView groupDescText;
        private ImageView groupImage;

        private View contentLayout;
        private TextView lineNameText;
        private ImageView vipImage;
        private ImageView signalImage;
        private View pingProgress;
        private ImageView checkedImage;

        private View switchLayout;
        private ImageView expandArrow;

        /**
         * One holder carries the views for both row kinds, and bind hides whichever part the row
         * does not use.
         */
        VpnLineViewHolder(View v) {
            super(v);
            //title item
            titleLayout = v.findViewById(R.id.id_item_rl_line_title);
            contentLayout = v.findViewById(R.id.id_item_rl_line_content);
            groupNameText = (TextView) v.findViewById(R.id.id_tv_group_name);
            groupDescText = (TextView) v.findViewById(R.id.id_tv_group_desc);
            groupImage = (ImageView) v.findViewById(R.id.id_group_img);
            switchLayout = v.findViewById(R.id.id_rl_group_switch);
            expandArrow = (ImageView) v.findViewById(R.id.id_iv_expand_arrow);
            //content item
            lineNameText = (TextView) v.findViewById(R.id.id_tv_line_name);
            signalImage = (ImageView) v.findViewById(R.id.id_iv_line_signal);
            pingProgress = v.findViewById(R.id.id_progress_ping);
            checkedImage = (ImageView) v.findViewById(R.id.id_iv_line_checked);
            vipImage = (ImageView) v.findViewById(R.id.id_iv_is_vip);
        }
    }

    /**
     * onLineClick is always called with a null view. The position arguments are the bind-time
     * position captured in bind.
     */
    public interface OnLineClickListener {
        void onLineClick(View v, int childPos, VpnLine line);
        void onGroupClick(GroupLine gl, int pos);
        void onAutoGroupClick(GroupLine gl, int pos);
    }

    private OnLineClickListener listener;

    public void setOnLineClickListener(OnLineClickListener listener) {
        this.listener = listener;
    }

    public VpnLineAdapter(Context ctx, List<GroupLine> lines) {
        this.context = ctx;
        this.lines = lines;

    }

    @Override
    public VpnLineViewHolder onCreateViewHolder(ViewGroup vg, int vt) {
        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.layout_item_line, null);
        return new VpnLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bind((VpnLineViewHolder) holder, pos);
    }

    /**
     * The row is read at holder.getAdapterPosition(), while click callbacks receive the pos value
     * captured when binding.
     */
    public void bind(final VpnLineViewHolder holder, final int pos) {
        final GroupLine gl = this.lines.get(holder.getAdapterPosition());
        // isClientParentZ false marks a line row, so the header layout is hidden and the content
        // layout is shown.
        if (!gl.isClientParentZ()) {//child
            holder.titleLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            // Uses the first name whose language is "en", compared without case. If no entry
            // matches, this bind does not set the text.
            for (VpnLineName lineName : gl.getClientLineZ().getLineName()) {
                if ("en".equalsIgnoreCase(lineName.getLanguage())) {
                    holder.lineNameText.setText(lineName.getName());
                    break;
                }
            }

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLineClick(null, pos, gl.getClientLineZ());
                    }
                }
            });
            //是否是自动的，与自动选择比
            String groupName = PrefsUtil.getString(context, "KEY_AUTO_GROUP_NAME", "");
            // An empty stored auto-group name means a line was picked by hand, so only the row
            // equal to the saved current line is checked. When an auto-group name is stored, every
            // line row shows unchecked.
            if (groupName.length() <= 0) {
                VpnLine vpnLine = PrefsUtil.getCurrentLine(context);
                if (vpnLine.equals(gl.getClientLineZ())) {
                    holder.checkedImage.setBackgroundResource(R.drawable.line_checked);
                } else {
                    holder.checkedImage.setBackgroundResource(R.drawable.line_unchecked);
                }
            } else {
                holder.checkedImage.setBackgroundResource(R.drawable.line_unchecked);
            }

            updateSignal(gl.getClientLineZ(), holder);
            // Mode 0 hides the VIP badge and mode 1 shows it. Any other mode leaves the badge as
            // it was.
            if (gl.getClientLineZ().getMode() == 0) {
                holder.vipImage.setVisibility(View.GONE);
            } else if (gl.getClientLineZ().getMode() == 1) {
                holder.vipImage.setVisibility(View.VISIBLE);
            }
        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.groupNameText.setText(gl.getGroupName());
            // The auto-select group is marked non-recyclable so its holder is not reused for other
            // rows. Its expand arrow shows a check mark, which is set only when the stored
            // auto-group name is exactly "The Fastest Server".
            if (gl.getGroupId() == AppConstants.autoGroupId) {//对于自动选择组的数据进行设置。
                holder.setIsRecyclable(false);
                holder.groupDescText.setVisibility(View.GONE);
                holder.groupImage.setImageResource(R.drawable.line_auto);
                String groupName = PrefsUtil.getString(context, "KEY_AUTO_GROUP_NAME", "");
                if (groupName.equals("The Fastest Server")) {
                    holder.expandArrow.setImageResource(R.drawable.line_checked);
                } else {
                    holder.expandArrow.setImageResource(R.drawable.line_unchecked);
                }
            } else {
                // A description that is null or only whitespace hides the text view.
                if (gl.getGroupDesc() == null || TextUtils.isEmpty(gl.getGroupDesc().trim())) {
                    holder.groupDescText.setVisibility(View.GONE);
                } else {
                    holder.groupDescText.setVisibility(View.VISIBLE);
                    holder.groupDescText.setText(gl.getGroupDesc());
                }
                // Any exception thrown while starting the Glide load is logged instead of stopping
                // the bind.
                try {
                    Glide.with(context).load(gl.getIconUrl()).into(holder.groupImage);
                } catch (Exception e) {
                    LogUtil2.e(TAG, "load Error");
                }

                holder.expandArrow.setBackgroundResource(R.drawable.line_group_arrow_right);
                // The arrow points down for an expanded group and right for a collapsed one.
                if (gl.isClientExpandZ()) {
                    holder.expandArrow.setBackgroundResource(R.drawable.line_group_arrow_down);
                } else {
                    holder.expandArrow.setBackgroundResource(R.drawable.line_group_arrow_right);
                }
            }

            // A tap anywhere on the title calls onAutoGroupClick for every group kind. Only the
            // switch area below routes ordinary groups to onGroupClick.
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAutoGroupClick(gl, pos);
                    }
                }
            });

            holder.switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (gl.getGroupId() == AppConstants.autoGroupId) {
                            listener.onAutoGroupClick(gl, pos);
                        } else {
                            listener.onGroupClick(gl, pos);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return  lines != null ? lines.size(): 0;
    }

    /**
     * Returns null when the list is null or empty, or when pos is at or past its end.
     */
    public GroupLine getGroupLine(int pos) {
        if (lines != null && lines.size() > 0 && pos < lines.size()) {
            return lines.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Nothing changes when the list is empty or the line is null.
     */
    private void updateSignal(VpnLine line, VpnLineViewHolder holder) {
        if (lines != null && lines.size() > 0) {
            if (line != null) {
                int signal = line.getClientSignal();
                String speed = line.getClientTestSpeed();
                // A test-speed text containing "P" counts as a finished test. Any other text,
                // including null, keeps the progress spinner visible.
                if (speed != null && speed.contains("P")) {
                    holder.pingProgress.setVisibility(View.GONE);
                    holder.signalImage.setVisibility(View.VISIBLE);
                    // The last character is dropped and the remainder is compared with a fixed
                    // marker. A match shows the no-signal icon.
                    if (speed.substring(0, speed.length() - 1).equalsIgnoreCase("超时")) {
                        holder.signalImage.setImageResource(R.drawable.delay_signal_no);
                    } else {
                        // Signal is ranked against the list size plus one. For example, with 9
                        // rows lSize is 10, so a signal of 2 or less shows icon a, 3 to 6 shows
                        // icon b, and 7 or more shows icon c.
                        int lSize = lines.size() + 1;
                        if (signal <= (lSize * 0.20)) {
                            holder.signalImage.setImageResource(R.drawable.delay_signal_a);
                        } else if (signal > (lSize * 0.20) && signal < (lSize * 0.7)) {
                            holder.signalImage.setImageResource(R.drawable.delay_signal_b);
                        } else {
                            holder.signalImage.setImageResource(R.drawable.delay_signal_c);
                        }
                    }
                } else {
                    holder.pingProgress.setVisibility(View.VISIBLE);
                    holder.signalImage.setVisibility(View.GONE);
                }
            }
        }
    }

    private void applyIcon(TextView view, int res){
        Drawable drawable = ContextCompat.getDrawable(context, res);
        drawable.setBounds(0, 0, DeviceInfo.dpToPx(context, 34.0F), DeviceInfo.dpToPx(context, 14.0F));
        view.setCompoundDrawables(null, null, drawable, null);
    }

}
