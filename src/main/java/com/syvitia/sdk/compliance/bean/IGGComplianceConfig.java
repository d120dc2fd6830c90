/*
 * Parses the compliance JSON into a tree of read-only objects. parseFromJson reads the top-level
 * switch, then hands each block that is present to its nested type, which reads its own keys
 * through the lenient opt getters. The guest and minors blocks share DurationAllowed and
 * PeriodAllowed. Guests get one PaymentCap, while minors get a StagedPaymentCap keyed by stage
 * number. A missing key does not fail the parse: a boolean becomes false, a string null, a number
 * a fixed default, and a whole block null. The JSONException caught here can only come from the
 * root text failing to parse as an object.
 */
package com.syvitia.sdk.compliance.bean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中国版号配置, read from the named app config ("compliance" by default):
 * <pre>
 * {"on":true,
 *  "realname":{"on":true,"mode":1},
 *  "guest":{"on":true,"duration_allowed":{...},"period_allowed":{...},
 *           "payment_cap":{"cap":{"single":0,"monthly":0},"text":"..."}},
 *  "minors":{"on":true,"duration_allowed":{"text":"...","rotation":"day","legal_holidays":3,"general":1.5},
 *            "period_allowed":{"from":"20:00","to":"21:00","text":"..."},
 *            "staged_payment_cap":{"stages":{"1":{"cap":{...},"text":"..."}}}}}
 * </pre>
 * A block that is absent gives null.
 */
public class IGGComplianceConfig {

    private boolean on;
    private RealNameConfig realNameConfig;
    private GuestComplianceConfig guestComplianceConfig;
    private MinorsComplianceConfig minorsComplianceConfig;
    /**
     * Keeps the raw text as it was given; only toString reads it.
     */
    private String source;

    /**
     * @return the config, or null when the text is not a JSON object
     */
    public static IGGComplianceConfig parseFromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            IGGComplianceConfig config = new IGGComplianceConfig();
            config.source = json;
            // optBoolean gives false when "on" is absent or cannot be read as a boolean, so a
            // config without it counts as switched off.
            config.on = root.optBoolean("on");
            JSONObject realname = root.optJSONObject("realname");
            if (realname != null) {
                // optInt gives 0 for a missing mode, and RealnameMode.getMode maps 0 to
                // MODE_GRACEFULLY, so a realname block without a mode is handled gracefully.
                config.realNameConfig = new RealNameConfig(realname.optBoolean("on"), realname.optInt("mode"));
            }
            JSONObject guest = root.optJSONObject("guest");
            if (guest != null) {
                config.guestComplianceConfig = new GuestComplianceConfig(guest);
            }
            JSONObject minors = root.optJSONObject("minors");
            if (minors != null) {
                config.minorsComplianceConfig = new MinorsComplianceConfig(minors);
            }
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean getOn() {
        return on;
    }

    public RealNameConfig getRealNameConfig() {
        return realNameConfig;
    }

    public GuestComplianceConfig getGuestComplianceConfig() {
        return guestComplianceConfig;
    }

    public MinorsComplianceConfig getMinorsComplianceConfig() {
        return minorsComplianceConfig;
    }

    @Override
    public String toString() {
        // Appends the raw text straight after the class name with no separator, e.g.
        // IGGComplianceConfig{"on":true}.
        return "IGGComplianceConfig" + source;
    }

    /**
     * Real-name switch and mode number as read; the constructor is package-private, so only code
     * in this package can build one.
     */
    public static class RealNameConfig {
        private final boolean on;
        private final int mode;

        RealNameConfig(boolean on, int mode) {
            this.on = on;
            this.mode = mode;
        }

        public boolean getOn() {
            return on;
        }

        public int getMode() {
            return mode;
        }
    }

    public static class GuestComplianceConfig {
        private final boolean on;
        private final DurationAllowed durationAllowed;
        private final PeriodAllowed periodAllowed;
        private final PaymentCap paymentCap;

        /**
         * Each sub-block is null when its key is missing or holds something other than an object,
         * because optJSONObject gives null there and every from() returns null for null.
         */
        GuestComplianceConfig(JSONObject json) {
            on = json.optBoolean("on");
            durationAllowed = DurationAllowed.from(json.optJSONObject("duration_allowed"));
            periodAllowed = PeriodAllowed.from(json.optJSONObject("period_allowed"));
            paymentCap = PaymentCap.from(json.optJSONObject("payment_cap"));
        }

        public boolean getOn() {
            return on;
        }

        public DurationAllowed getDurationAllowed() {
            return durationAllowed;
        }

        public PeriodAllowed getPeriodAllowed() {
            return periodAllowed;
        }

        public PaymentCap getPaymentCap() {
            return paymentCap;
        }
    }

