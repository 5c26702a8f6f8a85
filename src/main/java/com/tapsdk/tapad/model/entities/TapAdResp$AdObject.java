/*
 * Models one ad returned in a bid response as a protobuf-lite message. It holds scalar facts such
 * as id, expiry, price and layout codes, nested messages for material, app, reward, exposure and
 * interaction, and several lists of tracking URLs and key-value pairs. mergeFrom maps each wire
 * field number to a member, and the getters then expose the parsed values. Static setters and add
 * methods fill an instance for writeTo, which emits the same field numbers. Lists are final and
 * created empty, so they are never null, while nested messages stay null until set or read.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad of a bid response. expire_time is in seconds since the epoch, bid_price in fen and
 * incentive_time (the play time that earns the reward) in seconds; sample_ratio_install is the
 * percentage of installs whose events are sampled.
 */
public final class TapAdResp$AdObject extends GeneratedMessageLite {
    /**
     * Single shared empty ad; its lists are the same ArrayList objects for every caller, so
     * anything added to them through a getter or an add method is seen by all.
     */
    private static final TapAdResp$AdObject DEFAULT_INSTANCE = new TapAdResp$AdObject();

    private String id = "";
    /**
     * Stays 0 when field 2 is absent from the parsed input.
     */
    private long expireTime = 0;
    /**
     * A long count of fen, so a price of 1.50 yuan arrives as 150.
     */
    private long bidPrice = 0;
    private int incentiveTime = 0;
    /**
     * Nested messages like this one stay null until set or parsed, so the getter returns null for
     * an ad whose response lacked the field.
     */
    private TapAdResp$MaterialObject material = null;
    private TapAdResp$AppObject app = null;
    private int orientation = 0;
    private TapAdResp$RewardConfig rewardConfig = null;
    /**
     * Each repeated field is a final list created empty and grown only by appending, so its getter
     * never returns null and mergeFrom adds to, rather than replaces, what is already there.
     */
    private final List<String> viewMonitorUrls = new ArrayList<>();
    private final List<String> clickMonitorUrls = new ArrayList<>();
    private final List<String> videoViewMonitorUrls = new ArrayList<>();
    private final List<TapAdResp$KeyValue> monitorHeaders = new ArrayList<>();
    private TapAdResp$ExposureConfig exposure = null;
    private final List<TapAdResp$KeyValue> mediaExtraInfo = new ArrayList<>();
    private String btnName = "";
    private long minaId = 0;
    private int bannerStyle = 0;
    private TapAdResp$InteractionObject interaction = null;
    private int templateStyle = 0;
    private final List<String> installStartMonitorUrls = new ArrayList<>();
    private final List<String> installedMonitorUrls = new ArrayList<>();
    private final List<String> reminderActivationMonitorUrls = new ArrayList<>();
    /**
     * A percentage: for example, 25 samples one install in four; it stays 0 when field 23 is
     * absent.
     */
    private int sampleRatioInstall = 0;

