/*
 * Holds fixed int id arrays for attribute groups as shared static fields, and each array lists its
 * ids in ascending order.
 */
package app.ui.attrs;

// Styleable attribute id arrays.
public abstract class AttributeIds {
    /**
     * colorAttrs and imageAttrs both begin with the same id, so that attribute belongs to both
     * groups.
     */
    public static final int[] colorAttrs = {
        16843173, 16843551, 16844359, 2130968625, 2130969196
    };

    public static final int[] shapeAttrs = {
        2130969097, 2130969098, 2130969099, 2130969100,
        2130969101, 2130969102, 2130969103, 2130969104
    };

    public static final int[] textAttrs = {
        16844082, 16844083, 16844095, 16844143, 16844144,
        2130969095, 2130969105, 2130969106, 2130969107, 2130969806
    };

    public static final int[] dimensionAttrs = {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
        16844048, 16844049, 16844050, 16844051
    };

    public static final int[] imageAttrs = {
        16843173, 16844052
    };
}
