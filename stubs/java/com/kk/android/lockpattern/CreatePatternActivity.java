// Stand-in for the maker's own pattern-lock library (com.kk.android.lockpattern), which is not
// served. A 3x3 grid of dots that are touched in order; the pattern is the char[] of the touched
// cells ('1' to '9'). ACTION_CREATE_PATTERN asks for it twice and ends with RESULT_OK and the
// pattern in EXTRA_PATTERN; ACTION_COMPARE_PATTERN ends with RESULT_OK once the drawing equals
// the intent's EXTRA_PATTERN.
package com.kk.android.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreatePatternActivity extends Activity {
    public static final String ACTION_CREATE_PATTERN = "com.kk.android.lockpattern.CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "com.kk.android.lockpattern.COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = "com.kk.android.lockpattern.PATTERN";

    private final StringBuilder drawn = new StringBuilder();
    private final List<Button> dots = new ArrayList<>();
    private char[] firstPattern;
    private TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockpattern_activity);
        message = (TextView) findViewById(R.id.lockpattern_message);
        LinearLayout grid = (LinearLayout) findViewById(R.id.lockpattern_grid);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(this);
            grid.addView(line);
            for (int col = 0; col < 3; col++) {
                final char cell = (char) ('1' + row * 3 + col);
                final Button dot = new Button(this);
                dot.setText(String.valueOf(cell));
                dot.setOnClickListener(v -> {
                    drawn.append(cell);
                    dot.setEnabled(false);
                });
                dots.add(dot);
                line.addView(dot, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        findViewById(R.id.lockpattern_done).setOnClickListener(v -> onPatternDrawn());
        message.setText(isCompare() ? R.string.lockpattern_draw : R.string.lockpattern_draw_new);
    }

    private boolean isCompare() {
        return ACTION_COMPARE_PATTERN.equals(getIntent().getAction());
    }

    private void onPatternDrawn() {
        char[] pattern = drawn.toString().toCharArray();
        drawn.setLength(0);
        for (Button dot : dots) {
            dot.setEnabled(true);
        }
        if (pattern.length == 0) {
            return;
        }
        if (isCompare()) {
            if (Arrays.equals(pattern, getIntent().getCharArrayExtra(EXTRA_PATTERN))) {
                finishWithResult(RESULT_OK, new Intent());
            } else {
                message.setText(R.string.lockpattern_wrong);
            }
        } else if (firstPattern == null) {
            firstPattern = pattern;
            message.setText(R.string.lockpattern_confirm);
        } else if (Arrays.equals(pattern, firstPattern)) {
            finishWithResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
        } else {
            firstPattern = null;
            message.setText(R.string.lockpattern_mismatch);
        }
    }

    /** Ends the screen with its result; a subclass may act on it first. */
    protected void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
