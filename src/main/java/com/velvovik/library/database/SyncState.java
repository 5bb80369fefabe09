package com.velvovik.library.database;

/**
 * The order of the constants fixes their ordinal() values and compareTo results; reordering
 * changes both.
 */
public enum SyncState {
    UPLOADING, //正在上传
    ORG_FOLDER_CREATE, //正在创建文件夹
    DOWNLOADING,  //正在下载
    NORMALLY,  //正常状态
    SYNCED,  //已同步
    REMOTE,    //远端更新
    DELETED,   //已删除
    DISKDELETE, //磁盘中已删除
    ADDED_UPLOAD_QUEQUE, // 添加到上传队列
    CANCELING //正在取消
}
