// Stand-in for Google's native ad templates NativeTemplateStyle (an ad service, not served here).
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public class NativeTemplateStyle {
    ColorDrawable mainBackgroundColor;

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        /** Background of the primary text: the stand-in template has no text to colour. */
        public Builder withPrimaryTextBackgroundColor(ColorDrawable color) {
            return this;
        }

        /** Background of the whole template. */
        public Builder withMainBackgroundColor(ColorDrawable color) {
            styles.mainBackgroundColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
