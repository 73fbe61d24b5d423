/*
 * Declares separate callbacks for handing over private and public views.
 */
package com.privono.android;

import android.view.View;

public interface updateComponent {
    public void setPrivateViews(View view);

    public void setPublicViews(View view);
}
