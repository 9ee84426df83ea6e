/*
 * Holds an immutable copy of an ad's display settings: title, description, sponsor, call to
 * action, duration, width and a video flag. The caller sets the public fields of the mutable
 * nested Builder directly and then passes it to the AdConfig constructor, which reads each field
 * once through the Builder's static accessors. Changes made to the Builder afterwards do not reach
 * a config built earlier. Fields the caller never sets come through as null, 0 or false.
 */
package ads.redirect;

public final class AdConfig {
    public final int duration;
    public final String title;
    public final String sponsor;
    public final String callToAction;
    public final String description;
    public final int width;
    public final boolean hasVideo;

    /**
     * The builder must be non-null, because each accessor reads a field from it straight away.
     */
    public AdConfig(Builder builder) {
        this.title = Builder.getTitle(builder);
        this.description = Builder.getDescription(builder);
        this.duration = Builder.getDuration(builder);
        this.callToAction = Builder.getCallToAction(builder);
        this.sponsor = Builder.getSponsor(builder);
        this.hasVideo = Builder.hasVideoFlag(builder);
        this.width = Builder.getWidth(builder);
    }

    public static final class Builder {
        public String title;
        public String description;
        public String sponsor;
        public String callToAction;
        public int duration;
        public int width;
        public boolean hasVideo;

        public static String getTitle(Builder builder) {
            return builder.title;
        }

        public static String getDescription(Builder builder) {
            return builder.description;
        }

        public static int getDuration(Builder builder) {
            return builder.duration;
        }

        public static String getCallToAction(Builder builder) {
            return builder.callToAction;
        }

        public static String getSponsor(Builder builder) {
            return builder.sponsor;
        }

        public static boolean hasVideoFlag(Builder builder) {
            return builder.hasVideo;
        }

        public static int getWidth(Builder builder) {
            return builder.width;
        }

    }
}
