package cn.m4399.recharge.model;

/**
 * The game's currency: its name and how many units one yuan buys.
 */
public class GameCurrency {

    private String name;
    private int ratio;

    public GameCurrency(String name, int ratio) {
        this.name = name;
        this.ratio = ratio;
    }

    public String getName() {
        return name;
    }

    public int getRatio() {
        return ratio;
    }

    @Override
    public String toString() {
        return "GameCurrency: [" + name + ", " + ratio + "]";
    }
}
