/*
 * Carries the premium splash's offer between Android components as a Parcelable. The outer object
 * writes its two nested SKUs with writeParcelable and then its flag as an int. Each SKU writes
 * seven strings and then an int flag. The private Parcel constructors, reached through each
 * CREATOR, read the fields back in exactly that order. Any new field must therefore be written and
 * read at the same position on both sides.
 */
package com.pelvorix.android.pop.app.premium;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What the premium splash offers: one or two SKUs.
 */
public class PremiumSplashInfoData implements Parcelable {
    public PremiumSplashSku firstSku;
    public PremiumSplashSku secondSku;
    public boolean forceShowSkus;

    public PremiumSplashInfoData() {
    }

    private PremiumSplashInfoData(Parcel in) {
        // Passing PremiumSplashSku's class loader lets readParcelable find the nested CREATOR. A
        // SKU that was written as null reads back as null.
        firstSku = in.readParcelable(PremiumSplashSku.class.getClassLoader());
        secondSku = in.readParcelable(PremiumSplashSku.class.getClassLoader());
        // Booleans travel as ints: 1 is written for true and 0 for false, and any non-zero value
        // reads as true.
        forceShowSkus = in.readInt() != 0;
    }

    /** Without a first SKU there is nothing to buy. */
    public boolean isInvalid() {
        // Only the first SKU is checked. TextUtils.isEmpty treats null and "" alike, so a missing
        // id or unit price makes the data invalid. A null or half-filled secondSku never changes
        // the result.
        return firstSku == null || TextUtils.isEmpty(firstSku.pSkuId) || TextUtils.isEmpty(firstSku.pUnitPrice);
    }

    public int getSkuCount() {
        // Counts non-null SKUs without validating them, so a first SKU that isInvalid rejects
        // still counts. For example, a set first SKU with a null second gives 1.
        return (firstSku != null ? 1 : 0) + (secondSku != null ? 1 : 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(firstSku, flags);
        dest.writeParcelable(secondSku, flags);
        dest.writeInt(forceShowSkus ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PremiumSplashInfoData> CREATOR = new Creator<PremiumSplashInfoData>() {
        @Override
        public PremiumSplashInfoData createFromParcel(Parcel in) {
            return new PremiumSplashInfoData(in);
        }

        @Override
        public PremiumSplashInfoData[] newArray(int size) {
            return new PremiumSplashInfoData[size];
        }
    };

    public static class PremiumSplashSku implements Parcelable {
        public String pSkuId;
        public String pUnitPrice;
        /** "y" for yearly, "m" for monthly. */
        public String pPeriod;
        public String pPromotionTips;
        public String pButtonText;
        public String pSkuSale;
        public String pSkuPrice;
        public boolean pHot;

        public PremiumSplashSku() {
        }

        /**
         * Reads the eight fields in the order writeToParcel writes them; any mismatch would shift
         * every later field into the wrong member.
         */
        private PremiumSplashSku(Parcel in) {
            pSkuId = in.readString();
            pUnitPrice = in.readString();
            pPeriod = in.readString();
            pPromotionTips = in.readString();
            pButtonText = in.readString();
            pSkuSale = in.readString();
            pSkuPrice = in.readString();
            pHot = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pSkuId);
            dest.writeString(pUnitPrice);
            dest.writeString(pPeriod);
            dest.writeString(pPromotionTips);
            dest.writeString(pButtonText);
            dest.writeString(pSkuSale);
            dest.writeString(pSkuPrice);
            dest.writeInt(pHot ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PremiumSplashSku> CREATOR = new Creator<PremiumSplashSku>() {
            @Override
            public PremiumSplashSku createFromParcel(Parcel in) {
                return new PremiumSplashSku(in);
            }

            @Override
            public PremiumSplashSku[] newArray(int size) {
                return new PremiumSplashSku[size];
            }
        };
    }
}
