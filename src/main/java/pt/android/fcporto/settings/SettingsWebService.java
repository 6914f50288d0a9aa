package pt.android.fcporto.settings;

/**
 * Retrofit service of the settings area (built by SettingsClient); it declares no calls.
 */
public interface SettingsWebService {
}
