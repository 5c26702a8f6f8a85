package com.tapsdk.tapad;

import com.tapsdk.tapad.protobuf.Internal;

/**
 * Protobuf lite enum. The numbers are the values on the wire, so existing ones must not be
 * renumbered.
 */
public enum ExposureCondition implements Internal.EnumLite {
    /**
     * <pre>
     * 广告图片或视频曝光面积占屏幕大小的百分比
     * </pre>
     *
     * <code>SCREEN_AREA_PERCENT = 0;</code>
     */
    SCREEN_AREA_PERCENT(0),
    /**
     * <pre>
     * 广告图片或视频曝光面积占广告位大小的百分比
     * </pre>
     *
     * <code>AD_AREA_PERCENT = 1;</code>
     */
    AD_AREA_PERCENT(1),
    /**
     * <pre>
     * 广告图片或视频曝光的像素宽度
     * </pre>
     *
     * <code>AD_WIDTH_PIXEL = 2;</code>
     */
    AD_WIDTH_PIXEL(2),
    /**
     * <pre>
     * 广告图片的曝光时间（毫秒）
     * </pre>
     *
     * <code>IMAGE_DISPLAY_MILLISECONDS = 3;</code>
     */
    IMAGE_DISPLAY_MILLISECONDS(3),
    /**
     * <pre>
     * 广告的曝光时间（毫秒）
     * </pre>
     *
     * <code>AD_DISPLAY_MILLISECONDS = 4;</code>
     */
    AD_DISPLAY_MILLISECONDS(4),
    /**
     * <pre>
     * 广告视频的曝光时间（毫秒）
     * </pre>
     *
     * <code>VIDEO_PLAY_MILLISECONDS = 5;</code>
     */
    VIDEO_PLAY_MILLISECONDS(5),
    /**
     * Stands for wire values this enum doesn't know. -1 is never a valid number.
     */
    UNRECOGNIZED(-1),
    ;

    public final int value;

    private ExposureCondition(int value) {
        this.value = value;
    }

    @Override
    public final int getNumber() {
        // Throws instead of returning -1, so an unknown value is never written back out.
        if (this == UNRECOGNIZED) {
            throw
                new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }
}
