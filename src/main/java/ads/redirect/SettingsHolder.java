/*
 * One shared instance that holds a single mutable token string.
 */
package ads.redirect;

public final class SettingsHolder {
    public static final SettingsHolder instance = new SettingsHolder();

    public String token;
}
