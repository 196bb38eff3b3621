/*
 * Rating dialog that sends the whole-star rating to a callback when submit is pressed. It never
 * dismisses itself, so the callback's owner decides what follows.
 */
package cc.caltevo.major.alienUI.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import cc.caltevo.major.R;

/**
 * 评分对话框：选择 1 到 5 星后回调
 */
public class PraiseMetroFrag extends DialogFragment {
    /**
     * A plain field, not stored in the arguments; while it is null, submit does nothing.
     */
    private PraiseCallback praiseCallback;

    public interface PraiseCallback {
        void onPraise(int level);
    }

    public static PraiseMetroFrag newInstance() {
        return new PraiseMetroFrag();
    }

    public void setPraiseCallback(PraiseCallback praiseCallback) {
        this.praiseCallback = praiseCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_praise, container, false);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.id_praise_rating);
        view.findViewById(R.id.id_praise_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast drops fractions, so 3.5 stars gives 3. A rating below 1 gives 0, which
                // skips the callback.
                int level = (int) ratingBar.getRating();
                if (level > 0 && praiseCallback != null) {
                    praiseCallback.onPraise(level);
                }
            }
        });
        return view;
    }
}
