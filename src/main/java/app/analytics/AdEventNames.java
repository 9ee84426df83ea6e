/*
 * Holds a public list of ad lifecycle event names and a public integer version field.
 */
package app.analytics;

public class AdEventNames {
    public static int version = 4;
    public static String[] eventNames = {"dbt_ad_request", "dbt_ad_success", "dbt_ad_show", "dbt_ad_click",
            "dbt_ad_showTimeOut", "dbt_ad_videoComplete", "dbt_ad_requestError", "dbt_ad_showError"};
}
