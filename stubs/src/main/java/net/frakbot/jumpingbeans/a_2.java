/** Stand-in for JumpingBeans (not the real library): appends "..." (not jumping) to a TextView until stopJumping. */
package net.frakbot.jumpingbeans;

import android.widget.TextView;

public class a_2 {
    public static class Builder {
        private final TextView textView;
        private boolean dots;

        Builder(TextView textView) {
            this.textView = textView;
        }

        /** appendJumpingDots */
        public Builder a() {
            dots = true;
            return this;
        }

        /** build */
        public a_2 a_3() {
            return new a_2(textView, dots);
        }
    }

    private final TextView textView;
    private final CharSequence text;

    private a_2(TextView textView, boolean dots) {
        this.textView = textView;
        this.text = textView.getText();
        if (dots) {
            textView.setText(text + "...");
        }
    }

    /** with */
    public static Builder a(TextView textView) {
        return new Builder(textView);
    }

    /** stopJumping: takes the appended dots off again. */
    public void a() {
        if (textView.getText().toString().equals(text + "...")) {
            textView.setText(text);
        }
    }
}
