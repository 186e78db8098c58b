/*
 * Holds process-wide game settings in one shared instance that a Builder fills in. The Builder
 * starts from fixed defaults, keeps the application context of the context it is given, and lets
 * setters override single values. build() then copies every Builder field into the instance that
 * getConfig() creates on first use. Readers such as the parameter builder in SdkEnvironment call
 * getConfig() and see whatever the latest build() wrote, or zero, false and null fields if build()
 * was never called.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class OperateCenterConfig {
    public static final int GAME_TYPE_CONSOLE = 0;
    private static OperateCenterConfig instance;
    private Context appContext;
    private boolean debugEnabled;
    private int orientation;
    private boolean supportExcess;
    private String gameKey;
    private String gameName;
    private String gameChannel;

    private OperateCenterConfig() {
    }

    /**
     * Writes through the static instance rather than this; build() calls it on getConfig(), so
     * both are the same object. Every field is replaced, so a second build() overwrites all
     * earlier values, not just the ones its Builder set.
     */
    final void apply(Builder builder) {
        instance.appContext = builder.appContext;
        instance.debugEnabled = builder.debugEnabled;
        instance.orientation = builder.orientation;
        instance.supportExcess = builder.supportExcess;
        instance.gameKey = builder.gameKey;
        instance.gameName = builder.gameName;
        instance.gameChannel = builder.gameChannel;
    }

    public static OperateCenterConfig getConfig() {
        if (instance == null) {
            instance = new OperateCenterConfig();
        }

        return instance;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public String getGameChannel() {
        return this.gameChannel;
    }

    public String getGameKey() {
        return this.gameKey;
    }

    public String getGameName() {
        return this.gameName;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public boolean isSupporExcess() {
        return this.supportExcess;
    }

    @Override
    public String toString() {
        return "OperateCenterConfig{mAppContext=" + this.appContext +
                ", mDebugEnabled=" + this.debugEnabled +
                ", mOrientation=" + this.orientation +
                ", mSupportExcess=" + this.supportExcess +
                ", mGameKey='" + this.gameKey + '\'' +
                ", mGameName='" + this.gameName + '\'' +
                ", mGameChannel='" + this.gameChannel + '\'' +
                '}';
    }

    public static class Builder {
        Context appContext;
        boolean debugEnabled;
        String gameKey;
        String gameName;
        String gameChannel;
        boolean supportExcess;
        int orientation;

        /**
         * Defaults are set before the context so that setters called afterwards win; only the
         * application context is kept, not the passed context itself.
         */
        public Builder(Context context) {
            this.applyDefaults();
            this.appContext = context.getApplicationContext();
        }

        private void applyDefaults() {
            this.debugEnabled = false;
            // The default 0 equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
            this.orientation = OperateCenterConfig.GAME_TYPE_CONSOLE;
            this.supportExcess = false;
            this.gameKey = "YOUR_GAME_KEY";
            this.gameName = "测试游戏";
            this.gameChannel = "示例平台";
        }

        public void build() {
            OperateCenterConfig.getConfig().apply(this);
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setGameChannel(String gameChannel) {
            this.gameChannel = gameChannel;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder setOrientation(int orientation) {
            // Only the fixed and sensor-based portrait and landscape values are accepted; any
            // other value, for example SCREEN_ORIENTATION_UNSPECIFIED (-1), is ignored and the
            // previous orientation is kept.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.orientation = orientation;
            }

            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
            return this;
        }
    }
}
