/*
 * Carries the fields of one ad request and moves them through a Parcel. writeToParcel and CREATOR
 * write and read the same fields in the same order. Builder fills a private draft; build() copies
 * that draft through the same parcel round trip and stamps a fresh random request id on the copy.
 * Because the copy is taken at build time, later setter calls on the builder leave an already
 * built AdRequest unchanged, and every build() gets its own id.
 */
package com.tapsdk.tapad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * One ad request. The mediation tracks its loads with it (media, space, request id, tag); the
 * TapAd core bids with it (space, reward, user, query) and hands it to the ad page as a
 * Parcelable.
 */
public final class AdRequest implements Parcelable {
    /**
     * Builder has no setter for mediaId or tag, so a built request keeps the defaults these fields
     * start with; build() always overwrites requestId.
     */
    public long mediaId;
    public long spaceId;
    public long minaId;
    public String requestId = "";
    public String tag = "";
    public String extra1;
    public String rewardName;
    public int rewardAmount;
    public String userId;
    public String query;
    /**
     * The accepted width and height are only ever set together, by withExpressViewAcceptedSize.
     */
    public int expressViewAcceptedWidth;
    public int expressViewAcceptedHeight;
    /** The request replaces an ad shown on the page ("change ad"); changeAdTimes counts the swaps. */
    public boolean fromChangeAd;
    public int changeAdTimes;

    public AdRequest() {
    }

    /** Builds the core's requests; each gets a fresh request id, the bid's request_id. */
    public static final class Builder {
        /**
         * The draft that the setters mutate is never handed out: build() returns a copy, so one
         * builder can produce several independent requests.
         */
        private final AdRequest request = new AdRequest();

        public Builder withSpaceId(long spaceId) {
            request.spaceId = spaceId;
            return this;
        }

        public Builder withExtra1(String extra1) {
            request.extra1 = extra1;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            request.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            request.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public Builder withQuery(String query) {
            request.query = query;
            return this;
        }

        public Builder withMinaId(long minaId) {
            request.minaId = minaId;
            return this;
        }

        public Builder withExpressViewAcceptedSize(int width, int height) {
            request.expressViewAcceptedWidth = width;
            request.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder withFromChangeAd(boolean fromChangeAd) {
            request.fromChangeAd = fromChangeAd;
            return this;
        }

        public Builder withChangeAdTimes(int changeAdTimes) {
            request.changeAdTimes = changeAdTimes;
            return this;
        }

        public AdRequest build() {
            AdRequest built = copyOf(request);
            // A UUID string has 36 characters, 4 of them dashes, so the id is 32 hex characters.
            built.requestId = UUID.randomUUID().toString().replace("-", "");
            return built;
        }
    }

    private static AdRequest copyOf(AdRequest source) {
        // A pooled Parcel must be recycled; the finally block returns it even when reading the
        // copy throws.
        Parcel parcel = Parcel.obtain();
        try {
            source.writeToParcel(parcel, 0);
            // Rewinds to the start so that createFromParcel reads what was just written instead of
            // reading from the end.
            parcel.setDataPosition(0);
            return CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match createFromParcel slot for slot; a field added here must be
        // read at the same position there, or every later field is misread.
        out.writeLong(mediaId);
        out.writeLong(spaceId);
        out.writeLong(minaId);
        out.writeString(requestId);
        out.writeString(tag);
        out.writeString(extra1);
        out.writeString(rewardName);
        out.writeInt(rewardAmount);
        out.writeString(userId);
        out.writeString(query);
        out.writeInt(expressViewAcceptedWidth);
        out.writeInt(expressViewAcceptedHeight);
        // The boolean travels as 1 or 0 and is read back as "not zero".
        out.writeInt(fromChangeAd ? 1 : 0);
        out.writeInt(changeAdTimes);
    }

    public static final Creator<AdRequest> CREATOR = new Creator<AdRequest>() {
        @Override
        public AdRequest createFromParcel(Parcel in) {
            AdRequest request = new AdRequest();
            request.mediaId = in.readLong();
            request.spaceId = in.readLong();
            request.minaId = in.readLong();
            request.requestId = in.readString();
            request.tag = in.readString();
            request.extra1 = in.readString();
            request.rewardName = in.readString();
            request.rewardAmount = in.readInt();
            request.userId = in.readString();
            request.query = in.readString();
            request.expressViewAcceptedWidth = in.readInt();
            request.expressViewAcceptedHeight = in.readInt();
            request.fromChangeAd = in.readInt() != 0;
            request.changeAdTimes = in.readInt();
            return request;
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };
}
