/*
 * Dialog that collects written feedback after a rating and reports it as a ReviewPopup analytics
 * event, together with the star level given to newInstance. Text that is empty or only whitespace
 * sends nothing and keeps the dialog open. Otherwise the event is tracked, the optional callback
 * runs, and the dialog closes.
 */
package cc.caltevo.major.alienUI.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cc.caltevo.major.R;
import cc.caltevo.major.common.util.AnalyticsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 低分评价后的意见反馈：随评分事件（ReviewPopup）上报
 */
public class FeedbackFrag extends DialogFragment {
    private static final String ARG_LEVEL = "level";
    private Runnable callback;

    /**
     * The level goes into the arguments bundle, so the fragment can still read it after
     * recreation.
     */
    public static FeedbackFrag newInstance(int level) {
        FeedbackFrag frag = new FeedbackFrag();
        Bundle args = new Bundle();
        args.putInt(ARG_LEVEL, level);
        frag.setArguments(args);
        return frag;
    }

    /**
     * 反馈提交后执行，可为 null
     */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_feedback, container, false);
        final EditText contentView = (EditText) view.findViewById(R.id.id_feedback_content);
        view.findViewById(R.id.id_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentView.getText().toString().trim();
                // The text is trimmed first, so whitespace alone counts as empty and the dialog
                // stays open.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // stars is the level from newInstance, and content is the trimmed text.
                params.put("stars", getArguments().getInt(ARG_LEVEL));
                params.put("feedback", true);
                params.put("content", content);
                AnalyticsUtil.track(getContext(), "ReviewPopup", params);
                if (callback != null) {
                    callback.run();
                }
                // Allowing state loss keeps the dismissal from failing after the host has saved
                // its state.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