    public static TapAdResp$AdObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$AdObject());
    }

    public String getId() {
        return id;
    }

    public static void setId(TapAdResp$AdObject message, String value) {
        message.id = value;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public static void setExpireTime(TapAdResp$AdObject message, long value) {
        message.expireTime = value;
    }

    public long getBidPrice() {
        return bidPrice;
    }

    public static void setBidPrice(TapAdResp$AdObject message, long value) {
        message.bidPrice = value;
    }

    public int getIncentiveTime() {
        return incentiveTime;
    }

    public static void setIncentiveTime(TapAdResp$AdObject message, int value) {
        message.incentiveTime = value;
    }

    public TapAdResp$MaterialObject getMaterial() {
        return material;
    }

    public static void setMaterial(TapAdResp$AdObject message, TapAdResp$MaterialObject value) {
        message.material = value;
    }

    public TapAdResp$AppObject getApp() {
        return app;
    }

    public static void setApp(TapAdResp$AdObject message, TapAdResp$AppObject value) {
        message.app = value;
    }

    public int getOrientation() {
        return orientation;
    }

    public static void setOrientation(TapAdResp$AdObject message, int value) {
        message.orientation = value;
    }

    public TapAdResp$RewardConfig getRewardConfig() {
        return rewardConfig;
    }

    public static void setRewardConfig(TapAdResp$AdObject message, TapAdResp$RewardConfig value) {
        message.rewardConfig = value;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes through it alter this message
     * and what writeTo emits.
     */
    public List<String> getViewMonitorUrlsList() {
        return viewMonitorUrls;
    }

    /**
     * Appends with no duplicate or null check, so the same URL added twice is kept twice.
     */
    public static void addViewMonitorUrls(TapAdResp$AdObject message, String value) {
        message.viewMonitorUrls.add(value);
    }

    public List<String> getClickMonitorUrlsList() {
        return clickMonitorUrls;
    }

    public static void addClickMonitorUrls(TapAdResp$AdObject message, String value) {
        message.clickMonitorUrls.add(value);
    }

    public List<String> getVideoViewMonitorUrlsList() {
        return videoViewMonitorUrls;
    }

    public static void addVideoViewMonitorUrls(TapAdResp$AdObject message, String value) {
        message.videoViewMonitorUrls.add(value);
    }

    /**
     * Key-value pairs are kept in arrival order, and entries with the same key are not combined.
     */
    public List<TapAdResp$KeyValue> getMonitorHeadersList() {
        return monitorHeaders;
    }

    public static void addMonitorHeaders(TapAdResp$AdObject message, TapAdResp$KeyValue value) {
        message.monitorHeaders.add(value);
    }

    public TapAdResp$ExposureConfig getExposure() {
        return exposure;
    }

    public static void setExposure(TapAdResp$AdObject message, TapAdResp$ExposureConfig value) {
        message.exposure = value;
    }

    public List<TapAdResp$KeyValue> getMediaExtraInfoList() {
        return mediaExtraInfo;
    }

    public static void addMediaExtraInfo(TapAdResp$AdObject message, TapAdResp$KeyValue value) {
        message.mediaExtraInfo.add(value);
    }

    public String getBtnName() {
        return btnName;
    }

    public static void setBtnName(TapAdResp$AdObject message, String value) {
        message.btnName = value;
    }

    public long getMinaId() {
        return minaId;
    }

    public static void setMinaId(TapAdResp$AdObject message, long value) {
        message.minaId = value;
    }

    /** The banner's look: 1 train, 2 waves, any other value the template banner. */
    public int getBannerStyle() {
        return bannerStyle;
    }

    public static void setBannerStyle(TapAdResp$AdObject message, int value) {
        message.bannerStyle = value;
    }

    /** The template banner's layout: 1 horizontal (375dp, no close button), any other vertical. */
    public int getTemplateStyle() {
        return templateStyle;
    }

    public static void setTemplateStyle(TapAdResp$AdObject message, int value) {
        message.templateStyle = value;
    }

    public TapAdResp$InteractionObject getInteraction() {
        return interaction;
    }

    public static void setInteraction(TapAdResp$AdObject message, TapAdResp$InteractionObject value) {
        message.interaction = value;
    }

    public List<String> getInstallStartMonitorUrlsList() {
        return installStartMonitorUrls;
    }

    public static void addInstallStartMonitorUrls(TapAdResp$AdObject message, String value) {
        message.installStartMonitorUrls.add(value);
    }

    public List<String> getInstalledMonitorUrlsList() {
        return installedMonitorUrls;
    }

    public static void addInstalledMonitorUrls(TapAdResp$AdObject message, String value) {
        message.installedMonitorUrls.add(value);
    }

    public List<String> getReminderActivationMonitorUrlsList() {
        return reminderActivationMonitorUrls;
    }

    public static void addReminderActivationMonitorUrls(TapAdResp$AdObject message, String value) {
        message.reminderActivationMonitorUrls.add(value);
    }

    public int getSampleRatioInstall() {
        return sampleRatioInstall;
    }

    public static void setSampleRatioInstall(TapAdResp$AdObject message, int value) {
        message.sampleRatioInstall = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$AdObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, id);
        writeInt64(output, 2, expireTime);
        writeInt64(output, 3, bidPrice);
        writeInt32(output, 4, incentiveTime);
        writeMessage(output, 5, material);
        writeMessage(output, 6, app);
        writeInt32(output, 7, orientation);
        // Field number 8 has no member: writeTo never emits it, and mergeFrom lets it fall to
        // skipField.
        writeMessage(output, 9, rewardConfig);
        writeStrings(output, 10, viewMonitorUrls);
        writeStrings(output, 11, clickMonitorUrls);
        writeStrings(output, 12, videoViewMonitorUrls);
        writeMessages(output, 13, monitorHeaders);
        writeMessage(output, 14, exposure);
        writeMessages(output, 15, mediaExtraInfo);
        writeString(output, 16, btnName);
        writeInt64(output, 17, minaId);
        writeInt32(output, 18, bannerStyle);
        writeMessage(output, 19, interaction);
        // templateStyle uses field 24 although it is written before fields 20 to 23; the field
        // number, not the write order, identifies a field on the wire, so readers decode it the
        // same way.
        writeInt32(output, 24, templateStyle);
        writeStrings(output, 20, installStartMonitorUrls);
        writeStrings(output, 21, installedMonitorUrls);
        writeStrings(output, 22, reminderActivationMonitorUrls);
        writeInt32(output, 23, sampleRatioInstall);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // Each tag's field number picks the branch, so fields may arrive in any order. A repeated
        // scalar or nested message keeps its last value, while list fields collect every
        // occurrence.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: id = input.readStringRequireUtf8(); break;
                case 2: expireTime = input.readInt64(); break;
                case 3: bidPrice = input.readInt64(); break;
                case 4: incentiveTime = input.readInt32(); break;
                case 5: material = readMessage(input, TapAdResp$MaterialObject.getDefaultInstance()); break;
                case 6: app = readMessage(input, TapAdResp$AppObject.getDefaultInstance()); break;
                case 7: orientation = input.readInt32(); break;
                case 9: rewardConfig = readMessage(input, TapAdResp$RewardConfig.getDefaultInstance()); break;
                // Each occurrence of field 10 contributes one URL, so a response with three
                // field-10 entries yields a three-element list in arrival order.
                case 10: viewMonitorUrls.add(input.readStringRequireUtf8()); break;
                case 11: clickMonitorUrls.add(input.readStringRequireUtf8()); break;
                case 12: videoViewMonitorUrls.add(input.readStringRequireUtf8()); break;
                // Monitor headers and media extra info (field 15) share the KeyValue type and
                // prototype but land in separate lists, told apart only by field number.
                case 13: monitorHeaders.add(readMessage(input, TapAdResp$KeyValue.getDefaultInstance())); break;
                case 14: exposure = readMessage(input, TapAdResp$ExposureConfig.getDefaultInstance()); break;
                case 15: mediaExtraInfo.add(readMessage(input, TapAdResp$KeyValue.getDefaultInstance())); break;
                case 16: btnName = input.readStringRequireUtf8(); break;
                case 17: minaId = input.readInt64(); break;
                case 18: bannerStyle = input.readInt32(); break;
                case 24: templateStyle = input.readInt32(); break;
                case 19: interaction = readMessage(input, TapAdResp$InteractionObject.getDefaultInstance()); break;
                case 20: installStartMonitorUrls.add(input.readStringRequireUtf8()); break;
                case 21: installedMonitorUrls.add(input.readStringRequireUtf8()); break;
                case 22: reminderActivationMonitorUrls.add(input.readStringRequireUtf8()); break;
                case 23: sampleRatioInstall = input.readInt32(); break;
                default: input.skipField(tag);
            }
        }
    }
}
