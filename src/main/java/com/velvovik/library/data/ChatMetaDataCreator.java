/*
 * Rebuilds ChatMetaData from a Parcel by reading seven values that carry no keys, so the read
 * order (int, three strings, long, int, int) must match the order in which they were written.
 */
package com.velvovik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ChatMetaDataCreator implements Parcelable.Creator<ChatMetaData> {

    @Override
    public ChatMetaData createFromParcel(Parcel parcel) {
        ChatMetaData data = new ChatMetaData();
        data.mount_id = parcel.readInt();
        data.fullpath = parcel.readString();
        data.filehash = parcel.readString();
        data.hash = parcel.readString();
        data.filesize = parcel.readLong();
        data.dir = parcel.readInt();
        data.from_mount_id = parcel.readInt();
        return data;
    }

    @Override
    public ChatMetaData[] newArray(int size) {
        return new ChatMetaData[size];
    }

}// end class ChatMetaDataCreator
