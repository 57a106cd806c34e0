package config;

import com.zalnozo.britevio.domain.NetworkType;
import com.zalnozo.britevio.domain.UserType;

/**
 * Build-wide settings: which user type this build is for and how it reaches the scale.
 */
public class AppState {
    public static final UserType DEFAULT_USER_TYPE = UserType.ADMIN;

    public static UserType userType = DEFAULT_USER_TYPE;

    public static NetworkType networkType = NetworkType.BLUETOOTH;
}
