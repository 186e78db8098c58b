/*
 * Rebuilds PayResult objects for the Parcelable framework by passing each Parcel to the
 * PayResult(Parcel) constructor. It also creates typed PayResult arrays of the requested size.
 */
package cn.m4399.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PayResultCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createPayResult(parcel);
    }

    public final PayResult createPayResult(Parcel parcel) {
        return new PayResult(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newPayResultArray(size);
    }

    public final PayResult[] newPayResultArray(int size) {
        return new PayResult[size];
    }
}
