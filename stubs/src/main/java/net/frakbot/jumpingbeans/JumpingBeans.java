/** Stand-in for JumpingBeans (not the real library): appends "..." (not jumping) to a TextView until stopJumping. */
package net.frakbot.jumpingbeans;

import android.widget.TextView;

public class JumpingBeans {
    public static class Builder {
        private final TextView textView;
        private boolean dots;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            dots = true;
            return this;
        }

        public JumpingBeans build() {
            return new JumpingBeans(textView, dots);
        }
    }

    private final TextView textView;
    private final CharSequence text;

    private JumpingBeans(TextView textView, boolean dots) {
        this.textView = textView;
        this.text = textView.getText();
        if (dots) {
            textView.setText(text + "...");
        }
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** Takes the appended dots off again. */
    public void stopJumping() {
        if (textView.getText().toString().equals(text + "...")) {
            textView.setText(text);
        }
    }
}
