/*
 * Maps each ad event (fill, win, view, click, video start/end/pause, close, download, downloaded,
 * installed, skipped, media win/loss) to the integer used in protobuf messages, through the
 * protobuf lite enum interface. Each constant keeps its number in value. UNRECOGNIZED holds -1 and
 * stands for any number outside this list, so getNumber refuses it while value still exposes -1.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.protobuf.Internal;

public enum AdEventType implements Internal.EnumLite {
    /**
     * <code>EventType_unknown = 0;</code>
     */
    EventType_unknown(0),
    /**
     * <code>EventType_fill = 1;</code>
     */
    EventType_fill(1),
    /**
     * <code>EventType_win = 2;</code>
     */
    EventType_win(2),
    /**
     * <code>EventType_view = 3;</code>
     */
    EventType_view(3),
    /**
     * <code>EventType_click = 4;</code>
     */
    EventType_click(4),
    /**
     * <code>EventType_video_start = 5;</code>
     */
    EventType_video_start(5),
    /**
     * <code>EventType_video_end = 6;</code>
     */
    EventType_video_end(6),
    /**
     * <code>EventType_video_pause = 7;</code>
     */
    EventType_video_pause(7),
    /**
     * <code>EventType_close = 8;</code>
     */
    EventType_close(8),
    /**
     * <code>EventType_download = 9;</code>
     */
    EventType_download(9),
    /**
     * <code>EventType_downloaded = 10;</code>
     */
    EventType_downloaded(10),
    /**
     * <code>EventType_installed = 11;</code>
     */
    EventType_installed(11),
    /**
     * <code>EventType_skipped = 12;</code>
     */
    EventType_skipped(12),
    /**
     * <code>EventType_media_win = 13;</code>
     */
    EventType_media_win(13),
    /**
     * <code>EventType_media_loss = 14;</code>
     */
    EventType_media_loss(14),
    UNRECOGNIZED(-1);

    @Override
    public final int getNumber() {
        // UNRECOGNIZED has no number of its own, so code that may meet it must check for it before
        // calling getNumber, or read value instead, which gives -1 without throwing.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * Public and final, so it can be read on every constant, including UNRECOGNIZED, where
     * getNumber would throw.
     */
    public final int value;

    AdEventType(int value) {
        this.value = value;
    }

}
