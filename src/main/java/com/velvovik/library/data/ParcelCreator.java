/*
 * Rebuilds FileInfo objects from a Parcel for Android's Parcelable mechanism. It implements the
 * raw Creator interface, so createFromParcel and newArray return Object and Object[] and delegate
 * to the typed readFromParcel and createArray. It assigns FileInfo's fields directly, which needs
 * the same package.
 */
package com.velvovik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    /**
     * Parcel values carry no names, so each read must match the type and position of the matching
     * write in FileInfo. Adding, removing or reordering a field on one side only shifts every
     * later value. Booleans travel as one byte each, and any non-zero byte is read as true.
     */
    public FileInfo readFromParcel(Parcel parcel) {
        FileInfo source = new FileInfo();
        source.id = parcel.readInt();
        source.name = parcel.readString();
        source.fullPath = parcel.readString();
        source.parentPath = parcel.readString();
        source.size = parcel.readLong();
        source.extension = parcel.readString();
        source.mountId = parcel.readInt();
        source.type = parcel.readInt();
        source.dateline = parcel.readLong();
        source.version = parcel.readInt();
        source.isFolder = parcel.readByte() != 0;
        source.isShared = parcel.readByte() != 0;
        source.isHidden = parcel.readByte() != 0;
        source.hash = parcel.readString();
        source.ownerName = parcel.readString();
        source.ownerPhoto = parcel.readString();
        source.lock = parcel.readInt();
        source.lastModified = parcel.readLong();
        source.modifier = parcel.readString();
        source.creator = parcel.readString();
        source.creatorPhoto = parcel.readString();
        source.modifiedTime = parcel.readLong();
        source.summary = parcel.readString();
        source.sortOrder = parcel.readInt();
        source.status = parcel.readInt();
        source.remark = parcel.readString();
        source.tag = parcel.readString();
        source.url = parcel.readString();
        source.fileHash = parcel.readString();
        source.property = parcel.readString();
        source.lastMemberId = parcel.readInt();
        source.creatorId = parcel.readInt();
        source.createTime = parcel.readLong();
        source.lockMemberId = parcel.readInt();
        source.lockMemberName = parcel.readString();
        source.localUrl = parcel.readString();
        source.fileUrl = parcel.readString();
        source.photoDateline = parcel.readLong();
        source.hid = parcel.readString();
        source.emptyFlag = parcel.readInt();
        source.sync = parcel.readByte() != 0;
        return source;
    }


    /**
     * Returns an array of nulls of the requested length, as newArray requires.
     */
    public FileInfo[] createArray(int size) {
        return new FileInfo[size];
    }

}
