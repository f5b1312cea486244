/*
 * Read-only Gson model of a claimed bonus paint: the paint's details and the claim time. The
 * nested PaintInfo holds the paint's id, a type string, an integer business type, and three string
 * fields read from the pdf, region and png keys.
 */
package com.minovex.restful.bean.paint;

import com.google.gson.annotations.SerializedName;

public class PaintClaim {
    @SerializedName("paint")
    private PaintInfo paint;

    @SerializedName("claimTime")
    private long claimTime;

    public PaintInfo getPaint() {
        return paint;
    }

    public long getClaimTime() {
        return claimTime;
    }

    public static class PaintInfo {
        @SerializedName("id")
        private String id;

        @SerializedName("pdf")
        private String pdf;

        @SerializedName("region")
        private String region;

        @SerializedName("png")
        private String png;

        @SerializedName("type")
        private String type;

        /**
         * Mapped from the snake_case key business_type onto a camelCase field. It stays 0 when
         * that key is absent.
         */
        @SerializedName("business_type")
        private int businessType;

        public String getId() {
            return id;
        }

        public String getPdf() {
            return pdf;
        }

        public String getRegion() {
            return region;
        }

        public String getPng() {
            return png;
        }

        public String getType() {
            return type;
        }

        public int getBusinessType() {
            return businessType;
        }
    }
}