    public static class MinorsComplianceConfig {
        private final boolean on;
        private final DurationAllowed durationAllowed;
        private final PeriodAllowed periodAllowed;
        private final StagedPaymentCap stagedPaymentCap;

        MinorsComplianceConfig(JSONObject json) {
            on = json.optBoolean("on");
            durationAllowed = DurationAllowed.from(json.optJSONObject("duration_allowed"));
            periodAllowed = PeriodAllowed.from(json.optJSONObject("period_allowed"));
            JSONObject staged = json.optJSONObject("staged_payment_cap");
            // Only a missing staged_payment_cap gives null; when the block is present but has no
            // "stages" object, StagedPaymentCap gets null and stays an empty map.
            stagedPaymentCap = staged == null ? null : new StagedPaymentCap(staged.optJSONObject("stages"));
        }

        public boolean getOn() {
            return on;
        }

        public DurationAllowed getDurationAllowed() {
            return durationAllowed;
        }

        public PeriodAllowed getPeriodAllowed() {
            return periodAllowed;
        }

        public StagedPaymentCap getStagedPaymentCap() {
            return stagedPaymentCap;
        }
    }

    /**
     * Purchase caps by juveniles level.
     */
    public static class StagedPaymentCap {
        /**
         * Keyed by the stage number parsed from the JSON key, so "1" becomes 1; getStages hands
         * out this same mutable map.
         */
        private final Map<Integer, PaymentCap> stages = new HashMap<>();

        StagedPaymentCap(JSONObject json) {
            if (json == null) {
                return;
            }
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A stage whose value is not an object is stored with a null PaymentCap, since
                // from() returns null for null.
                stages.put(Integer.parseInt(key), PaymentCap.from(json.optJSONObject(key)));
            }
        }

        public Map<Integer, PaymentCap> getStages() {
            return stages;
        }
    }

    public static class PaymentCap {
        private Cap cap;
        private String text;

        /**
         * Returns null for a missing block; otherwise cap stays null when "cap" is absent, and
         * text stays null when "text" is absent.
         */
        static PaymentCap from(JSONObject json) {
            if (json == null) {
                return null;
            }
            PaymentCap paymentCap = new PaymentCap();
            JSONObject cap = json.optJSONObject("cap");
            if (cap != null) {
                // A missing or non-numeric limit reads as -1, so {"single":0} gives a single cap
                // of 0, which blocks purchases, and a monthly cap of -1, which means no limit.
                paymentCap.cap = new Cap(cap.optDouble("single", -1), cap.optDouble("monthly", -1));
            }
            paymentCap.text = json.optString("text", null);
            return paymentCap;
        }

        public Cap getCap() {
            return cap;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Single and monthly purchase caps; 0 forbids purchases, -1 leaves them unlimited.
     */
    public static class Cap {
        private final double single;
        private final double monthly;

        Cap(double single, double monthly) {
            this.single = single;
            this.monthly = monthly;
        }

        public double getSingle() {
            return single;
        }

        public double getMonthly() {
            return monthly;
        }
    }

    /**
     * Play time allowed a day, in hours; 0 means unlimited.
     */
    public static class DurationAllowed {
        private String text;
        private String rotation;
        private double legalHolidays;
        private double general;

        /**
         * A missing legal_holidays or general reads as 0, and a missing rotation or text as null.
         * With the sample {"legal_holidays":3,"general":1.5}, holidays allow 3 hours and other
         * days 1.5.
         */
        static DurationAllowed from(JSONObject json) {
            if (json == null) {
                return null;
            }
            DurationAllowed allowed = new DurationAllowed();
            allowed.text = json.optString("text", null);
            allowed.rotation = json.optString("rotation", null);
            allowed.legalHolidays = json.optDouble("legal_holidays", 0);
            allowed.general = json.optDouble("general", 0);
            return allowed;
        }

        public String getText() {
            return text;
        }

        public String getRotation() {
            return rotation;
        }

        public double getLegalHolidays() {
            return legalHolidays;
        }

        public double getGeneral() {
            return general;
        }
    }

    /**
     * The time of day when play is allowed, "HH:mm" to "HH:mm".
     */
    public static class PeriodAllowed {
        private String from;
        private String to;
        private String text;

        /**
         * Keeps from and to as raw strings; this method does not check their format, nor that from
         * comes before to.
         */
        static PeriodAllowed from(JSONObject json) {
            if (json == null) {
                return null;
            }
            PeriodAllowed allowed = new PeriodAllowed();
            allowed.from = json.optString("from", null);
            allowed.to = json.optString("to", null);
            allowed.text = json.optString("text", null);
            return allowed;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getText() {
            return text;
        }
    }
}
