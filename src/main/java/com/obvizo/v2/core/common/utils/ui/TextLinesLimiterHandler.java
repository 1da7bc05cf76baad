package com.obvizo.v2.core.common.utils.ui;

import android.view.View;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shares a number of text lines among the texts of a view: each text gets, in the order of its
 * rank, the lines it asks for while some are left, and at least one. The lines are given again
 * each time a rule or the total changes and each time the observed view is laid out, so that a
 * text hidden since gives its lines to the others.
 */
public class TextLinesLimiterHandler {

    private static class Rule {
        final TextView textView;
        final int rank;
        final int maxLines;

        Rule(TextView textView, int rank, int maxLines) {
            this.textView = textView;
            this.rank = rank;
            this.maxLines = maxLines;
        }
    }

    public static class TextLinesLimiterBuilder {

        private final List<Rule> mRules = new ArrayList<>();
        private int mMaxLines = Integer.MAX_VALUE;
        private View mObservedView;
        private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                apply();
            }
        };

        /**
         * Gives the lines again each time this view is laid out (it replaces any builder set on
         * the view before).
         */
        public TextLinesLimiterBuilder setObservedView(View view) {
            if (mObservedView != null) {
                mObservedView.removeOnLayoutChangeListener(mLayoutListener);
            }
            mObservedView = view;
            Object previous = view.getTag(R.id.text_lines_limiter);
            if (previous instanceof TextLinesLimiterBuilder) {
                view.removeOnLayoutChangeListener(((TextLinesLimiterBuilder) previous).mLayoutListener);
            }
            view.setTag(R.id.text_lines_limiter, this);
            view.addOnLayoutChangeListener(mLayoutListener);
            return this;
        }

        /**
         * @param rank     lower ranks get their lines first
         * @param maxLines the most lines the text may take
         */
        public TextLinesLimiterBuilder addRule(TextView textView, int rank, int maxLines) {
            mRules.add(new Rule(textView, rank, maxLines));
            apply();
            return this;
        }

        /**
         * @param maxLines the lines shared among all the texts
         */
        public TextLinesLimiterBuilder setMaxLines(int maxLines) {
            mMaxLines = maxLines;
            apply();
            return this;
        }

        private void apply() {
            List<Rule> rules = new ArrayList<>(mRules);
            Collections.sort(rules, new Comparator<Rule>() {
                @Override
                public int compare(Rule a, Rule b) {
                    return Integer.compare(a.rank, b.rank);
                }
            });
            int left = mMaxLines;
            for (Rule rule : rules) {
                if (rule.textView.getVisibility() == View.GONE) {
                    continue;
                }
                int lines = Math.max(1, Math.min(rule.maxLines, left));
                if (rule.textView.getMaxLines() != lines) {
                    rule.textView.setMaxLines(lines);
                }
                left -= lines;
            }
        }
    }
}
