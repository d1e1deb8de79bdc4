/*
 * Lists the eight gift types and ties each code name to its animation, sizer and thumbnail
 * drawables. GiftContentAnim and GiftContentThumb declare the same constant names in the same
 * order, so one code string resolves in either enum. getGiftList emits the codes in that order,
 * matching the 1-based numbers from getPosition. Codes travel as the constant names, since neither
 * enum overrides toString.
 */
package com.zendaza.argo.Others;

import com.zendaza.argo.AppResources;
import com.zendaza.argo.Model.FilterItemElement;
import com.zendaza.argo.Utils.CustomLog;

import java.util.ArrayList;

public class GiftContentData {

    public enum GiftContentAnim {
        T0000010(AppResources.drawable.t0000010),
        T0000030(AppResources.drawable.t0000030),
        T0000050(AppResources.drawable.t0000050),
        T0000100(AppResources.drawable.t0000100),
        T0000200(AppResources.drawable.t0000200),
        T0000500(AppResources.drawable.t0000500),
        T0001000(AppResources.drawable.t0001000),
        T0003000(AppResources.drawable.t0003000);

        private int id;
        GiftContentAnim(int id) {
            this.id = id;
        }

        public int getDrawableId() {
            return id;
        }

        /** The gift with that code, or null for a code this version does not know. */
        public static GiftContentAnim fromCode(String code) {
            // valueOf matches only the exact, case-sensitive constant name. An unknown name is
            // logged and yields null, while a null code throws NullPointerException from valueOf.
            try {
                return valueOf(code);
            } catch (IllegalArgumentException e) {
                CustomLog.w("GiftContentData", "unknown gift : " + code);
                return null;
            }
        }

        public int getSizerId() {
            // Maps by comparing drawable ids rather than the constant itself, and returns 0 when
            // the id matches none of the eight.
            if(getDrawableId() == AppResources.drawable.t0000010) {
                return AppResources.drawable.t0000010_sizer;
            }
            else if(getDrawableId() == AppResources.drawable.t0000030) {
                return AppResources.drawable.t0000030_sizer;
            }
            else if(getDrawableId() == AppResources.drawable.t0000050) {
                return AppResources.drawable.t0000050_sizer;
            }
            else if(getDrawableId() == AppResources.drawable.t0000100) {
                return AppResources.drawable.t0000100_sizer;
            }
            else if(getDrawableId() == AppResources.drawable.t0000200) {
                return AppResources.drawable.t0000200_sizer;
            }
            else if(getDrawableId() == AppResources.drawable.t0000500) {
                return AppResources.drawable.t0000500_sizer;
            }
            else if(getDrawableId() == AppResources.drawable.t0001000) {
                return AppResources.drawable.t0001000_sizer;
            }
            else if(getDrawableId() == AppResources.drawable.t0003000) {
                return AppResources.drawable.t0003000_sizer;
            }
            else {
                return 0;
            }
        }
    };

    public enum GiftContentThumb {
        T0000010(AppResources.drawable.t0000010_thumb),
        T0000030(AppResources.drawable.t0000030_thumb),
        T0000050(AppResources.drawable.t0000050_thumb),
        T0000100(AppResources.drawable.t0000100_thumb),
        T0000200(AppResources.drawable.t0000200_thumb),
        T0000500(AppResources.drawable.t0000500_thumb),
        T0001000(AppResources.drawable.t0001000_thumb),
        T0003000(AppResources.drawable.t0003000_thumb);


        private int id;
        GiftContentThumb(int id) {
            this.id = id;
        }

        public int getDrawableId() {
            return id;
        }

        // position starting value as 1
        public int getPosition(String emoType) {
            // Ignores the receiver and compares the argument with each constant name, e.g.
            // "T0000100" gives 4. An unknown name gives 0, and a null argument throws
            // NullPointerException.
            if(emoType.equals(T0000010.name())){
                return 1;
            }
            else if(emoType.equals(T0000030.name())){
                return 2;
            }
            else if(emoType.equals(T0000050.name())){
                return 3;
            }
            else if(emoType.equals(T0000100.name())){
                return 4;
            }
            else if(emoType.equals(T0000200.name())){
                return 5;
            }
            else if(emoType.equals(T0000500.name())){
                return 6;
            }
            else if(emoType.equals(T0001000.name())){
                return 7;
            }
            else if(emoType.equals(T0003000.name())){
                return 8;
            }
            else {
                return 0;
            }
        }
    }

    public static ArrayList<FilterItemElement> getGiftList() {
        // Builds a fresh list on every call. Each entry pairs a code name with its amount as text,
        // e.g. T0000500 with "500".
        ArrayList<FilterItemElement> listData = new ArrayList<>();

        listData.add(new FilterItemElement(GiftContentAnim.T0000010.toString(), "10"));

        listData.add(new FilterItemElement(GiftContentAnim.T0000030.toString(), "30"));

        listData.add(new FilterItemElement(GiftContentAnim.T0000050.toString(), "50"));

        listData.add(new FilterItemElement(GiftContentAnim.T0000100.toString(), "100"));

        listData.add(new FilterItemElement(GiftContentAnim.T0000200.toString(), "200"));

        listData.add(new FilterItemElement(GiftContentAnim.T0000500.toString(), "500"));

        listData.add(new FilterItemElement(GiftContentAnim.T0001000.toString(), "1000"));

        listData.add(new FilterItemElement(GiftContentAnim.T0003000.toString(), "3000"));

        return listData;
    }
}
