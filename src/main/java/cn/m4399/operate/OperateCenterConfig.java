package cn.m4399.operate;

import android.content.Context;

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

    final void apply(OperateCenterConfig$Builder builder) {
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
}
