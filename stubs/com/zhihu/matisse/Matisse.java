/* Working replacement of the Matisse image picker (not served): starts the system image picker. */
package com.zhihu.matisse;

import android.app.Activity;

import java.util.Set;

public final class Matisse {
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** Images only: the system picker is asked for image/*. */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity);
    }
}
