/*
 * Maps eight built-in wizard entries to drawable resource ids. An entry is found by its ordinal or
 * by its name, so reordering constants changes what an index picks, and renaming one breaks
 * lookups by the old name.
 */
package com.zendaza.argo.Others;

import com.zendaza.argo.AppResources;

public class WizardContentData {

    /**
     * The built-in wizard animations. A peer names one by its index (the ordinal) and it is
     * played from its bundled drawable, looked up again by name().
     */
    public enum WizardContents {
        WIZARD_ICON1(AppResources.drawable.wizard_icon1),
        WIZARD_ICON2(AppResources.drawable.wizard_icon2),
        WIZARD_ICON3(AppResources.drawable.wizard_icon3),
        WIZARD_ICON4(AppResources.drawable.wizard_icon4),
        WIZARD_ICON5(AppResources.drawable.wizard_icon5),
        WIZARD_ICON6(AppResources.drawable.wizard_icon6),
        WIZARD_ICON7(AppResources.drawable.wizard_icon7),
        WIZARD_ICON8(AppResources.drawable.wizard_icon8);

        /**
         * Set once by the constructor and only read through getDrawableId.
         */
        private int id;
        WizardContents(int id) {
            this.id = id;
        }

        public int getDrawableId() {
            return id;
        }
    }
}
