package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig$Builder {
    Context appContext;
    boolean debugEnabled;
    String gameKey;
    String gameName;
    String gameChannel;
    boolean supportExcess;
    int orientation;

    public OperateCenterConfig$Builder(Context context) {
        this.applyDefaults();
        this.appContext = context.getApplicationContext();
    }

    private void applyDefaults() {
        this.debugEnabled = false;
        this.orientation = OperateCenterConfig.GAME_TYPE_CONSOLE;
        this.supportExcess = false;
        this.gameKey = "YOUR_GAME_KEY";
        this.gameName = "测试游戏";
        this.gameChannel = "示例平台";
    }

    public void build() {
        OperateCenterConfig.getConfig().apply(this);
    }

    public OperateCenterConfig$Builder setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

    public OperateCenterConfig$Builder setGameChannel(String gameChannel) {
        this.gameChannel = gameChannel;
        return this;
    }

    public OperateCenterConfig$Builder setGameKey(String gameKey) {
        this.gameKey = gameKey;
        return this;
    }

    public OperateCenterConfig$Builder setGameName(String gameName) {
        this.gameName = gameName;
        return this;
    }

    public OperateCenterConfig$Builder setOrientation(int orientation) {
        if (orientation == 1 || orientation == 7 || orientation == 6 || orientation == 0) {
            this.orientation = orientation;
        }

        return this;
    }

    public OperateCenterConfig$Builder setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
        return this;
    }
}
