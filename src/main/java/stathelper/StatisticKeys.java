package stathelper;

/**
 * JSON keys of the statistics payloads that the NDS helper and the engine share.
 */
public class StatisticKeys {

    /** App id in the global properties of every event. */
    public static final String EVENT_APP_ID = "_app_id";

    /** App id in the common properties of the user-info report. */
    public static final String USER_APP_ID = "app_id";
}
