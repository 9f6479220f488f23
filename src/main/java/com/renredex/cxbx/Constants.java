/*
 * Holds app-wide constants, one mutable flag shared between two pages, and the directory used for
 * image files.
 */
package com.renredex.cxbx;

import com.torviro.mobile.helper.FileHelper;

/**
 * 全局常量
 */
public class Constants {

    /**
     * 运行模式，对应ApiUrl中的各个接口头地址
     */
    public enum URL_MARK {
        URL_QA, URL_DEV, URL_DEMO, URL_ONLINE
    }

    /**
     * 阿里云OSS存放图片的bucket
     */
    public static final String ALI_BUCKET_NAME = "cxbx";

    /**
     * 公社公告是否刚被本人编辑过（公告编辑页设置，公社信息页读取后复位）
     */
    public static boolean IS_ME_EDIT = false;

    /**
     * 存储路径
     */
    public static class SdCard {

        /**
         * 图片目录（拍照、裁剪、上传前压缩、保存的发票图片），不存在则创建；末尾不带分隔符
         */
        public static String getImageDir() {
            // Depends on ChengXieApp.mContext, so it only works after the Application's onCreate
            // has run.
            return FileHelper.makeFilePath(ChengXieApp.mContext, "image");
        }
    }
}
