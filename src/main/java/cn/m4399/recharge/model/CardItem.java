package cn.m4399.recharge.model;

/**
 * One card type in the card grid: its pay type id and name.
 */
public class CardItem {

    public int id;
    public String name;

    public CardItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
